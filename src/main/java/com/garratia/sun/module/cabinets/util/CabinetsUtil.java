/*
 * Builds the cabinet module's two drop-down popups and a loading dialog. The company popup lists
 * companies minus the one already shown in the given TextView. Picking a row updates that text,
 * records entId, asks CabinetsHttp for the company's projects and saves the name. The part popup
 * lists a PartBean's organizations and marks the last chosen row. Picking one records fromOrgId
 * and, by the type code, asks CabinetsHttp for archive folders or process folders. Selection state
 * lives in this instance's fields (temp, partPosition, fromOrgId, entId), which both adapters
 * write, so readers must use the same instance that showed the popup.
 */
package com.garratia.sun.module.cabinets.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratia.mytools.SetPersonInfo;
import com.garratia.sun.R;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.cabinets.bean.PartBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;
import com.garratia.util.ProgressDialogUtil;

import java.util.ArrayList;

public class CabinetsUtil {
    private Context context;
    /**
     * Position of the last clicked row in either popup; the company popup also seeds it from
     * companyPosition unless that is -1.
     */
    public int temp = 0;
    /**
     * Row in the part list that shows the marker icon; starts at 0, so the first row is marked
     * before any click.
     */
    private int partPosition = 0;
    /**
     * Type codes for the part popup: ARCHIVE requests the archive folder list and PROCESS the
     * process folder list. Any other value only records the selection.
     */
    public static final int ARCHIVE = 1, PROCESS = 2;
    /**
     * Both stay null until a part row or company row is clicked.
     */
    public String fromOrgId = null, entId;
    /**
     * Holds the part popup so its back button can dismiss it; the company popup uses a local
     * variable instead.
     */
    private PopupWindow window;
    /**
     * Static, so all instances share one list for the life of the class.
     */
    public static ArrayList<MutilCompanyBean> projectArray = new ArrayList<MutilCompanyBean>();

    public CabinetsUtil(Context context) {
        this.context = context;
    }

