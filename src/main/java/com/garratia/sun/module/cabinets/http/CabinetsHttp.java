/*
 * Fetches cabinet data from the server (companies, projects, participating units, archived and
 * unarchived folders, site and daily pictures) and hands each parsed result to the Handler given
 * at construction. Each request method records its id in currentRequest, puts its parameters into
 * an ordered map and posts them through the shared HttpThreadFactory with this object as observer.
 * The reply comes back to handleEvent, which switches on the id, turns the JSON into beans or
 * lists and sends a Message whose what is that same id. Archive folders take two calls:
 * getArchiveDirList stores its arguments and asks for upload powers, and the powers reply sets
 * isHaveUploadPre and then posts the folder request itself. Callers therefore read isHaveUploadPre
 * only after the folder message arrives, and cancel reaches only the most recent request.
 */
package com.garratia.sun.module.cabinets.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.mytools.Agreement;
import com.garratia.sun.module.cabinets.bean.ArchiveBean;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.cabinets.bean.PartBean;
import com.garratia.sun.module.cabinets.bean.PartPictureBean;
import com.garratia.sun.module.cabinets.bean.ProcessFoldBean;
import com.garratia.sun.module.cabinets.bean.SearchPicListBean;
import com.garratia.util.JSONUtil;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;

public class CabinetsHttp implements HttpObserve {

	// 获取当前用户所在的企业
	public static final int GET_USER_COMPANY_LIST = 20150624;
	// 获取参建单位列表
	public static final int GET_PARTICIPATION_PROCESS_LIST = 20150627;
	// 获取参建单位列表
	public static final int GET_PARTICIPATION_ARCHIVE_LIST = 20150635;
	// 获取当前用户的参加的项目名称
	public static final int GET_USER_PROJECT_LIST = 20150625;
	// 获取当前项目的归档的文件夹列表
	public static final int GET_ARCHIVE_DIR_LIST = 20150626;
	// 改变参建单位重新获取归档文件夹
	public static final int GET_CHANGE_PART_ARCHIVE_DIR_LIST = 20150637;
	// 查询项目
	public static final int GET_SEARCH_PROJECT = 20150628;
	// 查询归档的文件夹
	public static final int GET_SEARCH_ARCHIVE_DIR_LIST = 20150629;
	// 获取未归档的文件夹列表
	public static final int GET_PROCESS_FOLD_LIST = 20150630;
	// 查询未归档的文件夹列表
	public static final int GET_SEARCH_PROCESS_FOLD = 20150631;
	// 获取参建单位图片信息
	public static final int GET_PART_PICTURE_LIST = 20150632;
	// 获取现场图片列表
	public static final int GET_QUERY_PICTURE_LIST = 20150633;
	// 查询现场图片
	public static final int GET_SEARCH_PICTURE_LIST = 20150634;
	// 获取工程日志图片列表
	public static final int GET_WORKLOG_PICTURE_LIST = 20150636;
	// 查询日常管理中的图片
	public static final int GET_SEARCH_DAILY_PICTURE_LIST = 20150638;
	// 文件夹的上传权限
	public static final int GET_FILE_POWERS = 20150639;

	/**
	 * Obtained once from HttpThreadFactory.getInstance in the constructor, and used for every
	 * post, get and cancel.
	 */
	private HttpThreadFactory httpFactory;
	private Context con;
	private Handler mHandler;
	/**
	 * Holds the id of the latest request started, or -1 before the first. Because it is a single
	 * field, overlapping requests overwrite it, and cancel then reaches only the newest one. The
	 * GET_FILE_POWERS reply also rewrites it before its chained post.
	 */
	private int currentRequest=-1;
	
	/**
	 * Stays false until a powers reply arrives with a readable powers flag. If a reply cannot be
	 * read, the previous value is kept.
	 */
	private boolean isHaveUploadPre;
	/**
	 * These hold the arguments of the last getArchiveDirList call until the powers reply uses
	 * them. A second call before that reply replaces them, so the chained folder request always
	 * uses the newest values.
	 */
	private String orgId,fromOrgId,parentDirId;
	
	/**
	 * Only decides which id the chained folder request is posted under. The request parameters are
	 * the same either way.
	 */
	private boolean isChangePart;

