/*
 * Shows a project's progress entries as a list, taken from the SkyEyeGeneralBean passed as the
 * "bean" extra. init finds the list and hides the title's more icon, then setListAdapter binds
 * each map in the bean's progress list to one row.
 */
package com.garratia.sun.module.index.eye;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SkyEyeProjectPropress extends BaseActivity{
	
	private ListView project_progress;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_eye_project_progress_or_news);
		setLeftTitle(getTitle());
		init();	
		setListAdapter();

	}
	private void init(){	
		project_progress =(ListView)findViewById(R.id.project_progress);
		findViewById(R.id.my_business_card_headLayout).findViewById(R.id.title_iv_more).setVisibility(View.INVISIBLE);
	}
	
	private void setListAdapter(){
		SkyEyeGeneralBean Commproject= (SkyEyeGeneralBean)getIntent().getSerializableExtra("bean");
		// With no bean, or with an empty progress list, no adapter is set and the list stays
		// empty.
		if(Commproject!=null){			
			ArrayList<HashMap<String, String>> array = Commproject.getProgressList();
			if(array.size()>0){
				// Keys and view ids pair by position: imgUrl, title, content, percent and date go
				// to the image, title, completion, percent and date views.
				@SuppressWarnings("deprecation")
				SimpleAdapter simpleAdapter = new SimpleAdapter(this,array,
						R.layout.sky_eye_project_progress_list_layout,
						new String[]{"imgUrl","title","content","percent","date"},
						new int[]{R.id.news_head_image_or_project_progress_image,
								R.id.news_title_or_project_progress_title,
								R.id.news_date_or_project_progress_complete,
								R.id.project_progress_percent,R.id.project_progress_date});
				project_progress.setAdapter(simpleAdapter);
			}
		}
	}
	
}
