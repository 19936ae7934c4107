/*
 * Opens one level of the address book for the GroupBean passed in the Intent under "groupBean" and
 * hosts an OrganizationFragment that shows its members. onCreate reads the bean, inflates the
 * layout, finds the fragment and only then sets up the title, because the title setup needs the
 * fragment. For the listed session types, the fragment's search box is hidden. For MY_GROUP, a
 * right title button is added, and tapping it opens another instance of this activity for the
 * hidden-group list.
 */
package reconstruction.controller.main.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garratia.sun.R;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.model.address.GroupBean;
import reconstruction.utils.enumerate.SessionType;
import reconstruction.view.SearchEditText;

/**
 * 组织架构子界面
 */
public class OrganizationActivity extends BaseActivity {

    private GroupBean mIntentBean;//Intent传入的 GroupBean
    private OrganizationFragment mOrganizationFragment;//包含的Fragment对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean is read before the layout is inflated, so it can be null if the extra is
        // missing; setTitle then leaves the title and search box untouched.
        mIntentBean = (GroupBean) this.getIntent().getSerializableExtra("groupBean");
        this.setContentView(R.layout.organization_activity_layout);
        mOrganizationFragment = (OrganizationFragment) this.getSupportFragmentManager().findFragmentById(R.id.organization_activity_fragment);
        this.setTitle(mIntentBean);//对界面标题进行设置
    }

    /**
     * 获取Intent传入的 GroupBean 对象
     * @return Intent传入的 GroupBean
     */
    public GroupBean getIntentBean() {
        return mIntentBean;
    }

    /**
     * 对Intent传入的 GroupBean 对象进行解析，对界面标题进行设置
     */
    private void setTitle(GroupBean bean) {
        if (bean != null) {
            this.setTitle(bean.getName());
            // Only the five listed types reach the search-box code below; any other type returns
            // here, so its search box stays visible.
            switch (SessionType.valueOf(bean.getType())) {
                case PUBLIC_NUM://公众号
                    break;
                case MY_GROUP://我的群聊
                    this.addTitleRightButton(R.string.hidden_group);
                    break;
                case MY_DISCUSS://我的讨论组
                    break;
                case HIDDEN_GROUP://隐藏群组
                    break;
                case LATEST_CONTACTS://最近联系人
                    break;
                default:
                    return;
            }
            // getSearchET may return null, so the box is hidden only when it exists.
            SearchEditText searchEditText = mOrganizationFragment.getSearchET();
            if (searchEditText != null)
                searchEditText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onTitleRightButtonClick(View v) {
        super.onTitleRightButtonClick(v);
        Intent intentDetail = new Intent(this, OrganizationActivity.class);
        // A new GroupBean is built for the hidden-group type and passed under the same "groupBean"
        // key that onCreate reads, so the new instance is set up by the same path.
        intentDetail.putExtra("groupBean", new GroupBean(String.valueOf(SessionType.HIDDEN_GROUP), getString(R.string.hidden_group), null, SessionType.HIDDEN_GROUP.getValue(), true, false));
        startActivity(intentDetail);
    }
}
