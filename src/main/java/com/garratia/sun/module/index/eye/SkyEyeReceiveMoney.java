/*
 * Shows a project's payment summary and its list of received payments, read from the
 * SkyEyeGeneralBean passed as the "bean" extra. setMyAdapter chooses between a no-data message and
 * the summary. The amounts go into format strings through setTextData, and each map in the money
 * list becomes one row. Missing amounts arrive as the text "null", and the checks here compare
 * against that string rather than against a null reference.
 */
package com.garratia.sun.module.index.eye;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SkyEyeReceiveMoney extends BaseActivity{
	
	private TextView project_total_money_all;
	private TextView project_total_money_get;
	private TextView alreadey_get_percent;
	private TextView no_data;
	private ListView item_get_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_eye_payment_detail);
		setLeftTitle(getTitle());
		init();
		setMyAdapter();

	}
	private void init(){
		project_total_money_all =(TextView)findViewById(R.id.project_total_money_all);
		project_total_money_get =(TextView)findViewById(R.id.project_total_money_get);
		alreadey_get_percent=(TextView)findViewById(R.id.alreadey_get_percent);
		no_data =(TextView)findViewById(R.id.no_data);
		item_get_money =(ListView)findViewById(R.id.item_get_money);
	}
	private void setMyAdapter(){
		SkyEyeGeneralBean business = (SkyEyeGeneralBean)getIntent().getSerializableExtra("bean");
		if(business!=null){
			// The no-data text shows, and the summary and list are hidden, only when all three
			// values are "null". If any one has a value, the summary is shown, and a missing
			// amount prints as 0 in its line.
			if(business.getMoneyTotalAmt().equals("null") && business.getMoneyTotalReceptedAmt().equals("null") && business.getMoneyTotalReceptedPercent().equals("null")){
				no_data.setVisibility(View.VISIBLE);
				project_total_money_all.setVisibility(View.GONE);
				project_total_money_get.setVisibility(View.GONE);
				alreadey_get_percent.setVisibility(View.GONE);
				item_get_money.setVisibility(View.GONE);
			}else{
				String totalMoney="项目总额:%s万,共";
				// For example, a total of "120" gives "项目总额:120万,共".
				setTextData(totalMoney, project_total_money_all, business.getMoneyTotalAmt());
				String alreadyReceive="已收%s万";
				setTextData(alreadyReceive, project_total_money_get, business.getMoneyTotalReceptedAmt());
				alreadey_get_percent.setText(Utility.isEqualsNull(business.getMoneyTotalReceptedPercent()));
				ArrayList<HashMap<String, String>> array = business.getMoneyList();
				if(!array.isEmpty()&&array.size()>0){
					// The keys date, name and amt fill the date, item and amount views of each
					// row.
					@SuppressWarnings("deprecation")
					SimpleAdapter simpleAdapter = new SimpleAdapter(this,array,
							R.layout.sky_eye_payment_detail_list_layout,
							new String[]{"date","name","amt"},
							new int[]{R.id.get_money_date,
									R.id.get_money_item,
									R.id.get_money_num});
					item_get_money.setAdapter(simpleAdapter);
				}else{
					// The summary stays visible in this case. Only a short toast reports that the
					// project has no payment records.
					Toast.makeText(this, "该项目暂无收款记录", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Replaces %s with value, or with "0" when value is the string "null". For example, "已收%s万" with
	 * "null" gives "已收0万". value must not be null.
	 */
	private void setTextData(String formatText, TextView text, String value){
		String formatted="";
		if(!value.equals("null")){
			formatted=String.format(formatText, value);
		}else{
			formatted=String.format(formatText, "0");
		}
		text.setText(formatted);
	}
}
