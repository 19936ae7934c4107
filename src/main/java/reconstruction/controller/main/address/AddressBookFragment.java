/*
 * Shows one level of the address book: either the top level, or the children of the group handed
 * over by an OrganizationActivity host. On creation it requests that level over HTTP when
 * connected, or reads a serialized copy from the database otherwise. One shared CallBack receives
 * both, and onSuccess dispatches on the request code to a JSON parser whose rows are pushed into
 * the list view. Group and staff rows are also kept in mCacheList, so clearing a search can
 * restore them; searches go to the server or the database and disable refresh and load-more.
 * isRefreshing guards pull-to-refresh: onRefresh sets it, refreshComplete clears it and empties
 * the cache, and onFailure only clears it.
 */
package reconstruction.controller.main.address;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.model.address.BaseAddressBookBean;
import reconstruction.model.address.GroupBean;
import reconstruction.model.address.PublicNumBean;
import reconstruction.model.address.StaffBean;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListSaveBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SerializableBean;
import reconstruction.utils.StringUtils;
import reconstruction.utils.enumerate.SessionType;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.SearchEditText;
import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view.address.AddressBookListView;

public class AddressBookFragment extends Fragment implements
        AdapterView.OnItemClickListener, SearchEditText.OnSearchListener, OnRefreshAndLoadListener {

    protected AddressBookListView mAddressBookListView;

    protected SearchEditText mSearchET;

    protected View mFragmentView;

    /**
     * 搜索缓存
     */
    protected List<BaseAddressBookBean> mCacheList = new ArrayList<BaseAddressBookBean>();

    /**
     * Total staff count from the server's "uTotal"; it is read only for the first page and handed
     * to the list view with each staff page.
     */
    protected int mTotalNum;

    /**
     * Group whose children are shown. Null means the top level, which gets the four default
     * entries and is requested with type 0 and no id.
     */
    protected GroupBean mIntentBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mFragmentView = inflater.inflate(
                R.layout.organization_main_fragment_layout, null);

        mAddressBookListView = (AddressBookListView) mFragmentView
                .findViewById(R.id.organization_main_fragment_listView);
        mSearchET = (SearchEditText) mFragmentView
                .findViewById(R.id.organization_mainfragment_searchET);
        // Has to run before initData, which reads mIntentBean for the request's type and id.
        getIntentData();
        if (HttpAgreement.isConnect(getActivity())) {
            initData();
        } else {
            // Offline, the cached list is read from the database and comes back through
            // onDBSuccess rather than onSuccess.
            BaseAddressBookBean.getOrganizationListFromDB(getActivity(),
                    mIntentBean, httpCallBack);
        }
        mAddressBookListView.setCanRefresh(true);
        mAddressBookListView.setOnRefreshAndLoadListener(this);
        mAddressBookListView.setOnItemClickListener(this);
        mSearchET.setOnSearchListener(this);
        return mFragmentView;
    }

    protected void getIntentData() {
        // The host has to be a BaseActivity because of this cast. Only an OrganizationActivity
        // host supplies a group; with any other host mIntentBean stays null.
        BaseActivity activity = ((BaseActivity) getActivity());
        if (activity instanceof OrganizationActivity) {
            mIntentBean = ((OrganizationActivity) activity).getIntentBean();
        }
    }

    protected CallBack<String> httpCallBack = new CallBack<String>() {
        @Override
        public void onDBSuccess(List<Object[]> list) {
            try {
                // Null bytes or a null deserialized bean leave the shown list untouched; any
                // failure while deserializing is caught and only printed.
                byte[] temp = ListUtils.getByte(list);
                if (temp != null) {
                    ListSaveBean<BaseAddressBookBean> bean = (ListSaveBean<BaseAddressBookBean>) SerializableBean
                            .getObject(temp);
                    if (bean != null) {
                        mAddressBookListView.setList(bean.getList());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo != null) {
                LogUtils.i(responseInfo.result);
                // The request code carried by the callback picks the parser; a null response or an
                // unmatched code changes nothing.
                switch (requestCode) {
                    case BaseAddressBookBean.GET_GROUP_LIST:
                        getGroupList(responseInfo);
                        break;
                    case BaseAddressBookBean.GET_STAFF_LIST:
                        getStaffList(responseInfo);
                        break;
                    case BaseAddressBookBean.GET_SEARCH_STAFF_LIST:
                        try {
                            // Search results replace the shown rows directly. Unlike the other
                            // branches, this one neither touches the search cache nor ends a
                            // refresh.
                            List<BaseAddressBookBean> staffList = getStaffList(responseInfo.result);
                            mAddressBookListView.setList(staffList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case BaseAddressBookBean.GET_MYGROUP_LIST:
                        getMyGroupOrDiscussList(responseInfo);
                        break;
                    case BaseAddressBookBean.GET_PUBLIC_NUM_LIST:
                        getPublicNumList(responseInfo);
                        break;
                    case BaseAddressBookBean.GET_HIDDEN_GROUP_LIST:
                        getHiddenGroupList(responseInfo);
                        break;
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            // Ends a running refresh, so the indicator stops and onRefresh can start a new one;
            // the cached rows stay as they were.
            if (isRefreshing) {
                isRefreshing = false;
                mAddressBookListView.onRefreshComplete();
            }
        }
    };

    protected ArrayList<BaseAddressBookBean> getGroupList(String json) {
        ArrayList<BaseAddressBookBean> list = new ArrayList<BaseAddressBookBean>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                // A non-success code shows the raw response as a toast and returns an empty list;
                // empty input also returns an empty list, without a toast.
                if (jObject.getInt("code") == JSONUtils.RESULT_CODE_SUCCESS) {
                    JSONArray jsonArray = jObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempObject = jsonArray.getJSONObject(i);
                        // The numeric flags become true only when they equal exactly 1, so an
                        // isleaf of 0 or 2 both count as false.
                        list.add(new GroupBean(tempObject.getString("id"),
                                tempObject.getString("name"), tempObject
                                .getString("fatherid"), tempObject
                                .getInt("type"), tempObject
                                .getInt("isfathercode") == 1, tempObject
                                .getInt("isleaf") == 1));
                    }
                } else {
                    Toast.makeText(getActivity(), json, Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (JSONException e) {
                // The catch sits outside the loop, so rows parsed before a malformed entry are
                // still returned.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Unlike the other parsers, this one lets JSONException reach the caller, and a non-success
     * code returns an empty list with no message.
     */
    protected ArrayList<BaseAddressBookBean> getStaffList(String json)
            throws JSONException {
        ArrayList<BaseAddressBookBean> list = new ArrayList<BaseAddressBookBean>();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jObject = new JSONObject(json);
            if (jObject.getInt("code") == JSONUtils.RESULT_CODE_SUCCESS) {
                // Only the first page (currentLoadPage 0 or 1) updates mTotalNum, so later pages
                // keep the total from page one.
                if (BaseAddressBookBean.currentLoadPage <= 1) {
                    mTotalNum = jObject.getInt("uTotal");
                }
                JSONArray jsonArray = jObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObject = jsonArray.getJSONObject(i);
                    String nameTemp = tempObject.getString("name");
                    list.add(new StaffBean(tempObject
                            .getString("oid"), nameTemp, tempObject
                            .getString("username"), tempObject
                            .getString("position"), null, null, null, tempObject
                            .getString("email"), tempObject.getString("mobile"),
                            tempObject.getInt("type")));
                }
            }
        }
        return list;
    }

    /**
     * Reads the "glist" array, URL-decodes each name and builds groups with no father id. Any
     * exception, including a missing key, yields the rows parsed so far.
     */
    public List<BaseAddressBookBean> getMyGroupOrDiscussList(String json) {
        List<BaseAddressBookBean> list = new ArrayList<BaseAddressBookBean>();
        try {
            JSONObject jObject = new JSONObject(json);
            if (jObject.getInt("code") == JSONUtils.RESULT_CODE_SUCCESS) {
                JSONArray array = jObject.getJSONArray("glist");
                list = new ArrayList<BaseAddressBookBean>();
                JSONObject tempObject = null;
                for (int i = 0; i < array.length(); i++) {
                    tempObject = array.getJSONObject(i);
                    GroupBean info = new GroupBean(tempObject.getString("id"),
                            StringUtils.getUrlDecoderString(tempObject.getString("name")), null, tempObject
                            .getInt("type"), true, false);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Same shape as getMyGroupOrDiscussList, but it reads "list" and always sets type 0.
     */
    public List<BaseAddressBookBean> getHiddenGroupList(String json) {
        List<BaseAddressBookBean> list = new ArrayList<BaseAddressBookBean>();
        try {
            JSONObject jObject = new JSONObject(json);
            if (jObject.getInt("code") == JSONUtils.RESULT_CODE_SUCCESS) {
                JSONArray array = jObject.getJSONArray("list");
                list = new ArrayList<BaseAddressBookBean>();
                JSONObject tempObject = null;
                for (int i = 0; i < array.length(); i++) {
                    tempObject = array.getJSONObject(i);
                    GroupBean info = new GroupBean(tempObject.getString("id"),
                            StringUtils.getUrlDecoderString(tempObject.getString("name")), null, 0,
                            true, false);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null rather than an empty list when the input is empty, the code is not success, or
     * parsing fails before the list exists, so callers have to accept null.
     */
    protected List<BaseAddressBookBean> getPublicNumList(String json) {
        List<BaseAddressBookBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                if (jObject.getInt("code") == JSONUtils.RESULT_CODE_SUCCESS) {
                    list = new ArrayList<BaseAddressBookBean>();
                    JSONObject tempObj;
                    JSONArray jsonArray = jObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        tempObj = jsonArray.getJSONObject(i);
                        // The active flag is true for publicActiveStatus 0, while the last flag is
                        // true only for publicStatus 1.
                        list.add(new PublicNumBean(tempObj
                                .getString("publicId"), tempObj
                                .getString("publicName"), tempObj
                                .getString("publicAccount"), tempObj
                                .getInt("type"), tempObj
                                .getInt("publicActiveStatus") == 0, tempObj
                                .getInt("publicStatus") == 1));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 添加默认数据（我的群组，讨论组，公众号，最近联系人）
     *
     * @param list 要插入默认数据的列表
     */
    protected void addDefaultData(List<BaseAddressBookBean> list) {
        // Inserts at fixed positions 0 to 3, so the four shortcuts always lead the list; for
        // example, five server groups become nine rows with these first.
        list.add(0, new GroupBean(String.valueOf(SessionType.MY_GROUP),
                getString(R.string.address_group_label), null,
                SessionType.MY_GROUP.getValue(), true, false));
        list.add(1, new GroupBean(String.valueOf(SessionType.MY_DISCUSS),
                getString(R.string.address_discuss_label), null,
                SessionType.MY_DISCUSS.getValue(), true, false));
        list.add(2, new GroupBean(String.valueOf(SessionType.PUBLIC_NUM),
                getString(R.string.address_subscription_no_label), null,
                SessionType.PUBLIC_NUM.getValue(), true, false));
        list.add(3, new GroupBean(String.valueOf(SessionType.LATEST_CONTACTS),
                getString(R.string.recent_contact), null,
                SessionType.LATEST_CONTACTS.getValue(), true, false));
    }

    public SearchEditText getSearchET() {
        return mSearchET;
    }

    /**
     * Ends a pending refresh and replaces the rows; the search cache is not updated for this list.
     */
    private void getPublicNumList(ResponseInfo<String> responseInfo) {
        List<BaseAddressBookBean> list = getPublicNumList(responseInfo.result);
        refreshComplete(list);
        mAddressBookListView.setList(mIntentBean, list);
    }

    private void getStaffList(ResponseInfo<String> responseInfo) {
        // The new page is appended to the rows the view already holds, except on a refresh.
        List<BaseAddressBookBean> list = isRefreshing ? new ArrayList<BaseAddressBookBean>()
                : mAddressBookListView.getList();
        try {
            List<BaseAddressBookBean> page = getStaffList(responseInfo.result);
            list.addAll(page);
            // refreshComplete runs before the page is cached because it clears mCacheList; in the
            // other order, a refresh would wipe the page it had just loaded.
            refreshComplete(list);
            // 缓存列表数据，搜索清空后恢复
            mCacheList.addAll(page);
            /**
             * 设置最大的总数
             */
            mAddressBookListView.setTotalNum(mTotalNum);
            /**
             * 停止加载更多
             */
            mAddressBookListView.onLoadMoreComplete();
            mAddressBookListView.setList(
                    mIntentBean, list);
        } catch (JSONException e1) {
            // A parse error leaves the shown list, the cache and the refresh state unchanged.
            e1.printStackTrace();
        }
    }

    private void getGroupList(ResponseInfo<String> responseInfo) {
        List<BaseAddressBookBean> list = getGroupList(responseInfo.result);
        // 最开始加载（顶层列表）
        if (this.mIntentBean == null) {
            // The defaults go in before caching, so clearing a search restores them too.
            addDefaultData(list);
        }
        refreshComplete(list);
        // 缓存列表数据，搜索清空后恢复
        mCacheList.addAll(list);
        mAddressBookListView.setList(mIntentBean, list);
    }

    private void getMyGroupOrDiscussList(ResponseInfo<String> responseInfo) {
        List<BaseAddressBookBean> list = getMyGroupOrDiscussList(responseInfo.result);
        // 非最开始加载
        if (this.mIntentBean != null) {
            // At the top level a refresh is not ended here; it stays pending until a group or
            // staff response or a failure ends it.
            refreshComplete(list);
        }
        mAddressBookListView.setList(mIntentBean, list);
    }

    private void getHiddenGroupList(ResponseInfo<String> responseInfo) {
        List<BaseAddressBookBean> list = getHiddenGroupList(responseInfo.result);
        // 非最开始加载
        if (this.mIntentBean != null) {
            refreshComplete(list);
        }
        mAddressBookListView.setList(mIntentBean, list);
    }

    /**
     * Acts only during a refresh: it clears the flag, empties the search cache so the fresh rows
     * replace it, and stops the refresh indicator.
     */
    private void refreshComplete(List<BaseAddressBookBean> list) {
        if (isRefreshing) {
            isRefreshing = false;
            mCacheList.clear();
            mAddressBookListView.onRefreshComplete();
        }
    }

    protected void initData() {
        // The top level requests type 0 with a null id, and a group level requests that group's
        // type and id; the parser is chosen later by the response's request code.
        int type = 0;
        String id = null;
        if (mIntentBean != null) {
            type = mIntentBean.getType();
            id = mIntentBean.getId();
        }
        GroupBean.getGroupList(getActivity(), type, id, httpCallBack);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        BaseAddressBookBean bean = mAddressBookListView
                .getItem(position);
        Intent intent = new Intent();
        // Every clicked row opens a new OrganizationActivity, with the clicked bean passed under
        // "groupBean".
        intent.setClass(getActivity(), OrganizationActivity.class);
        intent.putExtra("groupBean", bean);
        startActivity(intent);
    }

    @Override
    public void onSearch(EditText editText, CharSequence key) {
        int type = 0;
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        Drawable d = editText.getCompoundDrawables()[2];
        // 搜索条件为空，恢复最初的View状态
        if (TextUtils.isEmpty(key)) {
            // An empty key restores the cached rows and re-enables refresh and load-more, but only
            // while the box shows that right-hand drawable.
            if (d != null) {
                updateListViewState(true);
                mAddressBookListView.setList(
                        mIntentBean, mCacheList);
            }
        }
        // 切换为搜索状态
        else {
            // Refresh and load-more are disabled first, so neither can overwrite the search
            // results.
            updateListViewState(false);
            try {
                if (HttpAgreement.isConnect(getActivity())) {
                    // 如果是搜索群组，那么搜索条件类型与群组本身类型一样
                    if (mIntentBean != null) {
                        // type stays 0 at the top level, where the group id is also sent as "".
                        type = mIntentBean.getType();
                    }
                    StaffBean
                            .searchStaff(
                                    getActivity(),
                                    key.toString(),
                                    mIntentBean == null ? "" : mIntentBean
                                            .getId(), type, httpCallBack);
                } else {
                    // Offline searches go to the local database, and their results come back
                    // through onDBSuccess.
                    BaseAddressBookBean.searchFromDB(getActivity(),
                            TextUtils.isEmpty(key) ? "" : key.toString(),
                            mIntentBean == null ? "" : mIntentBean.getId(),
                            httpCallBack);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps refreshes from overlapping. refreshComplete and a failed request reset it.
     */
    private boolean isRefreshing = false;

    @Override
    public void onRefresh() {
        // Example: two pulls before the first response start only one request; the second pull is
        // ignored until refreshComplete or onFailure clears the flag.
        if (!isRefreshing) {
            isRefreshing = true;
            initData();
        }
    }

    @Override
    public void onLoadMore() {
    }

    private void updateListViewState(boolean isCanControll) {
        // Called with true during normal browsing and with false while search results are shown.
        mAddressBookListView.setCanLoadMore(isCanControll);
        mAddressBookListView.setCanRefresh(isCanControll);
    }
}
