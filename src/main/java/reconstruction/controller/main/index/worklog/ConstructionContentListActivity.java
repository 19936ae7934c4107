/*
 * Shows the construction-content entries of one diary category for a chosen user and date, and
 * lets the user open, create, edit or delete them. onCreate checks the intent extras, takes the
 * category from the type bean by click index, shows its stored list and asks WorkLogHttpUtil for
 * fresh data, whose replies come back through onSuccess and onFailure. Opening an entry or a
 * template starts ConstructionContentActivity with request code 3, and onActivityResult patches
 * the list at the remembered group position before updateData writes it to the list view, the
 * category bean and the database. backToPreviousView returns the whole type bean with the
 * category's entry count refreshed.
 */
package reconstruction.controller.main.index.worklog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import reconstruction.controller.main.index.worklog.util.WorkLogHttpUtil;
import reconstruction.model.main.index.worklog.CCCategoryBean;
import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.DiaryTypeBean;
import reconstruction.model.main.index.worklog.OrgUsersBean;
import reconstruction.utils.ListUtils;
import reconstruction.view.main.index.worklog.ConstructionContentMainListView;

public class ConstructionContentListActivity extends WorkLogBaseActivity implements
        ExpandableListView.OnChildClickListener, WorkLogHttpUtil.OnLoadListener {

    private ConstructionContentMainListView mCCListView;
    private String account;
    private String orgId;
    private String typeId;
    private String categoryId;
    private String date;
    private DiaryTypeBean typeBean;
    private DiaryCategoryBean categoryBean;
    private WorkLogHttpUtil httpUtil;
    /**
     * Group index of the entry last opened, or -1 when none is pending; onActivityResult uses it
     * to choose between replacing or removing that row and appending a new one, then resets it.
     */
    private int mClickGroupPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_construction_content_list_layout);
        mCCListView = (ConstructionContentMainListView) findViewById(R.id.activity_contruction_content_list_listView);
        setTitle(R.string.construction_content);
        setTitleCenter();
        // 获取上一个activity传递过来的数据
        Intent intent = getIntent();
        date = intent.getStringExtra("extra_create_date");
        OrgUsersBean usersBean = (OrgUsersBean) intent.getSerializableExtra("extra_org_user_bean");
        typeBean = (DiaryTypeBean) intent.getSerializableExtra("EXTRA_TYPE_BEAN");
        account = intent.getStringExtra("EXTRA_USER_ACCOUNT");
        int mClickIndex = intent.getIntExtra("EXTRA_CLICK_INDEX", -1);
        // Any bad extra, including a click index at or past the end of the category list, returns
        // before the edit button, httpUtil and the child-click listener are set up, so the screen
        // stays empty.
        if (mClickIndex == -1 || TextUtils.isEmpty(account) || TextUtils.isEmpty(date)
                || usersBean == null || typeBean == null
                || mClickIndex >= ListUtils.getCount(typeBean.getDiaryCategoryList())) {
            // 判断数据是否正确
            return;
        }
        // The edit button, whose click requests a template for a new entry, appears only when the
        // shown account is the logged-in one.
        if (account.equals(Agreement.account)) {
            // 如果当前显示的用户是保存在sp中的用户(证明是本人)
            addTitleRightImageButton(R.drawable.title_edit_icon);
        }
        typeId = typeBean.getId();
        categoryBean = typeBean.getDiaryCategoryList().get(mClickIndex);
        if (categoryBean == null) {
            return;
        }
        // An exception here is printed and swallowed; the child-click listener below is still
        // attached.
        try {
            httpUtil = new WorkLogHttpUtil(this, mHttpUtils);
            httpUtil.setOnLoadListener(this);

            orgId = usersBean.getId();
            categoryId = categoryBean.getId();
            // The category's stored entries are shown at once with the flag true, the same flag
            // onSuccess passes for local results, so the screen has content before the server
            // replies.
            mCCListView.setList(categoryBean.getCcCategoryList(), true);
            // 加载数据
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCCListView.setOnChildClickListener(this);
    }

    @Override
    protected void backToPreviousView() {
        Intent intent = new Intent();
        // The count stored on the category is the size of the list currently shown, which reflects
        // any create or delete made on this screen.
        categoryBean.setInterDiaryNum(ListUtils.getCount(mCCListView.getList()));
        // The value is the whole type bean, not the category; categoryBean sits inside its
        // category list, so the updated count travels with it.
        intent.putExtra("diaryCategoryBean", typeBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onTitleRightButtonClick(View v) {
        // 请求建设内容模板，用于创建新的建设内容
        httpUtil.requestCCTemplateList(categoryId, orgId, date, account);
    }

    private void loadData() {
        httpUtil.requestCCList(account, orgId, typeId, categoryId, date);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // 记录点击的组标号
        mClickGroupPosition = groupPosition;
        // Whichever child was tapped, the whole group bean is opened for editing, with isCreate
        // false.
        startActivity(mCCListView.getGroup(groupPosition), false);
        return false;
    }

    /**
     * 给出的CCCategoryBean可为空
     * 
     * @param ccCategroyBean
     */
    public void startActivity(CCCategoryBean ccCategroyBean, boolean isCreate) {
        Intent intent = new Intent(this, ConstructionContentActivity.class);
        intent.putExtra("EXTRA_CCCATEGORYBEAN", ccCategroyBean);
        intent.putExtra("EXTRA_ORGID", orgId);
        intent.putExtra("EXTRA_USER_ACCOUNT", account);
        intent.putExtra("EXTRA_CREATE_CONSTRUCTION", isCreate);
        intent.putExtra("extra_create_date", date);
        // Request code 3 is the value onActivityResult matches; if the two differ, results from
        // the editor are ignored.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onSuccess(Message message, boolean isLocal) {
        // Replies come from the local database (isLocal true) or the server; only server data is
        // written back to the database, so local reads are not saved again.
        switch (message.what) {
            case WorkLogHttpUtil.GET_CONSTRUCTION_CONTENT_LIST:// 加载列表成功
                List<CCCategoryBean> list = (List<CCCategoryBean>) message.obj;
                // 更新类别总数
                categoryBean.setCcCategoryList(list);
                mCCListView.setList(list, isLocal);
                // 如果是从网络获取到的数据
                // 则更新数据库
                if (!isLocal) {
                    // Saves the list as the view now holds it, not the raw reply.
                    httpUtil.insertCCDB(account, orgId, typeId, categoryId, date,
                            mCCListView.getList());
                }
                break;
            case WorkLogHttpUtil.GET_CONSTRUCTION_TEMPLATE_LIST:// 获取建设内容模板成功
                // A null template still opens the editor in create mode, with no bean passed.
                CCCategoryBean ccCategroyBean = message.obj == null ? null : (CCCategoryBean) message.obj;
                startActivity(ccCategroyBean, true);
                // 如果是从网络获取到的数据
                // 则更新数据库
                if (!isLocal) {
                    httpUtil.insertConstructionTemplateDB(categoryId, orgId, date, ccCategroyBean);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Message message) {
        Object messageInfo = message.obj;
        if (messageInfo != null) {
            ToastManager.showShort(this, (String) messageInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // No result data means nothing changed; the remembered position is cleared so a
                // later create is not taken for an edit.
                if (data == null) {
                    mClickGroupPosition = -1;
                    return;
                }
                List<CCCategoryBean> list = mCCListView.getList();
                if (ListUtils.isEmpty(list)) {
                    list = new ArrayList<CCCategoryBean>();
                }
                // 通过resultCode判断调用ConstructionContentActivity的原因
                if (resultCode == RESULT_DELETE) {
                    if (mClickGroupPosition == -1) {
                        ToastManager.showShort(this, "删除失败，请重试！");
                        return;
                    }
                    // 删除建设内容
                    // 将组数据移除
                    list.remove(mClickGroupPosition);
                    mClickGroupPosition = -1;
                    updateData(list);
                } else if (resultCode == ConstructionContentActivity.RESULT_UPLOAD) {
                    // 如果是修改建设内容
                    if (mClickGroupPosition != -1) {
                        // 将原来的bean移走
                        list.remove(mClickGroupPosition);
                    }
                    mClickGroupPosition = -1;
                    updateData(list);
                    // 重新加载数据
                    // 这里不用保存到本地了，在更新完服务器之后
                    // 会在此处再次调用服务器的
                    // 更新回调中更新本地数据库
                    loadData();
                } else {
                    CCCategoryBean ccCategoryBean = (CCCategoryBean) data
                            .getSerializableExtra("EXTRA_CCCATEGORYBEAN");
                    // A remembered position means an edit, so that row is replaced; -1 means the
                    // editor was opened from a template, so the bean is appended at the end.
                    if (mClickGroupPosition != -1) {
                        list.set(mClickGroupPosition, ccCategoryBean);
                        mClickGroupPosition = -1;
                    } else {
                        list.add(ccCategoryBean);
                    }
                    updateData(list);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the three copies of the entries in step: the list view, the category bean returned by
     * backToPreviousView, and the local database.
     */
    private void updateData(List<CCCategoryBean> list) {
        mCCListView.setList(list);
        // 更新类别总数
        categoryBean.setCcCategoryList(list);
        // 更新数据库
        httpUtil.insertCCDB(account, orgId, typeId, categoryId, date, list);
    }
}
