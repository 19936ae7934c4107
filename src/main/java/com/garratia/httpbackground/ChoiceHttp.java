/*
 * Requests the user's project list and a page of project pictures through HttpThreadFactory,
 * passing this object as observer with a request code. handleEvent parses each JSON reply into
 * GroupBean, ItemBean, floderBean or ImageFile beans and posts them to the caller's Handler. The
 * project list message is sent after success and failure alike, with a null obj after failure. The
 * picture message is sent only after success, with its list in the message data.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.mytools.Agreement;
import com.garratia.sun.entity.OrgItemListBean;
import com.garratia.sun.module.index.takePicure.ImageFile;
import com.garratia.util.DeviceUtil;
import com.garratia.util.JSONUtil;
import com.garratia.util.MD5;
import com.garratia.util.SystemTool;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jsondata.choice.GroupBean;
import jsondata.choice.ItemBean;
import jsondata.choice.floderBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceHttp implements HttpObserve {
	/**
	 * Request codes, also used as Message.what for the posted result.
	 */
	public static final int PROJECTLIST = 1121;
	public static final int GET_PROJECT_PIC = 20150803;
	private static final String TAG = "ChoiceHttp";
	/**
	 * Fetched once in the constructor and shared by both requests.
	 */
	HttpThreadFactory httpFactory = null;
	Handler mHandler;
	Context con;

	public ChoiceHttp(Context con, Handler mHandler) {
		this.con = con;
		this.mHandler = mHandler;
		httpFactory = HttpThreadFactory.getInstance(con);
	}

	/**
	 * 获取项目列表
	 */

	public void getprojecthttp() {
		httpFactory.doGet(getItemData(Agreement.account), ChoiceHttp.this,
				PROJECTLIST);
	}

	/**
	 * 获取项目下图片
	 */
	public void getProjectPic(String orgId,String typeId ,
			String itemId, String pageNum) {
		// A LinkedHashMap keeps insertion order, so parameters reach Tool.getPost_url as userName,
		// ItemId, typeId, pageNum.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("userName", Agreement.getaccount(con));
		// Item and type ids are optional and left out when null or empty, while pageNum is always
		// added.
		if (itemId != null && !TextUtils.isEmpty(itemId)) {
			map.put("ItemId", itemId);
		}
		if (typeId != null && !TextUtils.isEmpty(typeId)) {
			map.put("typeId", typeId);
		}
		map.put("pageNum", pageNum);
		com.lidroid.xutils.http.RequestParams post_url = Tool.getPost_url(map);
		httpFactory.doPost("http://api.example/SunInterface/getProjectPic.do?", post_url,
				ChoiceHttp.this, GET_PROJECT_PIC);
	}

	// 拼接url(获取项目列表)
	public String getItemData(String username) {
		Map<String, String> maps = new HashMap<String, String>();
		String imeiInterior = SystemTool.getImei(con);
		String mVersionName = DeviceUtil.getMapVersion(con).get(
				"versionName");
		String re = "imei=" + imeiInterior + "&" + "username=" + username;
		String code = MD5.getMD5(re);
		maps.put("username", username);
		maps.put("code", code);
		maps.put("version", mVersionName);
		String Url = "http://api.example/SunInterface/getMyProjectList.do?imei=" + imeiInterior;
		String ItemData = Tool.getUrl(Url, maps);
		return ItemData;

	}

	// 处理Handler
	// -------------------------------
	@Override
	public void handleEvent(String content, int event, int requestCode) {
		Message msg = null;
		switch (requestCode) {
		case PROJECTLIST:
			msg = new Message();
			GroupBean list = null;
			// On failure list stays null. On success, a JSON error part way through leaves the
			// GroupBean with whatever was set before the error.
			if (event == 0) {// 网络请求成功
				list = new GroupBean();
				JSONObject jsonObject;
				try {
					content.indexOf("{\"code\"");
					jsonObject = new JSONObject(content);
					if (isNotEmpty(jsonObject.getString("list"))) {
						ArrayList<ItemBean> array = new ArrayList<ItemBean>();
						JSONArray jsonarray = jsonObject.getJSONArray("list");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jObject = jsonarray.optJSONObject(i);
							// A project with an empty flist becomes an ItemBean without folders;
							// otherwise each flist entry becomes a floderBean.
							if (!isNotEmpty(jObject.getString("flist"))) {
								ItemBean ibean = new ItemBean(
										jObject.getString("id"),
										jObject.getString("name"),
										jObject.getString("address"), false,
										null);
								array.add(ibean);
							} else {
								JSONArray array2 = jObject
										.getJSONArray("flist");
								List<floderBean> array3 = new ArrayList<floderBean>();
								for (int j = 0; j < array2.length(); j++) {
									JSONObject jsonobject = array2
											.getJSONObject(j);
									floderBean fBean = new floderBean();
									fBean.setId(jsonobject.getString("id"));
									fBean.setName(jsonobject.getString("name"));
									// isProgress and picNum are optional per folder; when absent,
									// isProgress stays 0 and no image count is set.
									int isProgress = 0;
									try {
										isProgress = jsonobject
												.getInt("isProgress");
										fBean.setIsProgress(isProgress);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									try {
										fBean.setImgNum(jsonobject
												.getInt("picNum"));
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									List<OrgItemListBean> oITlistBeans = new ArrayList<OrgItemListBean>();
									// orgItemList is read from the project object, so each folder
									// builds its own list from the same entries, filtered by that
									// folder's isProgress.
									if (jObject.optJSONArray("orgItemList") != null) {
										JSONArray orgItemlist = jObject
												.getJSONArray("orgItemList");
										for (int k = 0; k < orgItemlist
												.length(); k++) {
											JSONObject orobj = orgItemlist
													.getJSONObject(k);
											OrgItemListBean oitemList = new OrgItemListBean();
											// Empty-id entries are kept only when isProgress is 1
											// and are inserted at index 0; other entries are
											// appended in order. For ids a, empty, b this gives
											// empty, a, b with isProgress 1, and a, b otherwise.
											if (isProgress == 1
													&& orobj.getString("id")
															.equals("")) {
												oitemList.setId(orobj
														.getString("id"));
												oitemList.setName(orobj
														.getString("name"));
												oITlistBeans.add(0, oitemList);// 空id的项放在首位
											} else {
												if (!orobj.getString("id")
														.equals("")) {
													oitemList.setId(orobj
															.getString("id"));
													oitemList.setName(orobj
															.getString("name"));
													oITlistBeans
															.add(oitemList);
												}
											}
										}
										fBean.setOrgItemList(oITlistBeans);
									}
									array3.add(fBean);
								}
								ItemBean bean = new ItemBean(
										jObject.getString("id"),
										jObject.getString("name"),
										jObject.getString("address"), false,
										array3);
								array.add(bean);

							}

						}
						list.setList(array);
					} else
						list.setList(null);
					list.setCode(jsonObject.getInt("code"));
					list.setInfo(jsonObject.getString("info"));

				} catch (JSONException e) {
					Log.e(TAG, "e:" + e);
					e.printStackTrace();
				}
			}
			msg.what = PROJECTLIST;
			msg.obj = list;
			mHandler.sendMessage(msg);
			break;
		case GET_PROJECT_PIC:
			// imagelist stays null for a non-200 code or a missing list. A JSON error inside the
			// loop keeps the images parsed so far. photoTime and photoAddress are optional per
			// image.
			if (event == 0) {// 网络请求成功
				ArrayList<ImageFile> imagelist = null;
				JSONObject jsonObject;
				JSONArray jsonarray;
				try {
					jsonObject = new JSONObject(content);
					int info = jsonObject.getInt("code");
					if (info == 200 && jsonObject.optJSONArray("list") != null) {
						jsonarray = jsonObject.getJSONArray("list");
						imagelist = new ArrayList<ImageFile>();
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jobject = jsonarray.getJSONObject(i);
							ImageFile imagefile = new ImageFile();
							String id = jobject.getString("id");
							imagefile.setId(id);
							String name = jobject.getString("name");
							imagefile.setName(name);
							long lastmodify = jobject.getLong("picDate");
							imagefile.setLastmodify(lastmodify);
							String url = jobject.getString("picUrl");
							imagefile.setUrl(url);
							String urlLess=jobject.getString("picBreUrl");
							imagefile.setPicBreUrl(urlLess);
							try {
								String picTime = jobject
										.getString("photoTime");
								imagefile.setPhotoTime(picTime);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								String picAddress = jobject
										.getString("photoAddress");
								imagefile.setPhotoAddress(picAddress);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							imagelist.add(imagefile);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				Bundle b = new Bundle();
				// The list, possibly null, travels in the message Bundle under imagelist rather
				// than in obj.
				b.putSerializable("imagelist", imagelist);
				message.setData(b);
				message.what = GET_PROJECT_PIC;
				mHandler.sendMessage(message);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A list value read with getString comes back as text such as [], whose length is 2, so it
	 * counts as not empty.
	 */
	private boolean isNotEmpty(String jsonData) {
		return jsonData != null && jsonData.length() > 0;
	}

}
