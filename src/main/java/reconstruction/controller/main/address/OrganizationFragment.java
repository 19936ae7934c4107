/*
 * Loads and handles the list for one address-book level chosen by the inherited mIntentBean's
 * session type. The public-number, my-group, discussion and hidden-group types fetch a single list
 * and turn load-more off. Any other type is treated as a paged staff list: load-more is switched
 * back on, and each request sends the next page number. Results go to the inherited httpCallBack.
 * Item clicks on chat types show a toast, and all other types are passed to the superclass.
 */
package reconstruction.controller.main.address;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import reconstruction.model.address.GroupBean;
import reconstruction.model.address.PublicNumBean;
import reconstruction.model.address.StaffBean;
import reconstruction.utils.enumerate.SessionType;

/**
 * 通讯录 -> 对二级列表的二级界面Fragment 和 一级列表的三级界面Fragment 进行处理
 */
public class OrganizationFragment extends AddressBookFragment {


    /**
     * Holds the last page requested. It is pre-incremented before each staff request, so from 0
     * the first request asks for page 1.
     */
    private int mCurrentLoadPage = 0;//当前下拉刷新或上拉加载更多时，请求数据的当前页

    @Override
    protected void initData() {
        this.loadNewData(false);
    }

    @Override
    public void onRefresh() {
        // Reset before the superclass refresh so the next staff request starts again at page 1.
        this.mCurrentLoadPage = 0;
        super.onRefresh();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Each load-more asks for the following page: after a refresh, 0 becomes 1, then each
        // load-more gives 2, 3 and so on.
        this.loadNewData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.mIntentBean != null) {
            // Nothing happens when no bean was passed in.
            switch (SessionType.valueOf(this.mIntentBean.getType())) {
                case PUBLIC_NUM://公众号聊天
                    //跳转到单聊界面
                    Toast.makeText(getActivity(), "跳转到单聊界面", Toast.LENGTH_SHORT).show();
                    break;
                case MY_GROUP://我的群聊
                case MY_DISCUSS://我的讨论组
                case HIDDEN_GROUP://隐藏群组
                    //跳转到群聊界面
                    Toast.makeText(getActivity(), "跳转到群聊界面", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.onItemClick(parent, view, position, id);
                    break;
            }
        }
    }

    /**
     * 当前类的单次加载，接入网络加载数据
     *
     * @param isLoadMore true->加载更多 ； false->第一次网络加载
     */
    private void loadNewData(boolean isLoadMore) {
        if (this.mIntentBean != null) {
            // Load-more is off by default and is only turned back on in the default branch below.
            this.isCanLoadMore(false);
            switch (SessionType.valueOf(this.mIntentBean.getType())) {
                case MY_GROUP://我的群聊  groupType:1
                    GroupBean.getMyGroupList(getActivity(), 1, this.httpCallBack);
                    break;
                case MY_DISCUSS://我的讨论组  groupType:2
                    GroupBean.getMyGroupList(getActivity(), 2, this.httpCallBack);
                    break;
                case HIDDEN_GROUP://隐藏群组
                    GroupBean.getGroupHiddenListhttp(getActivity(), this.httpCallBack);
                    break;
                case PUBLIC_NUM://公众号
                    PublicNumBean.getPublicNumList(getActivity(), this.httpCallBack);
                    break;
                default:
                    // super.initData runs only on the first load, not on load-more, so the
                    // inherited setup is not repeated while paging.
                    if (!isLoadMore)
                        super.initData();
                    this.isCanLoadMore(true);
                    StaffBean.getStaffList(
                            getActivity(),
                            null != mIntentBean ? mIntentBean.getType() : 0,
                            null != mIntentBean ? mIntentBean.getId() : null,
                            ++mCurrentLoadPage,
                            httpCallBack
                    );
                    break;
            }
        }
    }

    /**
     * 设置当前Fragment容器ListView是否能继续进行上拉加载更多
     *
     * @param isCanLoadMore true->可以  false->不可以
     */
    private void isCanLoadMore(boolean isCanLoadMore) {
        this.mAddressBookListView.setCanLoadMore(isCanLoadMore);
    }

}
