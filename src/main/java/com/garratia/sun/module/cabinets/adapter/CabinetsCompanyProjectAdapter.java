/*
 * Binds a list of MutilCompanyBean projects to rows that show the project name, address and type,
 * with a button row and a background picture whose layout depends on the bean's file and picture
 * roles. Rows are recycled through a ViewHolder kept in the view tag, so every bind resets the
 * visibilities, colors and labels it relies on. Clicks on the file and phone labels go to the
 * owning CabinetsMainActivity with the row position and the full list. The file label's tag tells
 * the activity which label was tapped, and the background picture is picked from the project type
 * id.
 */
package com.garratia.sun.module.cabinets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.CabinetsMainActivity;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;

import java.util.ArrayList;

/**
 * 集团下项目现场资料
 */
public class CabinetsCompanyProjectAdapter extends BaseAdapter {

    /**
     * Kept by reference: getCount and getView read this list directly, so edits made to it by the
     * caller are what the next bind sees.
     */
    private ArrayList<MutilCompanyBean> array = null;

    private LayoutInflater inflater;
    private CabinetsMainActivity cabinetsMainActivity;
    /**
     * Resolved once here, so getView only swaps text colors: white for rows with any role and
     * black for rows with none.
     */
    private int mWhiteColor, mBlackColor;



    public CabinetsCompanyProjectAdapter(CabinetsMainActivity cabinetsMainActivity, ArrayList<MutilCompanyBean> array,
                                         Context con, CabinetsHttp http) {
        this.cabinetsMainActivity = cabinetsMainActivity;
        this.array = array;
        inflater = LayoutInflater.from(con);
        mWhiteColor = con.getResources().getColor(R.color.white_ffffffff);
        mBlackColor = con.getResources().getColor(R.color.black_ff000000);


    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public MutilCompanyBean getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MutilCompanyBean bean = array.get(position);
        com.garratia.sun.module.cabinets.adapter.CabinetsCompanyProjectAdapter.ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row gets the
        // same holder back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cabinets_company_project_list_item,
                    null);
            holder = new com.garratia.sun.module.cabinets.adapter.CabinetsCompanyProjectAdapter.ViewHolder();

            holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
            holder.linear_btn = (LinearLayout) convertView.findViewById(R.id.linear_btn);
            holder.tishi = (TextView) convertView.findViewById(R.id.tishi);
            holder.bg_imageview=(ImageView)convertView.findViewById(R.id.bg_image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.file = (TextView) convertView.findViewById(R.id.file);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        } else {
            holder = (com.garratia.sun.module.cabinets.adapter.CabinetsCompanyProjectAdapter.ViewHolder) convertView.getTag();
        }

