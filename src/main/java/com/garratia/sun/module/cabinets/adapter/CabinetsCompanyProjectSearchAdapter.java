/*
 * Binds a list of MutilCompanyBean project records to rows of a search-result list. Each row shows
 * the project name, an address-and-type line and up to two action buttons. getView reuses recycled
 * rows through ViewHolder and picks one of four looks from the bean's getFileRole and getPicRole
 * flags. It then chooses a background picture from the project type id. Taps on the two buttons go
 * back to the CabinetsprojectSearchActivity given to the constructor, through its chickfile and
 * chickphone methods, with the row position and the adapter's own list.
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
import com.garratia.sun.module.cabinets.CabinetsprojectSearchActivity;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;

import java.util.ArrayList;

public class CabinetsCompanyProjectSearchAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list reference as is, so changes the caller makes to
     * that list show up once notifyDataSetChanged is called, and a null list makes getCount throw.
     */
    private ArrayList<MutilCompanyBean> array = null;
    private LayoutInflater inflater;
    private Context con;
    private CabinetsprojectSearchActivity cabinetsMainActivity;
    private CabinetsHttp http;
    /**
     * Both colours are resolved once in the constructor, so each bind only sets a ready int: white
     * text goes on the picture item background, black text on the plain colour background.
     */
    private int mWhiteColor;
    private int mBlackColor;

    public CabinetsCompanyProjectSearchAdapter(CabinetsprojectSearchActivity cabinetsMainActivity,
                                               ArrayList<MutilCompanyBean> array, Context con,
                                               CabinetsHttp http) {
        this.cabinetsMainActivity = cabinetsMainActivity;
        this.array = array;
        this.con = con;
        this.inflater = LayoutInflater.from(this.con);
        this.http = http;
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
        // The position doubles as the id, so an id belongs to a slot rather than to a project and
        // changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when the list offers no recycled view; otherwise the holder kept
        // in the view's tag saves the findViewById lookups, and any visibility or colour set for
        // an earlier row stays until a branch below overwrites it.
        ViewHolder holder = null;
        MutilCompanyBean bean = array.get(position);
        if (convertView == null) {
            // With a null parent the layout_ attributes on the XML root are not applied to the
            // inflated row.
            convertView = this.inflater.inflate(R.layout.cabinets_company_project_list_item, null);
            holder = new ViewHolder();
            holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
            holder.linear_btn = (LinearLayout) convertView.findViewById(R.id.linear_btn);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tishi = (TextView) convertView.findViewById(R.id.tishi);
            holder.bg_imageview = (ImageView) convertView.findViewById(R.id.bg_image);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.file = (TextView) convertView.findViewById(R.id.file);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The two flags give four cases. Both true shows both buttons on the picture background.
        // Both false hides the button bar and picture and shows tishi with black text. File only
        // shows the file button with the first label and hides phone. Picture only reuses the file
        // button with the second label.
        if (array.get(position).getFileRole() && array.get(position).getPicRole()) {
            holder.file.setTag("已存档文件");
            holder.file.setText("已存档文件");
            holder.file.setVisibility(View.VISIBLE);
            holder.phone.setVisibility(View.VISIBLE);
            holder.linear_btn.setVisibility(View.VISIBLE);
            holder.bg_imageview.setVisibility(View.VISIBLE);
            holder.tishi.setVisibility(View.GONE);
            holder.linear.setBackgroundResource(R.drawable.cabinets_list_bg_item);
            holder.name.setTextColor(mWhiteColor);
            holder.content.setTextColor(mWhiteColor);
        } else if (!array.get(position).getFileRole() && !array.get(position).getPicRole()) {
            if (!array.get(position).getFileRole() && !array.get(position).getPicRole()) {
                holder.file.setTag("已存档文件");
                holder.file.setText("已存档文件");
                holder.linear_btn.setVisibility(View.GONE);
                holder.bg_imageview.setVisibility(View.GONE);
                holder.tishi.setVisibility(View.VISIBLE);
                holder.linear.setBackgroundResource(R.color.tab_text_color);
                holder.name.setTextColor(mBlackColor);
                holder.content.setTextColor(mBlackColor);
            }
        } else if (array.get(position).getFileRole()) {
            holder.file.setTag("已存档文件");
            holder.file.setText("已存档文件");
            holder.file.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the phone button's space, so the file button does
            // not shift inside linear_btn.
            holder.phone.setVisibility(View.INVISIBLE);
            holder.linear_btn.setVisibility(View.VISIBLE);
            holder.bg_imageview.setVisibility(View.VISIBLE);
            holder.tishi.setVisibility(View.GONE);
            holder.linear.setBackgroundResource(R.drawable.cabinets_list_bg_item);
            holder.name.setTextColor(mWhiteColor);
            holder.content.setTextColor(mWhiteColor);
        } else {
            // The tag is set together with the text because the click listener passes v.getTag()
            // to chickfile, which is how the activity tells the file case from the picture case.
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
        // Example: address A and type name B display as A-B; a null field is printed as the text
        // null by string concatenation.
        holder.content.setText(array.get(position).getProjectAddress() + "-"
                + array.get(position).getProjectTypeName());
        // A new listener is attached on each bind so the captured position matches the row this
        // recycled view now shows, not the one it showed before.
        holder.file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cabinetsMainActivity.chickfile(position, array, v.getTag().toString());
            }
        });
        holder.phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cabinetsMainActivity.chickphone(position, array);
            }
        });
        //设置背景
        switch (array.get(position).getProjectTypeId()) {
            // A String switch compares with equals, and a null type id throws NullPointerException
            // before any case is tried. Ids not listed fall to default, which uses the same
            // tongyong drawable as many of the listed ids.
            case "214a137d85f2402b9e27e9fd16479457":
                holder.bg_imageview.setBackgroundResource(R.drawable.kuangshan);//矿山
                break;
            case "6ce11bce7da1485eabe37cfdc1ba6a50":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "9916cb702f814464be740d031f80a430":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "dbdec008ab85489a890dd1a0f24eb26c":
                holder.bg_imageview.setBackgroundResource(R.drawable.fangjian);
                break;
            case "ff80808143a464f90143a46a7e3f0000":
                holder.bg_imageview.setBackgroundResource(R.drawable.qiaoliang);//桥梁
                break;
            case "ff80808143a464f90143a46e71b00002":
                holder.bg_imageview.setBackgroundResource(R.drawable.jiaotong);
                break;
            case "ff808081446756ac014467f55da800a6":
                holder.bg_imageview.setBackgroundResource(R.drawable.shizheng);//市政
                break;
            case "ff80808144728cca01447663df270000":
                holder.bg_imageview.setBackgroundResource(R.drawable.shuili);//水利
                break;
            case "ff80808144728cca01447664189e0001":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca0144766476030002":
                holder.bg_imageview.setBackgroundResource(R.drawable.dianli);//电力
                break;
            case "ff80808144728cca01447664e3350003":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca0144766547540004":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca01447665846c0005":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca01447665daae0006":
                holder.bg_imageview.setBackgroundResource(R.drawable.gonglu);//公路
                break;
            case "ff80808144728cca0144766624dd0007":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca014476667be30008":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca01447666ce1b0009":
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
                break;
            case "ff80808144728cca014476719222000b":
                holder.bg_imageview.setBackgroundResource(R.drawable.jidian);
                break;
            default:
                holder.bg_imageview.setBackgroundResource(R.drawable.tongyong);
        }
        return convertView;
    }

    /**
     * Caches the child views of one row; it stays in the row's tag for as long as that view is
     * recycled.
     */
    public class ViewHolder {
        public LinearLayout linear;
        public LinearLayout linear_btn;
        public TextView name;
        public TextView content;
        public TextView file;
        public TextView phone;
        public ImageView bg_imageview;
        public TextView tishi;

    }

}
