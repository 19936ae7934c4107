/*
 * Shows the organization address book: a few fixed entry categories followed by groups fetched
 * from the server, with pull-to-refresh and staff search. onActivityCreated builds the helper
 * objects and hands mHandler to AddressBookHttp. initLayoutComps then either renders mCacheList or
 * shows a progress dialog and requests the group list. mHandler is the single place where
 * group-list and staff-search results land: it refills mCacheList, stores a successful list in the
 * local DB, or falls back to the DB on failure. Item clicks are either forwarded to an outside
 * listener in select-staff mode or open the matching screen.
 */
package com.garratia.sun.module.address;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.httpbackground.AddressBookHttp;
import com.garratia.mytools._interface.OnOrganizationClickListener;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.custom.AddressBookBaseListView;
import com.garratia.sun.custom.AddressBookListView;
import com.garratia.sun.custom.SearchEditText;
import com.garratia.sun.module.address.publicNum.PublicNumListActivity;
import com.garratia.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jsondata.contact.ContactBean;
import jsondata.im.GroupItem;

import reconstruction.controller.shared.BaseFragment;
import reconstruction.utils.DialogUtils;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view._interface.OnRefreshAndLoadListener;

/**
 * Acts as its own refresh, organization-click and search listener, so every list-view and
 * search-box callback comes back to the methods below.
 */