        // Four cases by role. Both roles show the file and phone labels. Neither role hides the
        // buttons and background and shows the hint. File only shows the file label and hides the
        // phone label with INVISIBLE, keeping its space. Picture only relabels the file view.
        if (array.get(position).getFileRole() && array.get(position).getPicRole()) {
            holder.file.setTag("已存档文件");
            holder.file.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.VISIBLE);
            holder.file.setText("已存档文件");
            holder.linear_btn.setVisibility(View.VISIBLE);
            holder.bg_imageview.setVisibility(View.VISIBLE);
            holder.tishi.setVisibility(View.GONE);
            holder.linear.setBackgroundResource(R.drawable.cabinets_list_bg_item);
            holder.name.setTextColor(mWhiteColor);
            holder.content.setTextColor(mWhiteColor);
        } else if (!array.get(position).getFileRole() && !array.get(position).getPicRole()) {
            // Only this case uses black text and a plain color background and hides the button row
            // and the background picture.
            if (!array.get(position).getFileRole() && !array.get(position).getPicRole()) {
                holder.file.setTag("已存档文件");
                holder.file.setText("已存档文件");
                holder.linear_btn.setVisibility(View.GONE);
                holder.bg_imageview.setVisibility(View.GONE);
                holder.tishi.setVisibility(View.VISIBLE);
                holder.name.setTextColor(mBlackColor);
                holder.content.setTextColor(mBlackColor);
                holder.linear.setBackgroundResource(R.color.tab_text_color);
            }
        } else if(array.get(position).getFileRole()){
            holder.file.setTag("已存档文件");
            holder.file.setText("已存档文件");
            holder.file.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.INVISIBLE);
            holder.linear_btn.setVisibility(View.VISIBLE);
            holder.bg_imageview.setVisibility(View.VISIBLE);
            holder.tishi.setVisibility(View.GONE);
            holder.linear.setBackgroundResource(R.drawable.cabinets_list_bg_item);
            holder.name.setTextColor(mWhiteColor);
            holder.content.setTextColor(mWhiteColor);
        }else {
            // The tag is what chickfile receives, so in this case the file label sends "工程照片"
            // rather than "已存档文件".
            holder.file.setTag("工程照片");
            holder.file.setText("工程照片");
            holder.file.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.INVISIBLE);
            holder.linear_btn.setVisibility(View.VISIBLE);
            holder.bg_imageview.setVisibility(View.VISIBLE);
            holder.tishi.setVisibility(View.GONE);
            holder.linear.setBackgroundResource(R.drawable.cabinets_list_bg_item);
            holder.name.setTextColor(mWhiteColor);
            holder.content.setTextColor(mWhiteColor);
        }

        holder.name.setText(array.get(position).getProjectName());
        // The second line joins address and type name with a hyphen, e.g. address "X" and type "Y"
        // give "X-Y".
        holder.content.setText(array.get(position).getProjectAddress() + "-" + array.get(position).getProjectTypeName());

        // Listeners are set again on every bind so a recycled row reports its current position,
        // not the one it was first made for. Each role case above sets the file tag, so v.getTag()
        // has a value here.
        holder.file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cabinetsMainActivity.chickfile(position, array, v.getTag().toString());
            }
        });
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone clicks pass only the position and the list, with no label.
                cabinetsMainActivity.chickphone(position, array);
            }
        });

        // 按项目类型选择背景图
        String typeid=array.get(position).getProjectTypeId();
        // Ids not listed fall to the default tongyong picture, and several listed ids map to it as
        // well.
        switch (typeid){
            case "6ce11bce7da1485eabe37cfdc1ba6a50":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808143a464f90143a46a7e3f0000"://桥梁
                holder.bg_imageview.setBackgroundResource(R.drawable.qiaoliang);
                break;
            case "9916cb702f814464be740d031f80a430"://通用
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "dbdec008ab85489a890dd1a0f24eb26c"://房建
                holder.bg_imageview.setBackgroundResource(R.drawable.fangjian);
                break;
            case "214a137d85f2402b9e27e9fd16479457"://矿山
                holder.bg_imageview.setBackgroundResource(R.drawable.kuangshan);
                break;
            case "ff80808143a464f90143a46e71b00002"://交通

                holder.bg_imageview.setBackgroundResource(R.drawable.jiaotong);
                break;
            case "ff80808144728cca01447663df270000"://水利

                holder.bg_imageview.setBackgroundResource(R.drawable.shuili);
                break;
            case "ff808081446756ac014467f55da800a6"://市政
                holder.bg_imageview.setBackgroundResource(R.drawable.shizheng);
                break;
            case "ff80808144728cca01447664189e0001"://通用
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca0144766476030002"://电力
                holder.bg_imageview.setBackgroundResource(R.drawable.dianli);
                break;
            case "ff80808144728cca01447664e3350003"://通用
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca0144766547540004"://通用
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca01447665846c0005"://通用
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca01447665daae0006"://公路
                holder.bg_imageview.setBackgroundResource(R.drawable.gonglu);
                break;
            case "ff80808144728cca0144766624dd0007"://通用
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca014476667be30008"://通用
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca01447666ce1b0009"://通用
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca014476719222000b"://机电
                holder.bg_imageview.setBackgroundResource(R.drawable.jidian);
                break;
            default:
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
        }

        return convertView;
    }

    /**
     * Non-static inner holder for the eight child views looked up when a row is inflated; it is
     * stored as the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView name;
        public TextView content;
        public TextView file;
        public TextView phone;
        public ImageView bg_imageview;
        public TextView tishi;
        public LinearLayout linear;
        public LinearLayout linear_btn;

    }

}
