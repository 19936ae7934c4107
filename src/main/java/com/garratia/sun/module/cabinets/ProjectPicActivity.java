/*
 * Lists organisations and their picture categories in an expandable list, built from the
 * PartPictureBean passed in the intent. The bean's organisation list becomes the groups, and the
 * first group is expanded when any exist. A tap on a child comes back through
 * ProjectPictureListClick, which opens the picture list for that item.
 */
package com.garratia.sun.module.cabinets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.module.cabinets.adapter.ProjectPicParentAdapter;
import com.garratia.sun.module.cabinets.bean.PartPictureBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

public class ProjectPicActivity extends BaseActivity implements ProjectPicParentAdapter.ProjectPictureListListener {

	/**
	 * Replaced in initAdapter by the bean's organisation list; the group click listener reads it
	 * by group position, matching the adapter's groups.
	 */
	ArrayList<PartPictureBean> partArray = new ArrayList<PartPictureBean>();
	private ImageView back;
	private CabinetsHttp http;
	
	public static void startProjectPicActivity(Context context, PartPictureBean bean){
		Intent intent = new Intent(context, ProjectPicActivity.class);
		intent.putExtra("partpicbean", bean);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cabinets_project_pic_activity);
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProjectPicActivity.this.finish();
			}
		});
		getData();
	}
	
	/**
	 * 读取传入的数据并初始化列表
	 */
	public void getData(){
		PartPictureBean bean = (PartPictureBean)this.getIntent().getSerializableExtra("partpicbean");
		initAdapter(bean);
	}

	private void initAdapter(PartPictureBean bean) {
		ExpandableListView expand_project_pic = (ExpandableListView)findViewById(R.id.expand_project_pic);
		partArray = bean.getOrgList();
		ProjectPicParentAdapter adapter = new ProjectPicParentAdapter(this, partArray);
		expand_project_pic.setAdapter(adapter);
		expand_project_pic.setGroupIndicator(null);
		// Only the first group is opened at start, and only when there is one, since expandGroup
		// needs a valid index.
		if(adapter.getGroupCount()>0)
			expand_project_pic.expandGroup(0);
		// 给expandablelistview添加组点击事件的监听
		expand_project_pic.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				PartPictureBean bean = partArray.get(groupPosition);
				// 判段该组以下的二级数据是否存在，不存在则提示
				if(bean.getProjectPicTypeList()==null||bean.getProjectPicTypeList().size()==0){
					ToastManager.showShort(ProjectPicActivity.this, "暂无照片分类");
				}
				// Returning false lets the list expand or collapse the group as usual even after
				// the no-category toast.
				return false;
			}
		});
		adapter.setOnProjectPictureClickListener(this);
	}

	/**
	 * Looks up the tapped entry by position in the list the adapter supplies and passes its id and
	 * name, with the ids received, to ViewPictureListActivity.
	 */
	@Override
	public void ProjectPictureListClick(int position, String orgId, String typeId,
			int isProgress, ArrayList<PartPictureBean> orgItemArray) {
		String orgItemId = orgItemArray.get(position).getId();
		String name = orgItemArray.get(position).getName();
		ViewPictureListActivity.startViewPictureActivity(this, orgId, typeId, orgItemId, isProgress,name);
	}
	
}