public class OrganizationMainFragment extends BaseFragment<String> implements OnRefreshAndLoadListener,
        OnOrganizationClickListener, SearchEditText.OnSearchListener {
    private AddressBookListView mBookListView;
    /**
     * 缓存交流群和联系人列表的bean
     */
    private List<AddressBookBaseBean> mCacheList = new ArrayList<AddressBookBaseBean>();
    private FragmentActivity mAttachActivity;
    private AddressBookUtil mAddressBookUtil;
    private CustomProgressDialog mProgressDialog;
    private AddressBookHttp mAddressBookHttp;
    private OnOrganizationClickListener mClickListener;
    private SearchEditText mSearchET;
    /**
     * Must be set through setSelectStaff before onActivityCreated, because initLayoutComps passes
     * it to the list view only once. It also decides which default categories are added and which
     * divider index is used.
     */
    private boolean isSelectStaff;
    private View mFragmentLayoutView;
    /**
     * Separates a pull-to-refresh from the first load, so the handler knows whether to end the
     * refresh or hide the dialog. onRefresh also uses it to ignore a second refresh while one is
     * running.
     */
    private boolean isRefreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept because initLayoutComps, which runs later from onActivityCreated,
        // looks up its children through it.
        mFragmentLayoutView = inflater.inflate(R.layout.organization_main_fragment_layout, null);
        return mFragmentLayoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAttachActivity = getActivity();
        mAddressBookUtil = AddressBookUtil.getInstance(mAttachActivity, false);
        // Passing mHandler means request results arrive as messages in mHandler, not through
        // requestSuccess or requestFailure.
        mAddressBookHttp = new AddressBookHttp(mAttachActivity, mFragmentHttpUtils, mHandler);
        initLayoutComps();
    }

    private void initLayoutComps() {
        mSearchET = (SearchEditText) mFragmentLayoutView.findViewById(R.id.organization_mainfragment_searchET);
        mBookListView = (AddressBookListView) mFragmentLayoutView
                .findViewById(R.id.organization_main_fragment_listView);
        // When hosted by SelectStaffActivity the list view is put in selected mode; every other
        // host turns it off.
        if (mAttachActivity instanceof SelectStaffActivity) {
            mBookListView.setSelected(true);
        } else {
            mBookListView.setSelected(false);
        }
        mBookListView.setSelectStaff(isSelectStaff);
        mSearchET.setOnSearchListener(this);
        mBookListView.setCanLoadMore(false);
        mBookListView.setCanRefresh(true);
        mBookListView.setOnRefreshAndLoadListener(this);
        mBookListView.setOnOrganizationClickListener(this);
        // A non-empty cache, for example one given through setCacheList, is shown straight away
        // with no network call. Only an empty cache triggers the dialog and a group-list request.
        if (mCacheList.size() != 0) {
            setList(mCacheList);
        } else {
            mProgressDialog = DialogUtils.getProgressDialog(mAttachActivity, getString(R.string.being_load), true,
                    false);
            mProgressDialog.show();
            mAddressBookHttp.getGroupList(null, null);
        }
    }

    public boolean isSelectStaff() {
        return isSelectStaff;
    }

    public void setSelectStaff(boolean isSelectStaff) {
        this.isSelectStaff = isSelectStaff;
    }

    /**
     * Returns the live list, not a copy, so callers see the handler's later clear-and-refill.
     */
    public List<AddressBookBaseBean> getCacheList() {
        return mCacheList;
    }

    /**
     * Replaces the reference. The handler later calls clear() and addAll() on whatever list is
     * passed in here, so the caller's list is changed in place.
     */
    public void setCacheList(List<AddressBookBaseBean> list) {
        mCacheList = list;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public OrganizationMainFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the util again on every resume instead of relying only on the copy from
        // onActivityCreated.
        mAddressBookUtil = AddressBookUtil.getInstance(mAttachActivity, false);
    }

    @Override
    protected void requestSuccess(ResponseInfo<String> arg0, int requestCode) {

    }

    @Override
    protected void requestFailure(HttpException arg0, String arg1, int requestCode) {

    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The dialog is hidden first for every message, whatever its type or outcome.
            DialogUtils.hideDialog(mProgressDialog);
            switch (msg.what) {
                case AddressBookHttp.GET_ADDRESS_BOOK_LIST:
                    // Results that arrive after the fragment is hidden or detached are dropped,
                    // and mCacheList keeps its old contents.
                    if (OrganizationMainFragment.this.isVisible() && OrganizationMainFragment.this.isAdded()) {
                        mCacheList.clear();
                        // arg1 of 0 means the request succeeded. The server groups get the default
                        // categories prepended and are saved to the DB with those categories
                        // included. Example: 3 groups in normal mode gives 7 rows, with the
                        // defaults at positions 0 to 3.
                        if (msg.arg1 == 0) {
                            List<GroupItem> list = (List<GroupItem>) msg.obj;
                            if (list != null) {
                                mCacheList.addAll(list);
                            }
                            addDefaultCategory(mCacheList);
                            setList(mCacheList);
                            mAddressBookUtil.saveOrganizationToDB(mAttachActivity, mCacheList, "");
                            mBookListView.setSearchStaff(false);
                            if (isRefreshing) {
                                mBookListView.onRefreshComplete();
                                isRefreshing = false;
                            } else {
                                mProgressDialog.hide();
                            }
                        } else {
                            // On failure the list comes from the DB. Defaults are added only when
                            // the DB returns nothing, because a list saved on success already
                            // carried them.
                            mCacheList.addAll(mAddressBookUtil.getOrganizationListFromDB(mAttachActivity, null));
                            if (mCacheList.size() == 0) {
                                addDefaultCategory(mCacheList);
                            }
                            setList(mCacheList);
                            mBookListView.setIsLoadAll(true);
                            if (isRefreshing) {
                                mBookListView.onRefreshComplete();
                                isRefreshing = false;
                            } else if (mProgressDialog != null) {
                                mProgressDialog.hide();
                            }
                        }
                    }
                    break;
                case AddressBookHttp.SEARCH_STAFF_BY_KEY:
                    // For a successful search, a non-empty result switches the list to staff mode
                    // and disables pull-to-refresh. An empty result just shows an empty staff
                    // list. A null list shows the network toast instead.
                    if (msg.arg1 == 0) {
                        List<StaffBean> staffList = (List<StaffBean>) msg.obj;
                        if (staffList != null) {
                            if (staffList.size() > 0) {
                                mBookListView.setCanRefresh(false);
                                mBookListView.setStaffList(staffList);
                                mBookListView.setSearchStaff(true);
                                mBookListView.setIsLoadAll(true);
                            } else {
                                staffList.clear();
                                mBookListView.setStaffList(staffList);
                            }
                        } else {
                            Toast.makeText(mAttachActivity, R.string.network_not_force, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The search box is told the search is finished whatever the outcome,
                    // including when arg1 is not 0.
                    mSearchET.setSearchComplete();
                    if (mProgressDialog != null) {
                        mProgressDialog.hide();
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // While a refresh is in progress, further pull gestures do nothing until the handler
        // resets isRefreshing.
        if (!isRefreshing) {
            isRefreshing = true;
            mAddressBookHttp.getGroupList(null, null);
        }
    }

    /**
     * Intentionally empty, since initLayoutComps turns load-more off.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In select-staff mode with a listener set, the click is only forwarded. With no listener
        // set, it falls through to normal navigation.
        if (isSelectStaff && mClickListener != null) {
            mClickListener.onItemClick(parent, view, position, id);
        } else {
            AddressBookBaseBean bean = mBookListView.getBaseBean(position);
            // In search mode the row is a StaffBean. Its member number, office and name are copied
            // into a ContactBean passed under the key "contactBean".
            if (mBookListView.isSearchStaff()) {
                Intent intent = new Intent(mAttachActivity, ContactInfoActivity.class);
                ContactBean contactBean = new ContactBean();
                StaffBean staffBean = (StaffBean) bean;
                contactBean.setUsername(staffBean.getStaffMemberNum());
                contactBean.setPosition(staffBean.getOffice());
                contactBean.setName(staffBean.getName());
                Bundle bundle = new Bundle();
                bundle.putSerializable("contactBean", contactBean);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                GroupItem groupBean = (GroupItem) bean;
                // The fixed category types open their own screens. Any other type is treated as a
                // real organization group and opened through startToOriganizationList.
                switch (groupBean.getGroupType()) {
                    case AddressBookUtil.MY_GROUP:
                        mAddressBookUtil.startToGroupList(mAttachActivity, AddressBookUtil.MY_GROUP,
                                getString(R.string.address_group_label), true);
                        break;
                    case AddressBookUtil.MY_DISCUSS:
                        mAddressBookUtil.startToGroupList(mAttachActivity, AddressBookUtil.MY_DISCUSS,
                                getString(R.string.address_discuss_label), true);
                        break;
                    case AddressBookUtil.PUBLIC_NUM: // 公众号界面
                        Intent startSubNo = new Intent(mAttachActivity, PublicNumListActivity.class);
                        startActivity(startSubNo);
                        break;
                    case AddressBookUtil.LATEST_CONTACTS: // 最近联系人
                        mAddressBookUtil.startToGroupList(mAttachActivity,
                                AddressBookUtil.LATEST_CONTACTS,
                                getString(R.string.recent_contact), true);
                        break;
                    default:
                        mAddressBookUtil.startToOriganizationList(mAttachActivity, groupBean);
                        break;
                }
            }
        }
    }

    /**
     * The divider index equals the number of default categories that addDefaultCategory puts
     * first: 1 in select-staff mode, 4 otherwise. It is left unchanged while staff search results
     * are shown.
     */
    private void setList(List<AddressBookBaseBean> list) {
        if (!mBookListView.isSearchStaff()) {
            if (isSelectStaff) {
                mBookListView.setDividerIndex(1);
            } else {
                mBookListView.setDividerIndex(4);
            }
        }
        mBookListView.setList(list);
    }

    /**
     * Inserts at fixed indexes 0 to 3, so it must run on a list that does not already start with
     * these entries. Running it twice would add duplicates. In select-staff mode only recent
     * contacts is added.
     */
    private void addDefaultCategory(List<AddressBookBaseBean> list) {
        String recentContacts = getString(R.string.recent_contact);
        String myGroup = getString(R.string.address_group_label);
        String myDiscuss = getString(R.string.address_discuss_label);
        String publicNumber = getString(R.string.address_subscription_no_label);
        if (isSelectStaff) {
            list.add(0, new GroupItem(String.valueOf(AddressBookUtil.LATEST_CONTACTS), recentContacts, null,
                    AddressBookUtil.LATEST_CONTACTS, true, false));
        } else {
            list.add(0, new GroupItem(String.valueOf(AddressBookUtil.MY_GROUP), myGroup, null,
                    AddressBookUtil.MY_GROUP, true, false));
            list.add(1, new GroupItem(String.valueOf(AddressBookUtil.MY_DISCUSS), myDiscuss, null,
                    AddressBookUtil.MY_DISCUSS, true, false));
            list.add(2, new GroupItem(String.valueOf(AddressBookUtil.PUBLIC_NUM), publicNumber, null,
                    AddressBookUtil.PUBLIC_NUM, true, false));
            list.add(3, new GroupItem(String.valueOf(AddressBookUtil.LATEST_CONTACTS), recentContacts, null,
                    AddressBookUtil.LATEST_CONTACTS, true, false));
        }
    }

    /**
     * When set, this listener receives clicks in select-staff mode and every checkbox click.
     */
    public void setOnOrganizationClickListener(OnOrganizationClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Checkbox clicks are only forwarded; with no listener they are ignored.
     */
    @Override
    public void onCheckBoxClick(AddressBookBaseListView listView, View view, AddressBookBaseBean bean) {
        if (mClickListener != null) {
            mClickListener.onCheckBoxClick(listView, view, bean);
        }
    }

    @Override
    public void onSearch(EditText et, CharSequence key) {
        // Index 2 of getCompoundDrawables is the right-hand drawable. When the key is empty, the
        // cached list is restored only if that drawable is present; refresh is turned back on
        // either way.
        Drawable deleteDrawable = et.getCompoundDrawables()[2];
        if (TextUtils.isEmpty(key)) {
            mBookListView.setCanRefresh(true);
            if (deleteDrawable != null) {
                mBookListView.setSearchStaff(false);
                setList(mCacheList);
            }
        } else {
            String searchKey = key.toString();
            // Search mode is set before the request, so the list is in staff mode even while
            // results are pending.
            mBookListView.setSearchStaff(true);
            // With a connection the server is queried. Without one, the local DB is searched and
            // mHandler is passed along, the same handler that processes SEARCH_STAFF_BY_KEY
            // results.
            if (NetUtil.isConnect(mAttachActivity)) {
                try {
                    mAddressBookHttp.searchStaff(searchKey, null, 0);
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure is only printed, so no message reaches mHandler and the
                    // search box is never marked complete.
                    e.printStackTrace();
                }
            } else {
                mAddressBookUtil.searchFromDB(mAttachActivity, searchKey, mHandler);
            }
        }
    }
}
