/*
 * Shows a two-level catalogue of organization types and opens a listing screen for the type the
 * user picks, scoped to one company. Loading is chained: initNetRequest asks for the user's
 * companies, and a successful reply fills companyArray and posts message 3. The handler then
 * requests the type catalogue and picks the starting company. The catalogue reply fills typelist
 * and posts message 1, which builds both lists. Group clicks post message 2 to swap the child
 * rows, except type "2", which opens a separate screen. With more than one company a drop-down bar
 * lists the others, and the displayed company name decides which entId is sent on.
 */
package com.garratia.sun.module.idolcenter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.SetPersonInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.idolcenter.adapter.IdolcenterChildAdapter;
import com.garratia.sun.module.idolcenter.adapter.IdolcenterGroupAdapter;
import com.garratia.sun.module.idolcenter.adapter.MutilCompanyAdapter;
import com.garratia.sun.module.idolcenter.bean.TypeBean;
import com.garratia.sun.module.idolcenter.bean.TypeTwoBean;
import com.garratia.sun.module.idolcenter.http.IdolcenterHttp;
import com.garratia.util.JSONUtil;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.JSONUtils;

/**
 * 名人专区主界面
 */
public class IdolcenterMainActivity extends BaseActivityIdolcenter {
    private ImageView right_image;
    private ListView groupListView;
    private ListView childListView;
    /**
     * Top-level types, replaced wholesale by the parsed catalogue reply; each entry carries its
     * own child list.
     */
    private List<TypeBean> typelist = new ArrayList<TypeBean>();
    /**
     * Child rows for the right list; this same object is cleared and refilled from the selected
     * group and handed to the child adapter.
     */
    private List<TypeTwoBean> typetwolist = new ArrayList<TypeTwoBean>();
    IdolcenterGroupAdapter groupAdapter = null;
    IdolcenterChildAdapter childAdapter = null;
    /**
     * Type id of the selected group, set to the first group on load and updated on each group
     * click; sent on to the listing screen.
     */
    private String firstTypeId;
    private String orgTypeId;
    // 多企业相关
    private LinearLayout show_mutil_company;
    private View dividing_line;
    private TextView company_name;
    private ImageView pull_down;
    private String companyName;
    private String entId;
    /**
     * Index in companyArray of the saved company, or -1 when none matched; set only in message 3
     * and passed only on the first drop-down open.
     */
    private int companyPosition = -1; // 公司位置
    /**
     * Holds the most recent non-negative companyPosition that reached popupWindow.
     */
    private int lastCompanyPosition = -1; // 公司位置
    private List<MutilCompanyBean> companyArray = new ArrayList<MutilCompanyBean>();
    /**
     * True once the multi-company bar is shown; only then do clicks resolve entId again from the
     * displayed name.
     */
    private Boolean isshow = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idol_center_main);
    }

    @Override
    public void initVariable() {
    }

    @Override
    public void initBodyView() {
        right_image = (ImageView) findViewById(R.id.right_image);
        right_image.setVisibility(View.GONE);
        groupListView = (ListView) findViewById(R.id.listView1);
        childListView = (ListView) findViewById(R.id.listView2);
        groupListView.setOnItemClickListener(new MyItemClick());
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row index is used as an index into typetwolist, so the child adapter must be
                // showing that same list.
                orgTypeId = typetwolist.get(position).getOrgTypeId();
                // 如果是多企业
                if (isshow) {
                    // Example: companies A (id 1) and B (id 2) with "B" displayed gives entId 2;
                    // with no match entId keeps its previous value.
                    for (int i = 0; i < companyArray.size(); i++) {
                        if (company_name.getText().toString().trim()
                                .equals(companyArray.get(i).getCompanyName())) {
                            entId = companyArray.get(i).getCompanyId();
                            break;
                        }
                    }
                }

                Intent intent = new Intent();
                intent.setClass(IdolcenterMainActivity.this,
                        IdolCenterListActivity.class);
                Bundle b = new Bundle();
                b.putString("orgTypeId", orgTypeId);
                b.putString("firstTypeId", firstTypeId);
                b.putString("title",
                        typetwolist.get(position).getOrgTypeName());
                // entId goes on the intent directly while the rest travel in the bundle; both end
                // up as extras of the same intent.
                intent.putExtra("entId", entId);
                intent.putExtras(b);
                startActivity(intent);
            }

        });
    }

    /**
     * 多企业展示
     */
    public void MultiCompanyShow(List<MutilCompanyBean> array) {
        // Set before the views are shown, so later clicks start matching the displayed name
        // against companyArray.
        isshow = true;
        show_mutil_company = (LinearLayout) findViewById(R.id.show_mutil_company);
        dividing_line = findViewById(R.id.dividing_line);
        show_mutil_company.setVisibility(View.VISIBLE);
        dividing_line.setVisibility(View.VISIBLE);
        company_name = (TextView) findViewById(R.id.company_name);
        // companyName is the saved company when one was stored, otherwise the first company's
        // name.
        company_name.setText(companyName);
        pull_down = (ImageView) findViewById(R.id.pull_down);
        pull_down.setImageResource(R.drawable.item_switch_closing);
        // The listener keeps the list it was given, which is the companyArray instance passed from
        // message 3.
        show_mutil_company.setOnClickListener(new MyOnClickListener(array));
    }

    public class MyOnClickListener implements View.OnClickListener {
        private List<MutilCompanyBean> array;

        public MyOnClickListener(List<MutilCompanyBean> array) {
            this.array = array;
        }

        @Override
        public void onClick(View v) {
            // Passes the saved company's index only on the first open. It is reset to -1 right
            // after, so later opens leave lastCompanyPosition unchanged.
            popupWindow(array, show_mutil_company, company_name, pull_down,
                    http, companyPosition);
            companyPosition = -1;
        }
    }

    /**
     * 弹出公司选择列表
     *
     * @param view 弹窗的锚点视图
     */
    public void popupWindow(List<MutilCompanyBean> companyArray,
                            LinearLayout view, TextView text, ImageView image,
                            IdolcenterHttp http, int companyPosition) {
        LayoutInflater layoutinflater = LayoutInflater.from(this);
        View v = layoutinflater.inflate(
                R.layout.idol_center_only_no_scroll_list, null);
        ListView scroll = (ListView) v.findViewById(R.id.no_scroll_list);
        PopupWindow window = new PopupWindow(v,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        window.setAnimationStyle(R.style.session_info_anim_styles);
        // Slides the content down from 80% of its own height above into place over 300 ms, slowing
        // as it arrives, on top of the window's animation style.
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -0.8F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        localTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        localTranslateAnimation.setDuration(300L);
        window.getContentView().setAnimation(localTranslateAnimation);
        WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
        // -1 means no saved company was matched, so lastCompanyPosition keeps its last value.
        if (companyPosition != -1) {
            lastCompanyPosition = companyPosition;
        }
        // 列表中去掉当前选中的公司
        List<MutilCompanyBean> otherCompanies = new ArrayList<MutilCompanyBean>();
        // Example: companies A, B and C with "B" displayed leaves A and C in the copy, and
        // companyArray itself is untouched. The match uses the company_name field, not the text
        // parameter.
        otherCompanies.addAll(companyArray);
        for (int i = 0; i < otherCompanies.size(); i++) {
            if (company_name.getText().toString().trim()
                    .equals(otherCompanies.get(i).getCompanyName())) {
                otherCompanies.remove(otherCompanies.get(i));
                break;
            }
        }
        scroll.setAdapter(new MutilCompanyAdapter(this, otherCompanies,
                company_name, window));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);
        // A background drawable, here fully transparent, is what lets outside touches and the back
        // key close the popup on older platform versions.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.showAsDropDown(view, 0, 0);
        // Right after showAsDropDown this normally reports true, so the arrow takes its open icon;
        // the dismiss listener below turns it back.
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
     * Every list update goes through this handler on the main thread: 1 builds both lists, 2 swaps
     * the child rows, 3 starts the type request and picks the company.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    groupAdapter = new IdolcenterGroupAdapter(
                            IdolcenterMainActivity.this, typelist);
                    groupListView.setAdapter(groupAdapter);
                    // 设置默认选项
                    typetwolist.clear();
                    // Needs at least one type, since the first group's children become the default
                    // child rows and its id the default firstTypeId.
                    typetwolist.addAll(typelist.get(0).getOrgTypeList());
                    firstTypeId = typelist.get(0).getTypeId();
                    childAdapter = new IdolcenterChildAdapter(
                            IdolcenterMainActivity.this);
                    // A fresh child adapter is made on each catalogue load and then given the
                    // shared typetwolist.
                    childListView.setAdapter(childAdapter);
                    childAdapter.setChildData(typetwolist);
                    childAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    typetwolist.clear();
                    int position = msg.arg1;
                    // arg1 is the clicked group's index into typelist, set in MyItemClick.
                    typetwolist.addAll(typelist.get(position).getOrgTypeList());
                    childAdapter.setChildData(typetwolist);
                    childAdapter.notifyDataSetChanged();
                    // Redraws the group list so the selection set in MyItemClick shows.
                    groupAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // The type request goes out before the company is chosen below; entId is only
                    // read later, when a row is clicked.
                    http.getFirstTypeContoller();
                    showCustomProgressDialog();
                    // Example: a single company sets companyName and entId from it and leaves the
                    // bar hidden; with two or more, a saved name that matches overrides both and
                    // records its index.
                    if (companyArray.size() > 0) {
                        companyName = companyArray.get(0).getCompanyName();
                        entId = companyArray.get(0).getCompanyId();
                        if (companyArray.size() > 1) {
                            SetPersonInfo set = new SetPersonInfo(
                                    IdolcenterMainActivity.this);
                            if (set.getCabinetsSaveCompany() != null) {
                                companyName = set.getCabinetsSaveCompany();
                                // There is no break, so with duplicate names the last match wins.
                                // If the saved name matches none, entId stays the first company's
                                // while companyName and the bar show the saved name.
                                for (int i = 0; i < companyArray.size(); i++) {
                                    if (companyName.equals(companyArray.get(i)
                                            .getCompanyName())) {
                                        entId = companyArray.get(i)
                                                .getCompanyId();
                                        companyPosition = i;
                                    }
                                }
                            }
                            MultiCompanyShow(companyArray);
                        }
                    }
                // Case 3 has no break and runs on into default, which only breaks.
                default:
                    break;
            }
        }
    };

    class MyItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row is marked selected before the message is sent, so the group redraw in
            // message 2 shows it.
            groupAdapter.setSelectedPosition(position);
            String typeid = typelist.get(position).getTypeId();
            firstTypeId = typelist.get(position).getTypeId();
            // Type id "2" opens the user sample screen instead of showing children, and it still
            // passes entId, resolved the same way as for child clicks.
            if (!typeid.equals("2")) {
                // Message 2 calls setChildData on childAdapter, so one is created here if none
                // exists yet.
                if (childAdapter == null) {
                    childAdapter = new IdolcenterChildAdapter(
                            IdolcenterMainActivity.this);
                    childListView.setAdapter(childAdapter);
                }
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = position;
                // Example: tapping position 3 whose type id is "5" sends what 2 with arg1 3, and
                // the child list then shows typelist[3]'s children.
                handler.sendMessage(msg);
            } else {
                Intent intent = new Intent();
                intent.setClass(IdolcenterMainActivity.this,
                        IdolCenterUserSampleListActivity.class);
                // 如果是多企业
                if (isshow) {
                    for (int i = 0; i < companyArray.size(); i++) {
                        if (company_name.getText().toString().trim()
                                .equals(companyArray.get(i).getCompanyName())) {
                            entId = companyArray.get(i).getCompanyId();
                            break;
                        }
                    }
                }
                intent.putExtra("entId", entId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void initNetRequest() {
        // Starts the chain; the type catalogue is requested only after this reply parses into
        // companies.
        http.getUserCompanyList();
        showCustomProgressDialog();
    }

    @Override
    public void requestFailure(HttpException exception, String message, int requestCode) {
        // One failure handler serves both requests: it closes the dialog and shows the text
        // derived from the exception.
        customProgressDialog.dismiss();
        String result = JSONUtils.handleOtherResult(exception);
        ToastManager.showShort(this, result);
    }

    @Override
    public void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
        // Each reply closes the dialog; message 3 opens it again for the type request.
        customProgressDialog.dismiss();
        switch (requestCode) {
            case IdolcenterHttp.GET_USER_COMPANY_LIST:
                if (!"".equals(responseInfo.result) && responseInfo.result != null) {
                    // Cleared before parsing, so a malformed reply leaves no companies. Any JSON
                    // error is printed and shown as a toast.
                    companyArray.clear();
                    JSONObject jsonObject = null;
                    JSONArray jsonArray = null;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                        // Only a 200 code with a non-empty list posts message 3, so any other
                        // reply leaves the type catalogue unrequested.
                        if (jsonObject.getInt("code") == 200) {
                            if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
                                jsonArray = jsonObject.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MutilCompanyBean mutilCompanyBean = new MutilCompanyBean();
                                    JSONObject arrayObject = jsonArray.getJSONObject(i);
                                    // This local entId shadows the field, which is left unchanged
                                    // here.
                                    String entId = arrayObject.getString("entId");
                                    mutilCompanyBean.setCompanyId(entId);
                                    String entName = arrayObject.getString("entName");
                                    mutilCompanyBean.setCompanyName(entName);
                                    companyArray.add(mutilCompanyBean);
                                }
                                Message m = new Message();
                                m.what = 3;
                                handler.sendMessage(m);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastManager.showShort(IdolcenterMainActivity.this, "数据解析失败");
                    }
                } else {
                    ToastManager.showShort(IdolcenterMainActivity.this, "数据为空");
                }
                break;
            // 机构类型列表
            case IdolcenterHttp.GET_IDOL_CENTER_GET_FIRST_TYPE_CONTOLLER:
                if (!"".equals(responseInfo.result) && responseInfo.result != null) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(responseInfo.result);
                        // The reply's top value is cast to an object; any other shape fails the
                        // cast and lands in the catch.
                        JSONObject object = (JSONObject) jsonParser.nextValue();
                        String data = object.getString("Type1list");
                        // Assigns a new list object, so the group adapter built in message 1
                        // receives this one.
                        typelist = com.alibaba.fastjson.JSON.parseArray(data, TypeBean.class);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastManager.showShort(IdolcenterMainActivity.this, "数据解析失败");
                    }
                } else {
                    ToastManager.showShort(IdolcenterMainActivity.this, "数据为空");
                }
                break;

            default:
                break;
        }
    }
}