    /**
     * 显示带圆圈的进度框
     *
     * @return
     */
    public CustomProgressDialog showProgressDialog(Context context) {
        // Uses the context parameter, not the field, and returns the shown dialog so the caller
        // can pass it to hideProgressDialog later.
        CustomProgressDialog mProgressDialog = ProgressDialogUtil.getCustomProgressDialog(context, context.getString(R.string.being_load), true, false);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * 销毁带圆圈的进度框
     *
     */
    public void hideProgressDialog(CustomProgressDialog mProgressDialog) {
        // The null and isShowing checks make repeated or null calls harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 加载popupwindow
     *
     */
    public void popupWindow(final ArrayList<MutilCompanyBean> companyArray, LinearLayout view, final TextView text, final ImageView image, final CabinetsHttp http, int companyPosition) {
        //显示选择的项目
        final View v = LayoutInflater.from(context).inflate(R.layout.idol_center_only_no_scroll_list, null);
        final ListView scroll = (ListView) v.findViewById(R.id.no_scroll_list);
        final PopupWindow window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAnimationStyle(R.style.session_info_anim_styles);
        // Type 1 is Animation.RELATIVE_TO_SELF, so the content slides down from 80% of its own
        // height above into place over 300 ms.
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, -0.8f, 1, 0.0F);
        localTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        localTranslateAnimation.setDuration(300);
        window.getContentView().setAnimation(localTranslateAnimation);
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // -1 means keep the current temp.
        if (companyPosition != (-1)) {
            temp = companyPosition;
        }
        //去除已选中的公司
        ArrayList<MutilCompanyBean> companyArray1 = new ArrayList<MutilCompanyBean>();
        // Works on a copy so the caller's list is left unchanged.
        companyArray1.addAll(companyArray);
        // Drops the first company whose name equals the trimmed text. For example, [A, B, C] with
        // text " B " shows [A, C].
        for (int i = 0; i < companyArray1.size(); i++) {
            if (text.getText().toString().trim().equals(companyArray1.get(i).getCompanyName())) {
                companyArray1.remove(companyArray1.get(i));
                break;
            }

        }
        // Row positions, and so temp after a click, index the filtered copy rather than
        // companyArray.
        MutilCompanyAdapter adapter = new MutilCompanyAdapter(companyArray1, text, window, http);
        scroll.setAdapter(adapter);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);
        // A background drawable is set so outside touches can dismiss the popup on platform
        // versions that require one.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.showAsDropDown(view, 0, 0);
        // The icon is chosen right after showing, and the dismiss listener resets it to closing
        // however the popup closes.
        if (window.isShowing()) {
            image.setImageResource(R.drawable.item_switch_opening);
        } else {
            image.setImageResource(R.drawable.item_switch_closing);
        }
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                image.setImageResource(R.drawable.item_switch_closing);
            }
        });

    }

    /**
     * 加载popupwindow
     *
     */
    public void popupWindow(PartBean partBean, LinearLayout view, final CabinetsHttp http, String orgId, String parentDirId, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.cabinets_only_no_scroll_list, null);
        v.setBackgroundResource(R.drawable.stroke_black_soild_white_background);
        v.findViewById(R.id.label).setVisibility(View.VISIBLE);
        v.findViewById(R.id.view).setVisibility(View.VISIBLE);
        View backLayout = v.findViewById(R.id.cabinets_only_backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null) {
                    window.dismiss();
                }
            }
        });
        ListView scroll = (ListView) v.findViewById(R.id.no_scroll_list);
        // Assigned before showing, so the back listener sees it. A later part popup replaces the
        // reference, and the back button then dismisses the newest one.
        window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAnimationStyle(R.style.leftEnter_leftExit_animation);
        PartAdapter adapter = new PartAdapter(partBean, window, http, orgId, parentDirId, type);
        scroll.setAdapter(adapter);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.showAsDropDown(view, 0, 0);
    }

    /**
     * Rows for the filtered company list. A click changes the shown text, entId and temp, starts
     * the project request, saves the name through SetPersonInfo and closes the popup.
     */
    public class MutilCompanyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private PopupWindow popup;
        private ArrayList<MutilCompanyBean> companyArray;
        private TextView text;
        private CabinetsHttp http;

        public MutilCompanyAdapter(ArrayList<MutilCompanyBean> companyArray, TextView text, PopupWindow popup, CabinetsHttp http) {
            this.companyArray = companyArray;
            inflater = LayoutInflater.from(context);
            this.popup = popup;
            this.text = text;
            this.http = http;
        }

        @Override
        public int getCount() {
            return companyArray.size();
        }

        @Override
        public Object getItem(int position) {
            return companyArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.cabinets_expand_group_view, null);
                holder.popupLinear = (LinearLayout) convertView.findViewById(R.id.popup_linear);
                holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
                holder.image = (ImageView) convertView.findViewById(R.id.pull_down);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 将item的条目设置为position条目，每点击具体条目，就会获取到该条目对应的id
            holder.popupLinear.setId(position);
            holder.companyName.setText(companyArray.get(position).getCompanyName());
            holder.popupLinear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    temp = v.getId();
                    text.setText(companyArray.get(position).getCompanyName());
                    entId = companyArray.get(position).getCompanyId();
                    // The request uses the clicked company's id; no result is awaited before the
                    // popup closes.
                    http.getUserProject(companyArray.get(position).getCompanyId());
                    SetPersonInfo set = new SetPersonInfo(context);
                    set.putCabinetsSaveCompany(companyArray.get(position).getCompanyName());
                    popup.dismiss();
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }

    /**
     * Rows for partBean.getPartArray(). A click moves the marker and fetches folders for that
     * organization.
     */
    public class PartAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private PopupWindow popup;
        private PartBean partBean;
        private CabinetsHttp http;
        private String orgId;
        private String parentDirId;
        private int type;

        public PartAdapter(PartBean partBean, PopupWindow popup, CabinetsHttp http, String orgId, String parentDirId, int type) {
            this.partBean = partBean;
            inflater = LayoutInflater.from(context);
            this.popup = popup;
            this.http = http;
            this.orgId = orgId;
            this.parentDirId = parentDirId;
            this.type = type;
        }

        @Override
        public int getCount() {
            return partBean.getPartArray().size();
        }

        @Override
        public Object getItem(int position) {
            return partBean.getPartArray().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.cabinets_expand_group_view, null);
                holder.popupLinear = (LinearLayout) convertView.findViewById(R.id.popup_linear);
                holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
                holder.image = (ImageView) convertView.findViewById(R.id.pull_down);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 将item的条目设置为position条目，每点击具体条目，就会获取到该条目对应的id
            holder.popupLinear.setId(position);
            // A null type name shows the company name alone; otherwise e.g. "(A)B".
            if (partBean.getPartArray().get(position).getOrgTypeName() != null) {
                String newCompanyName = String.format("(%s)%s", partBean.getPartArray().get(position).getOrgTypeName(), partBean.getPartArray().get(position).getCompanyName());
                holder.companyName.setText(newCompanyName);
            } else {
                holder.companyName.setText(partBean.getPartArray().get(position).getCompanyName());
            }
            // partPosition is written only by part row clicks, so a company choice marks no row
            // here.
            if (position == partPosition) {
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.INVISIBLE);
            }
            holder.popupLinear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // temp and partPosition both take the clicked position, so
                    // notifyDataSetChanged moves the marker to this row.
                    temp = v.getId();
                    partPosition = temp;
                    popup.dismiss();
                    notifyDataSetChanged();
                    // Set before the switch so the request and later getters see the same org id.
                    fromOrgId = partBean.getPartArray().get(position).getFromOrgId();
                    Log.e("LOG", fromOrgId + ",ok");
                    switch (type) {
                        case ARCHIVE:
                            http.getArchiveDirList(orgId, fromOrgId, parentDirId, true);
                            break;

                        case PROCESS:
                            http.getProcessFoldList(orgId, fromOrgId);
                            break;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Shared by both adapters, which inflate the same row layout.
     */
    public class ViewHolder {
        LinearLayout popupLinear;
        TextView companyName;
        ImageView image;
    }

    /**
     * 返回公司ID
     *
     * @return
     */
    public String getEntId() {
        return entId;
    }
}