	/**
	 * mHandler receives every parsed result. con supplies the account name and the factory
	 * instance.
	 */
	public CabinetsHttp(Context con, Handler mHandler) {
		this.con = con;
		this.mHandler = mHandler;
		this.httpFactory = HttpThreadFactory.getInstance(this.con);
	}
	// 获取当前用户所在的企业
	public void getUserCompanyList() {
		// currentRequest is set before posting so that cancel targets this call. The account name
		// comes from Agreement.getaccount.
		this.currentRequest = GET_USER_COMPANY_LIST;
		// A LinkedHashMap keeps insertion order, so Tool.getPost_url receives the parameters in
		// the order they are put.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userName", Agreement.getaccount(con));
		httpFactory.doPost("http://server.example/SunInterface/ty/getMyEnts.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	// 获取当前用户的参加的项目名称
	public void getUserProject(String projectId) {
		this.currentRequest = GET_USER_PROJECT_LIST;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userName", Agreement.getaccount(con));
		// The argument is sent under the key entId, not projectId.
		params.put("entId", projectId);
		httpFactory.doPost("http://server.example/SunInterface/orgform/queryOrgListByEntId.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	// 获取当前项目的归档的文件夹列表，先查询上传权限
	public void getArchiveDirList(String orgId, String fromOrgId,String parentDirId,boolean isChangePart) {
		// The arguments are stored rather than sent here, because the folder request is only
		// posted from handleEvent once the powers reply arrives.
		this.orgId = orgId;
		this.fromOrgId = fromOrgId;
		this.parentDirId = parentDirId;
		this.isChangePart = isChangePart;
		this.currentRequest = GET_FILE_POWERS;

		// This first step is a GET with the query built by String.format. The user name comes from
		// SPAgreement's membership number, whereas the other requests take it from Agreement.
		String url = String.format("http://server.example/SunInterface/orgform/getFilePowers.do?userName=%s&orgId=%s",
				SPAgreement.getInstance(con).getMembershipNum(), orgId);
		httpFactory.doGet(url,this, this.currentRequest);
	}
	// 获取参建单位列表
	public void getPartProcessList(String projectID) {
		// Same endpoint and parameters as getPartArchiveList. The only difference is the id, which
		// sets the what of the reply message.
		this.currentRequest = GET_PARTICIPATION_PROCESS_LIST;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("projectID", projectID);
		httpFactory.doPost("http://server.example/SunInterface/orgform/queryPartList.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	// 获取参建单位列表
	public void getPartArchiveList(String projectID) {
		this.currentRequest = GET_PARTICIPATION_ARCHIVE_LIST;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("projectID", projectID);
		httpFactory.doPost("http://server.example/SunInterface/orgform/queryPartList.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	// 查询项目
	public void getSearchProject(String entId,String projectName) {
		// The reply keeps only orgId, projectId and projectName for each entry, fewer fields than
		// the GET_USER_PROJECT_LIST reply.
		this.currentRequest = GET_SEARCH_PROJECT;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userName", Agreement.getaccount(con));
		params.put("entId", entId);
		params.put("projectName", projectName);
		httpFactory.doPost("http://server.example/SunInterface/orgform/queryProject.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	// 查询归档的文件夹
	public void getSearchArchiveFoldList(String orgId,String fileName) {
		// The reply is parsed into a plain list of ProcessFoldBean, not into an ArchiveBean as the
		// folder listing is.
		this.currentRequest = GET_SEARCH_ARCHIVE_DIR_LIST;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("orgId", orgId);
		params.put("fileName", fileName);
		httpFactory.doPost("http://server.example/SunInterface/orgform/queryArchiveFileList.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	// 获取未归档的文件夹列表
	public void getProcessFoldList(String orgId,String fromOrgId) {
		this.currentRequest = GET_PROCESS_FOLD_LIST;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("orgId", orgId);
		// When fromOrgId is null it is left out of the body, so the server receives orgId alone.
		if(fromOrgId!=null){
			params.put("fromOrgId", fromOrgId);	
		}
		httpFactory.doPost("http://server.example/SunInterface/orgform/queryUnArchiveFileList.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	// 获取参建单位图片信息
	public void getPartPictrueInfo(String projectId, String orgId) {
		// The reply is parsed as a three-level tree: units, their picture types, and each type's
		// items.
		this.currentRequest = GET_PART_PICTURE_LIST;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("projectId", projectId);
		params.put("orgId", orgId);
		httpFactory.doPost("http://server.example/SunInterface/orgform/queryOrgPhotosList.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	
	// 获取现场图片列表
	public void getQueryPictrueList(String orgId,String typeId,String itemId,String pageIndex) {
		this.currentRequest = GET_QUERY_PICTURE_LIST;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("orgId", orgId);
		params.put("typeId", typeId);
		// itemId is optional and is omitted from the body when null.
		if(itemId!=null){
			params.put("itemId", itemId);
		}
		params.put("pageIndex", pageIndex);
		// Unlike the other requests, the user name here is read from the static Agreement.account
		// field instead of Agreement.getaccount(con).
		params.put("userName", Agreement.account);
		httpFactory.doPost("http://server.example/SunInterface/orgform/queryProjectPhotoList.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	
	/**
	 * Cancels only the id stored in currentRequest. After getArchiveDirList, that is
	 * GET_FILE_POWERS until the powers reply arrives, and the chained folder id after that.
	 */
	public void cancel(){
		if(httpFactory != null){
			httpFactory.cancelHttp(this, this.currentRequest);
		}
	}
	
	// 现场图片查询
	public void getSearchPictrueList(String orgId,String fileName,String typeId) {
		// The reply reaches the Handler as a bare ArrayList. GET_QUERY_PICTURE_LIST instead wraps
		// its list in a SearchPicListBean, so receivers must cast each id differently.
		this.currentRequest = GET_SEARCH_PICTURE_LIST;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("orgId", orgId);
		params.put("fileName", fileName);
		params.put("typeId", typeId);
		httpFactory.doPost("http://server.example/SunInterface/orgform/searchProjectPhotoList.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	// 查询日常管理中的图片
		public void getSearchDailyPictureList(String orgId,String fileName) {
			// Like the site picture search, this reply is sent as a bare ArrayList of
			// SearchPicListBean.
			this.currentRequest = GET_SEARCH_DAILY_PICTURE_LIST;
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("orgId", orgId);
			params.put("fileName", fileName);
			httpFactory.doPost("http://server.example/SunInterface/orgform/seachDailyRecordList.do?", Tool.getPost_url(params),
					this, this.currentRequest);
		}
	// 查询未归档的文件夹
	public void getSearchProcessingFoldList(String orgId,String fileName) {
		// The reply is wrapped in a ProcessFoldBean, in the same shape as getProcessFoldList's
		// reply.
		this.currentRequest = GET_SEARCH_PROCESS_FOLD;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("orgId", orgId);
		params.put("fileName", fileName);
		httpFactory.doPost("http://server.example/SunInterface/orgform/seachUnArchiveFile.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	/**
	 * Pages through work log pictures. A failed page is reported the same way as for
	 * getQueryPictrueList, and a successful reply is wrapped in a SearchPicListBean.
	 */
	public void getWorkLogPictureList(String orgId,String pageIndex){
		this.currentRequest = GET_WORKLOG_PICTURE_LIST;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("orgId", orgId);
		params.put("pageIndex", pageIndex);
		httpFactory.doPost("http://server.example/SunInterface/orgform/queryDailyRecordList.do?", Tool.getPost_url(params),
				this, this.currentRequest);
	}
	
	/**
	 * Meant to be read once the archive folder message arrives. The powers reply sets the flag
	 * before it posts the folder request, so the value belongs to that folder list.
	 */
	public boolean isHaveUploadPre() {
		return isHaveUploadPre;
	}
	
	/**
	 * Status 0 is treated as success. For any other status no message is sent, except for the two
	 * paged picture ids handled first and for GET_FILE_POWERS, whose case does not check status.
	 */
	@Override
	public void handleEvent(String result, int status, int requestId) {
		// A failed picture page is posted as a null result, so the screens can ask for it again.
		if (status != 0 && (requestId == GET_QUERY_PICTURE_LIST || requestId == GET_WORKLOG_PICTURE_LIST)) {
			mHandler.sendEmptyMessage(requestId);
			return;
		}
		switch (requestId) {
			// 获取当前用户所在的企业
			case GET_USER_COMPANY_LIST:
				// The message is built only on success. A parse failure still sends a message,
				// with whatever companyArray holds at that point.
				if (status == 0) {
					ArrayList<MutilCompanyBean> companyArray = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A code other than 200 falls into the empty branch, so companyArray stays
						// null and null is still sent below. Receivers must treat a null obj as no
						// data; the same pattern repeats in the cases that follow.
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
							JSONArray partArray = jsonObject.getJSONArray("list");
							// The list is created before the loop, and getString throws when a key
							// is missing, so a broken entry stops parsing but keeps earlier
							// entries. For example, with three companies where the second lacks
							// entName, a list of one is sent.
							companyArray = new ArrayList<MutilCompanyBean>();
							for (int i = 0; i < partArray.length(); i++) {
								MutilCompanyBean mutilCompanyBean = new MutilCompanyBean();
								JSONObject arrayObject = partArray.getJSONObject(i);
								String entId = arrayObject.getString("entId");
								mutilCompanyBean.setCompanyId(entId);
								String entName = arrayObject.getString("entName");
								mutilCompanyBean.setCompanyName(entName);
								companyArray.add(mutilCompanyBean);
							}
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent after the try, whether parsing succeeded or not, so every successful
					// status produces exactly one message for this id.
					Message msg = new Message();
					msg.obj = companyArray;
					msg.what = GET_USER_COMPANY_LIST;
					mHandler.sendMessage(msg);
				}
				break;
			// 获取当前用户的参加的项目名称
			case GET_USER_PROJECT_LIST:
				if (status == 0) {
					ArrayList<MutilCompanyBean> companyArray = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
							JSONArray partArray = jsonObject.getJSONArray("list");
							companyArray = new ArrayList<MutilCompanyBean>();
							for (int i = 0; i < partArray.length(); i++) {
								MutilCompanyBean mutilCompanyBean = new MutilCompanyBean();
								JSONObject arrayObject = partArray.getJSONObject(i);
								String orgId = arrayObject.getString("orgId");
								mutilCompanyBean.setOrgId(orgId);
								String projectId = arrayObject.getString("projectId");
								mutilCompanyBean.setProjectId(projectId);
								String projectName = arrayObject.getString("projectName");
								mutilCompanyBean.setProjectName(projectName);
								String projectTypeName = arrayObject.getString("projectTypeName");
								mutilCompanyBean.setProjectTypeName(projectTypeName);
								String projectAddress = arrayObject.getString("projectAddress");
								mutilCompanyBean.setProjectAddress(projectAddress);
								String projectTypeId = arrayObject.getString("projectTypeId");
								mutilCompanyBean.setProjectTypeId(projectTypeId);
								// fileRole and picRole are read with getBoolean, which throws when
								// the key is absent or not a boolean. Like a missing string, that
								// ends the loop and keeps only the earlier projects.
								Boolean fileRole = arrayObject.getBoolean("fileRole");
								mutilCompanyBean.setFileRole(fileRole);
								Boolean picRole = arrayObject.getBoolean("picRole");
								mutilCompanyBean.setPicRole(picRole);
								companyArray.add(mutilCompanyBean);
							}
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = companyArray;
					msg.what = GET_USER_PROJECT_LIST;
					mHandler.sendMessage(msg);
				}
				break;
			// 获取归档文件夹列表
			case GET_ARCHIVE_DIR_LIST:
				if (status == 0) {
					// commonArchiveList returns null for a reply that is not JSON or whose code is
					// not 200. The bean is passed on as it is.
					ArchiveBean archiveBean = commonArchiveList(result);
					Message msg = new Message();
					msg.obj = archiveBean;
					msg.what = GET_ARCHIVE_DIR_LIST;
					mHandler.sendMessage(msg);
				}
				break;
			// 改变参建单位获取归档文件夹列表
			case GET_CHANGE_PART_ARCHIVE_DIR_LIST:
				if (status == 0) {
					// Parsed exactly like GET_ARCHIVE_DIR_LIST. Only the what differs, so the
					// screen can tell a reload after a unit change from the first load.
					ArchiveBean archivePartBean = commonArchiveList(result);
					Message msg = new Message();
					msg.obj = archivePartBean;
					msg.what = GET_CHANGE_PART_ARCHIVE_DIR_LIST;
					mHandler.sendMessage(msg);
				}
				break;
				// 获取参建单位列表
			case GET_PARTICIPATION_PROCESS_LIST:
				if (status == 0) {
					// commonPartList does the parsing, so this case and
					// GET_PARTICIPATION_ARCHIVE_LIST always produce the same bean shape.
					PartBean partProcess = commonPartList(result);
					Message msg = new Message();
					msg.obj = partProcess;
					msg.what = GET_PARTICIPATION_PROCESS_LIST;
					mHandler.sendMessage(msg);
				}
				break;
				// 查询项目
			case GET_SEARCH_PROJECT:
				if (status == 0) {
					// Sends a bare list, or null. A missing key in an entry keeps the earlier
					// entries, as in GET_USER_COMPANY_LIST.
					ArrayList<MutilCompanyBean> companyArray = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty("list")) {
							JSONArray partArray = jsonObject.getJSONArray("list");
							companyArray = new ArrayList<MutilCompanyBean>();
							for (int i = 0; i < partArray.length(); i++) {
								MutilCompanyBean mutilCompanyBean = new MutilCompanyBean();
								JSONObject partObject = partArray.getJSONObject(i);
								String orgId = partObject.getString("orgId");
								mutilCompanyBean.setOrgId(orgId);
								String projectId = partObject.getString("projectId");
								mutilCompanyBean.setProjectId(projectId);
								String projectName = partObject.getString("projectName");
								mutilCompanyBean.setProjectName(projectName);
								companyArray.add(mutilCompanyBean);
							}
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = companyArray;
					msg.what = GET_SEARCH_PROJECT;
					mHandler.sendMessage(msg);
				}
				break;
				// 查询归档文件夹
			case GET_SEARCH_ARCHIVE_DIR_LIST:
				if (status == 0) {
					// Each entry becomes a ProcessFoldBean whose date is kept as a string.
					// commonArchiveList instead reads form dates as long.
					ArrayList<ProcessFoldBean> processList = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty("list")) {
							JSONArray processArray = jsonObject
									.getJSONArray("list");
							processList = new ArrayList<ProcessFoldBean>();
							for (int i = 0; i < processArray.length(); i++) {
								ProcessFoldBean processBean = new ProcessFoldBean();
								JSONObject partObject = processArray
										.getJSONObject(i);
								String id = partObject.getString("id");
								processBean.setId(id);
								String name = partObject.getString("name");
								processBean.setName(name);
								String type = partObject.getString("type");
								processBean.setType(type);
								String url = partObject.getString("url");
								processBean.setUrl(url);
								String date = partObject.getString("date");
								processBean.setDate(date);
								processList.add(processBean);
							}
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = processList;
					msg.what = GET_SEARCH_ARCHIVE_DIR_LIST;
					mHandler.sendMessage(msg);
				}
				break;
			// 获取工程文件夹
			case GET_PROCESS_FOLD_LIST:
				if (status == 0) {
					ProcessFoldBean arrayBean = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty("list")) {
							JSONArray processArray = jsonObject
									.getJSONArray("list");
							// The wrapper exists before the loop, but setArray runs only after it.
							// An entry missing one of the five keys therefore leaves a non-null
							// arrayBean that has no array set.
							arrayBean = new ProcessFoldBean();
							ArrayList<ProcessFoldBean> processList = new ArrayList<ProcessFoldBean>();
							for (int i = 0; i < processArray.length(); i++) {
								ProcessFoldBean processBean = new ProcessFoldBean();
								JSONObject partObject = processArray
										.getJSONObject(i);
								String id = partObject.getString("id");
								processBean.setId(id);
								String name = partObject.getString("name");
								processBean.setName(name);
								String type = partObject.getString("type");
								processBean.setType(type);
								String url = partObject.getString("url");
								processBean.setUrl(url);
								String date = partObject.getString("date");
								processBean.setDate(date);
								processList.add(processBean);
							}
							arrayBean.setArray(processList);
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = arrayBean;
					msg.what = GET_PROCESS_FOLD_LIST;
					mHandler.sendMessage(msg);
				}
				break;
			// 查询未归档的文件夹
			case GET_SEARCH_PROCESS_FOLD:
				if (status == 0) {
					// Same shape and rules as GET_PROCESS_FOLD_LIST. Only the what of the message
					// differs.
					ProcessFoldBean arrayBean2 = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty("list")) {
							JSONArray processArray = jsonObject
									.getJSONArray("list");
							arrayBean2 = new ProcessFoldBean();
							ArrayList<ProcessFoldBean> processList = new ArrayList<ProcessFoldBean>();
							for (int i = 0; i < processArray.length(); i++) {
								ProcessFoldBean processBean = new ProcessFoldBean();
								JSONObject partObject = processArray
										.getJSONObject(i);
								String id = partObject.getString("id");
								processBean.setId(id);
								String name = partObject.getString("name");
								processBean.setName(name);
								String type = partObject.getString("type");
								processBean.setType(type);
								String url = partObject.getString("url");
								processBean.setUrl(url);
								String date = partObject.getString("date");
								processBean.setDate(date);
								processList.add(processBean);
							}
							arrayBean2.setArray(processList);
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = arrayBean2;
					msg.what = GET_SEARCH_PROCESS_FOLD;
					mHandler.sendMessage(msg);
				}
				break;
			// 获取参建单位图片列表
			case GET_PART_PICTURE_LIST:
				if (status == 0) {
					// The nested try blocks decide how much survives a bad entry. A unit missing
					// one of its five fields ends the whole unit loop, while problems further down
					// lose only part of that unit.
					PartPictureBean partPictureBean = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty("list")) {
							JSONArray partArray = jsonObject
									.getJSONArray("list");
							partPictureBean = new PartPictureBean();
							ArrayList<PartPictureBean> orgArray = new ArrayList<PartPictureBean>();
							for (int i = 0; i < partArray.length(); i++) {
								JSONObject partObject = partArray
										.getJSONObject(i);
								PartPictureBean orgBean = new PartPictureBean();
								String orgId = partObject.getString("orgId");
								orgBean.setOrgId(orgId);
								String orgName = partObject
										.getString("orgName");
								orgBean.setOrgName(orgName);
								String orgTypeId = partObject
										.getString("orgTypeId");
								orgBean.setOrgTypeId(orgTypeId);
								String orgTypeName = partObject
										.getString("orgTypeName");
								orgBean.setOrgTypeName(orgTypeName);
								String entLogo = partObject
										.getString("entLogo");
								orgBean.setEntLogo(entLogo);

								// A missing or non-array projectPicTypeList throws here and lands
								// in the matching catch. The unit is still added, just without a
								// type list.
								try {
									JSONArray partArray2 = partObject
											.getJSONArray("projectPicTypeList");
									ArrayList<PartPictureBean> projectPicArray = new ArrayList<PartPictureBean>();
									// 某个图片类型解析失败时，保留已解析的类型
									try {
										for (int j = 0; j < partArray2.length(); j++) {
											JSONObject partObject2 = partArray2
													.getJSONObject(j);
											PartPictureBean projectPicBean = new PartPictureBean();
											String typeId = partObject2
													.getString("typeId");
											projectPicBean.setTypeId(typeId);
											String typeName = partObject2
													.getString("typeName");
											projectPicBean.setTypeName(typeName);
											// picNum is optional. When it is missing, the type
											// keeps the bean's default count and parsing carries
											// on.
											try {
												int picNum = partObject2
														.getInt("picNum");
												projectPicBean.setPicNum(picNum);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Unlike picNum, isProgress is required. If it is
											// missing, the inner loop stops, this type and all
											// later ones are dropped, and the types read so far
											// are kept.
											int isProgress = partObject2
													.getInt("isProgress");
											projectPicBean.setIsProgress(isProgress);
											// Every type starts collapsed.
											projectPicBean.setExpand(false);

											try {
												// When the helper returns null, the type keeps no
												// item list at all instead of an empty one.
												JSONArray orgItemArray = JSONUtils.getJsonArray(partObject2, "orgItemList");
												if (orgItemArray != null) {
													ArrayList<PartPictureBean> orgItemListArray = new ArrayList<PartPictureBean>();
													for (int k = 0; k < orgItemArray.length(); k++) {
														JSONObject jsonObject2 = orgItemArray.getJSONObject(k);
														PartPictureBean itemBean = new PartPictureBean();
														String id = jsonObject2.getString("id");
														itemBean.setId(id);
														String name = jsonObject2.getString("name");
														itemBean.setName(name);

														// itemNum is optional. An item without it is still
														// added with its id and name.
														try {
															String itemNum = jsonObject2.getString("itemNum");
															itemBean.setItemNum(itemNum);
														} catch (Exception e) {
															e.printStackTrace();
														} 
														orgItemListArray.add(itemBean);
													}
													projectPicBean.setOrgItemList(orgItemListArray);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											projectPicArray.add(projectPicBean);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									orgBean.setProjectPicTypeList(projectPicArray);
								} catch (Exception e) {
									e.printStackTrace();
								}
								orgArray.add(orgBean);
							}
							// Reached only if every unit's base fields were read. A unit missing,
							// say, orgName ends in the outer catch, and partPictureBean is sent
							// without an org list.
							partPictureBean.setOrgList(orgArray);
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = partPictureBean;
					msg.what = GET_PART_PICTURE_LIST;
					mHandler.sendMessage(msg);
				}
				break;
			// 获取现场图片
			case GET_QUERY_PICTURE_LIST:
				if (status == 0) {
					// All eight picture fields are required. A missing one ends the loop, and
					// because setSearchPicArray runs after it, a non-null wrapper is sent with no
					// array set.
					SearchPicListBean searchPicListBean = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty("list")) {
							searchPicListBean = new SearchPicListBean();
							JSONArray partArray = jsonObject
									.getJSONArray("list");
							ArrayList<SearchPicListBean> searchPicArray = new ArrayList<SearchPicListBean>();
							for (int i = 0; i < partArray.length(); i++) {
								SearchPicListBean searchPicBean = new SearchPicListBean();
								JSONObject partObject = partArray
										.getJSONObject(i);
								String picName = partObject
										.getString("picName");
								searchPicBean.setPicName(picName);
								String picBreUrl = partObject
										.getString("picBreUrl");
								searchPicBean.setPicBreUrl(picBreUrl);
								String picDate = partObject
										.getString("picDate");
								searchPicBean.setPicDate(picDate);
								String picDesc = partObject
										.getString("picDesc");
								searchPicBean.setPicDesc(picDesc);
								String upDateUser = partObject
										.getString("upDateUser");
								searchPicBean.setUpDateUser(upDateUser);
								String picUrl = partObject.getString("picUrl");
								searchPicBean.setPicUrl(picUrl);
								String picAddress = partObject
										.getString("picAddress");
								searchPicBean.setPicAddress(picAddress);
								String photoDate = partObject
										.getString("photoDate");
								searchPicBean.setPhotoDate(photoDate);
								searchPicArray.add(searchPicBean);
							}
							searchPicListBean.setSearchPicArray(searchPicArray);
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = searchPicListBean;
					msg.what = GET_QUERY_PICTURE_LIST;
					mHandler.sendMessage(msg);
				}
				break;
			// 查询图片
			case GET_SEARCH_PICTURE_LIST:
				if (status == 0) {
					// The same eight fields as the site picture list, but the result is sent as a
					// bare list. A broken entry keeps the pictures parsed before it.
					ArrayList<SearchPicListBean> searchPicArray = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty("list")) {
							JSONArray partArray = jsonObject
									.getJSONArray("list");
							searchPicArray = new ArrayList<>();
							for (int i = 0; i < partArray.length(); i++) {
								SearchPicListBean searchPicBean = new SearchPicListBean();
								JSONObject partObject = partArray
										.getJSONObject(i);
								String picName = partObject
										.getString("picName");
								searchPicBean.setPicName(picName);
								String picBreUrl = partObject
										.getString("picBreUrl");
								searchPicBean.setPicBreUrl(picBreUrl);
								String picDate = partObject
										.getString("picDate");
								searchPicBean.setPicDate(picDate);
								String picDesc = partObject
										.getString("picDesc");
								searchPicBean.setPicDesc(picDesc);
								String upDateUser = partObject
										.getString("upDateUser");
								searchPicBean.setUpDateUser(upDateUser);
								String picUrl = partObject.getString("picUrl");
								searchPicBean.setPicUrl(picUrl);
								String picAddress = partObject
										.getString("picAddress");
								searchPicBean.setPicAddress(picAddress);
								String photoDate = partObject
										.getString("photoDate");
								searchPicBean.setPhotoDate(photoDate);
								searchPicArray.add(searchPicBean);
							}
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = searchPicArray;
					msg.what = GET_SEARCH_PICTURE_LIST;
					mHandler.sendMessage(msg);
				}
				break;
			// 获取参建单位列表
			case GET_PARTICIPATION_ARCHIVE_LIST:
				if (status == 0) {
					// Same parsing as GET_PARTICIPATION_PROCESS_LIST, through commonPartList.
					PartBean partArchive = commonPartList(result);
					Message msg = new Message();
					msg.obj = partArchive;
					msg.what = GET_PARTICIPATION_ARCHIVE_LIST;
					mHandler.sendMessage(msg);
				}
				break;
			// 获取工程日志图片列表
			case GET_WORKLOG_PICTURE_LIST:
				if (status == 0) {
					// Same parsing as GET_QUERY_PICTURE_LIST, including the non-null wrapper with
					// no array when an entry is broken.
					SearchPicListBean searchPicListBean = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty("list")) {
							searchPicListBean = new SearchPicListBean();
							JSONArray partArray = jsonObject
									.getJSONArray("list");
							ArrayList<SearchPicListBean> searchPicArray = new ArrayList<SearchPicListBean>();
							for (int i = 0; i < partArray.length(); i++) {
								SearchPicListBean searchPicBean = new SearchPicListBean();
								JSONObject partObject = partArray
										.getJSONObject(i);
								String picName = partObject
										.getString("picName");
								searchPicBean.setPicName(picName);
								String picBreUrl = partObject
										.getString("picBreUrl");
								searchPicBean.setPicBreUrl(picBreUrl);
								String picDate = partObject
										.getString("picDate");
								searchPicBean.setPicDate(picDate);
								String picDesc = partObject
										.getString("picDesc");
								searchPicBean.setPicDesc(picDesc);
								String upDateUser = partObject
										.getString("upDateUser");
								searchPicBean.setUpDateUser(upDateUser);
								String picUrl = partObject.getString("picUrl");
								searchPicBean.setPicUrl(picUrl);
								String picAddress = partObject
										.getString("picAddress");
								searchPicBean.setPicAddress(picAddress);
								String photoDate = partObject
										.getString("photoDate");
								searchPicBean.setPhotoDate(photoDate);
								searchPicArray.add(searchPicBean);
							}
							searchPicListBean.setSearchPicArray(searchPicArray);
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = searchPicListBean;
					msg.what = GET_WORKLOG_PICTURE_LIST;
					mHandler.sendMessage(msg);
				}
				break;
				
			case GET_SEARCH_DAILY_PICTURE_LIST:
				if (status == 0) {
					// Sent as a bare list, like GET_SEARCH_PICTURE_LIST.
					ArrayList<SearchPicListBean> searchDailyPicArray = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") != 200) {} else {
						if (JSONUtil.isNotEmpty("list")) {
							JSONArray partArray = jsonObject
									.getJSONArray("list");
							searchDailyPicArray = new ArrayList<SearchPicListBean>();
							for (int i = 0; i < partArray.length(); i++) {
								SearchPicListBean searchPicBean = new SearchPicListBean();
								JSONObject partObject = partArray
										.getJSONObject(i);
								String picName = partObject
										.getString("picName");
								searchPicBean.setPicName(picName);
								String picBreUrl = partObject
										.getString("picBreUrl");
								searchPicBean.setPicBreUrl(picBreUrl);
								String picDate = partObject
										.getString("picDate");
								searchPicBean.setPicDate(picDate);
								String picDesc = partObject
										.getString("picDesc");
								searchPicBean.setPicDesc(picDesc);
								String upDateUser = partObject
										.getString("upDateUser");
								searchPicBean.setUpDateUser(upDateUser);
								String picUrl = partObject.getString("picUrl");
								searchPicBean.setPicUrl(picUrl);
								String picAddress = partObject
										.getString("picAddress");
								searchPicBean.setPicAddress(picAddress);
								String photoDate = partObject
										.getString("photoDate");
								searchPicBean.setPhotoDate(photoDate);
								searchDailyPicArray.add(searchPicBean);
							}
						}}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = searchDailyPicArray;
					msg.what = GET_SEARCH_DAILY_PICTURE_LIST;
					mHandler.sendMessage(msg);
				}
			break;
			// 获取权限后再请求归档文件夹列表
			case GET_FILE_POWERS:
				// This case runs whatever the status. The null check handles a reply that
				// JSONUtils.getJsonObject could not turn into an object; in that case the flag
				// keeps its old value.
				JSONObject object = JSONUtils.getJsonObject(result);
				if (object != null) {
					try {
						isHaveUploadPre = object.getBoolean("powers");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// The choice rests on the isChangePart value stored by the latest
				// getArchiveDirList call.
				if(isChangePart){
					currentRequest = GET_CHANGE_PART_ARCHIVE_DIR_LIST;
					
				}else{
					currentRequest = GET_ARCHIVE_DIR_LIST;
				}
				
				// Built from the fields saved by getArchiveDirList. fromOrgId and parentDirId are
				// left out when null, and orgId is put as stored.
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("orgId", orgId);
				if (fromOrgId != null) {
					params.put("fromOrgId", fromOrgId);
				}
				if (parentDirId != null) {
					params.put("parentDirId", parentDirId);
				}
				// Posts with CabinetsHttp.this as observer, so this reply returns to handleEvent
				// under the chosen id and is parsed by commonArchiveList.
				httpFactory.doPost("http://server.example/SunInterface/orgform/queryArchiveDirList.do?", Tool.getPost_url(params),
						CabinetsHttp.this, currentRequest);
			break;
		}
	}

	/**
	 * Returns null when the reply is not JSON, the code is not 200 or the list check fails. Each
	 * entry's orgId is stored through setFromOrgId. The wrapper is created before the loop and
	 * setPartArray runs after it, so an entry missing any of the four keys yields a non-null
	 * PartBean with no part array.
	 */
	public PartBean commonPartList(String result) {
		PartBean globalPartBean = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("code") == 200 && JSONUtil.isNotEmpty("list")) {
				globalPartBean = new PartBean();
				JSONArray partArray = jsonObject.getJSONArray("list");
				ArrayList<PartBean> partList = new ArrayList<PartBean>();
				for (int i = 0; i < partArray.length(); i++) {
					PartBean partBean = new PartBean();
					JSONObject partObject = partArray.getJSONObject(i);
					String orgId = partObject.getString("orgId");
					partBean.setFromOrgId(orgId);
					String companyName = partObject.getString("companyName");
					partBean.setCompanyName(companyName);
					String orgTypeId = partObject.getString("orgTypeId");
					partBean.setOrgTypeId(orgTypeId);
					String orgTypeName = partObject.getString("orgTypeName");
					partBean.setOrgTypeName(orgTypeName);
					partList.add(partBean);
				}
				globalPartBean.setPartArray(partList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return globalPartBean;
	}

	/**
	 * Any reply with code 200 yields a non-null bean, even if neither list is read. Both loops
	 * share one try and dirList runs first, so a broken folder entry skips both lists, while a
	 * broken form entry keeps the folders already set.
	 */
	public ArchiveBean commonArchiveList(String result) {
		ArchiveBean archiveBean = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("code") != 200) {} else {
			archiveBean = new ArchiveBean();
			if (JSONUtil.isNotEmpty("dirList")) {
				JSONArray jsondirList = jsonObject.getJSONArray("dirList");
				ArrayList<ArchiveBean> dirArray = new ArrayList<ArchiveBean>();
				for (int i = 0; i < jsondirList.length(); i++) {
					ArchiveBean dirBean = new ArchiveBean();
					JSONObject dirObject = jsondirList.getJSONObject(i);
					String dirId = dirObject.getString("dirId");
					dirBean.setDirId(dirId);
					String dirName = dirObject.getString("dirName");
					dirBean.setDirName(dirName);
					// fileNum is read as a string, so a numeric count from the server reaches the
					// bean as its text.
					String fileNum = dirObject.getString("fileNum");
					dirBean.setFileNum(fileNum);
					dirArray.add(dirBean);
				}
				archiveBean.setDirList(dirArray);
			}
			if (JSONUtil.isNotEmpty("formList")) {
				JSONArray jsonformList = jsonObject.getJSONArray("formList");
				ArrayList<ArchiveBean> formArray = new ArrayList<ArchiveBean>();
				for (int i = 0; i < jsonformList.length(); i++) {
					ArchiveBean formBean = new ArchiveBean();
					JSONObject formObject = jsonformList.getJSONObject(i);
					String id = formObject.getString("id");
					formBean.setId(id);
					String name = formObject.getString("name");
					formBean.setName(name);
					String type = formObject.getString("type");
					formBean.setType(type);
					String url = formObject.getString("url");
					formBean.setUrl(url);
					// getLong accepts a number, or text that parses as one. Any other date throws,
					// ends the form loop, and leaves the bean without a form list.
					long date = formObject.getLong("date");
					formBean.setDate(date);
					formArray.add(formBean);
				}
				archiveBean.setFormList(formArray);
			}}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return archiveBean;
	}
}
