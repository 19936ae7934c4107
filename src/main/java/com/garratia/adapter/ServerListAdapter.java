package com.garratia.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.Assistant.SessionHelper;
import com.garratia.sun.R;
import com.garratia.sun.entity.ServerListEntity;
import com.garratia.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Session list adapter. When flag is true, unread badges are hidden on every row.
 */
public class ServerListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private SessionHelper mSessionHelper;
    private List<ServerListEntity> listum = new ArrayList<ServerListEntity>();
    private boolean flag = false;

    public ServerListAdapter(Context context, List<ServerListEntity> listum,
                             boolean flag) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listum = listum;
        this.flag = flag;
        mSessionHelper = new SessionHelper(context);
    }

    @Override
    public int getCount() {
        return listum.size();
    }

    @Override
    public Object getItem(int position) {
        return listum.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sdf_list_item, parent,
                    false);
            holder = new ViewHolder();
            holder.img_head = (ImageView) convertView
                    .findViewById(R.id.sdf_head_img);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.sdf_name_tv);
            holder.tv_num = (TextView) convertView.findViewById(R.id.sdf_num_tv);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.sdf_time_tv);
            holder.tv_message = (TextView) convertView
                    .findViewById(R.id.sdf_message_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(listum.get(position).getName());
        // The badge shows only when flag is false and the count is positive. Above 99 it shows
        // "N": 99 shows "99", 100 shows "N".
        if (!flag && listum.get(position).getNum() > 0) {
            holder.tv_num.setVisibility(View.VISIBLE);
            if (listum.get(position).getNum() > 99) {
                holder.tv_num.setText("N");
            } else {
                holder.tv_num.setText(listum.get(position).getNum() + "");
            }
        } else {
            holder.tv_num.setVisibility(View.GONE);
        }
        holder.tv_time.setText(listum.get(position).getTime());
        disMessage(holder, listum.get(position).getMessage());
        return convertView;
    }

    /**
     * 处理Message
     */
    public void disMessage(ViewHolder holder, String message) {
        // Null is treated as empty so the equals checks below cannot throw.
        if (message == null)
            message = "";

        // Always false in this adapter.
        boolean isShowCallFlag = false;

        // Spaces are stripped after processing, so the prefix and length checks compare against
        // space-free text.
        String textMsg = mSessionHelper.dealReceiveString(message).replaceAll(" ", "");


        // The file test uses the raw message for the label match but the processed text for the
        // prefix. Either way the row shows "[文件]  file 。。。".
        if (message.equals("[文件]") || textMsg.startsWith("):)14")) {

            holder.tv_message.setText(mSessionHelper.isSendMe("[文件]  "
                    + (TextUtils.isEmpty("file 。。。") ? "" : "file 。。。"), isShowCallFlag));

        }
        else {
            // Image and voice codes match only at exactly 41 characters with their prefix. Any
            // other length falls through to expression parsing.
            if (textMsg.equals("[图片]") || (textMsg.length() == 41 && textMsg.startsWith("):)10"))) {

                holder.tv_message.setText(mSessionHelper.isSendMe("[图片]",
                        isShowCallFlag));

            } else if (textMsg.equals("[声音]") || (textMsg.length() == 41 && textMsg.startsWith("):)11"))) {
                holder.tv_message.setText(mSessionHelper.isSendMe("[声音]",
                        isShowCallFlag));
            } else {
                // All remaining text is scanned with this pattern, and matches are turned into
                // expression spans on the message view.
                SpannableString spannableString = ExpressionUtil
                        .getExpressionString(context, textMsg,
                                "\\):_(\\d{3}\\s|\\d{2})", holder.tv_message);
                holder.tv_message.setText(mSessionHelper.isSendMe(
                        spannableString, isShowCallFlag));
            }
        }
    }

    private static class ViewHolder {
        ImageView img_head;
        TextView tv_name;
        TextView tv_num;
        TextView tv_time;
        TextView tv_message;
    }

}
