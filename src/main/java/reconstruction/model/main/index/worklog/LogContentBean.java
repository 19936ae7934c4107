/*
 * Parses a JSON work-log reply into display rows, one LogContentBean per object in its "list"
 * array, then adds two footer rows. Each row's itemContent joins the row's "contentList" entries
 * after Html.fromHtml turns their markup into styled text, which is then flattened to a string.
 * The footer rows reuse values from the first parsed row, so callers get the item rows followed by
 * the two footers.
 */
package reconstruction.model.main.index.worklog;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.BaseBean;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;

public class LogContentBean extends BaseBean{

	public String weather;// 天气
	public String itemName;// item名称
	public String itemContent;// item里面的contentList转成html后拼接的字符串

	public String addUser;// 记录人
	public String supervisionEngineer;// 总监（或总监代表）
	
	public String getAddUser() {
		return addUser;
	}
	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}
	public String getSupervisionEngineer() {
		return supervisionEngineer;
	}
	public void setSupervisionEngineer(String supervisionEngineer) {
		this.supervisionEngineer = supervisionEngineer;
	}
	public String getItemContent() {
		return itemContent;
	}
	public void setItemContent(String itemContent) {
		this.itemContent = itemContent;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	
	
	public LogContentBean(String weather, String itemName,String addUser,String supervisionEngineer,String itemContent) {
		super();
		this.weather = weather;
		this.itemName = itemName;
		this.itemContent = itemContent;
		this.addUser=addUser;
		this.supervisionEngineer=supervisionEngineer;
	}

	/**
	 * Returns null when the text does not parse or has no "list" array. Returns an empty list when
	 * "list" holds no objects, because the footers are added only after at least one row exists.
	 */
	public static List<LogContentBean> getWorkLogBeansFromJSONResult(String jsonResult) throws JSONException {
		List<LogContentBean> logContentBeans = null;
		JSONObject jsonObject = JSONUtils.getJsonObject(jsonResult);
		if (jsonObject != null) {
			// ---------------------item数组--------------------
			JSONArray logItemArray = JSONUtils.getJsonArray(jsonObject, "list");// item数组
			if (logItemArray != null) {
				logContentBeans = new ArrayList<LogContentBean>();// 创建装载item的容器
				for (int i = 0; i< logItemArray.length(); i++) {// 遍历所有的item
					JSONObject object = logItemArray.optJSONObject(i);// 一个item
					if (object != null) {
						// getString throws JSONException if any of these four keys is missing,
						// which ends the whole parse rather than skipping that item.
						String itemName = object.getString("itemName");
						String weather = object.getString("weather");
						String addUser = object.getString("addUserName");
						String supervisionEngineer = object.getString("supervisionEngineer");
						StringBuilder contents = new StringBuilder();
						JSONArray contentArray = JSONUtils.getJsonArray(object, "contentList");
						if (contentArray != null && contentArray.length() != 0) {
							for (int j = 0; j < contentArray.length(); j++) {
								// Entries are joined with no separator, so entries "a" and "b"
								// give the content "ab".
								contents.append(Html.fromHtml(contentArray.optJSONObject(j).getString("content")));
							}
						}
						logContentBeans.add(new LogContentBean(weather, itemName,addUser,supervisionEngineer, contents.toString()));
						
					}
				}
				if(!ListUtils.isEmpty(logContentBeans)){
					
					//--------------------------两个尾部信息，取自第一个item
					LogContentBean contentBean=logContentBeans.get(0);
					// Each footer row has a fixed label as itemName and the first row's addUser or
					// supervisionEngineer as itemContent; its other fields stay null. For example,
					// three parsed items give a list of five elements.
					logContentBeans.add(new LogContentBean(null, "\u8bb0\u5f55\u4eba",null,null,contentBean.getAddUser()));
					logContentBeans.add(new LogContentBean(null, "\u603b\u76d1\uff08\u6216\u603b\u76d1\u4ee3\u8868\uff09",null,null,contentBean.getSupervisionEngineer()));
				}
				
				
			}
		}
		return logContentBeans;
	}

}
