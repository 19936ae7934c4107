/*
 * Parses an expert's score record from one JSON response into a single bean. The bean holds the
 * overall fields, a list of per-index scores and two lists of hazard items split by who added
 * them. The same class is reused for each hazard item, which only fills checkItemId, indexName,
 * indexId, rectificationExplain, parentModelIndexId and isAddReform. Parsing keeps whatever was
 * read before a failure, so a caller may get a bean with some lists still null.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 专家查看评分类<br>
 * 目前的值分别为:<br>
 * 指标的评分结果<br>
 * 隐患项列表中隐患项<br>
 * 整改建议中有两类数据, 一类是用户添加的整改建议, 另一类是专家添加的验证意见<br>
 */
public class ExpertLookScoreAllRecordBean implements Serializable {
	/**
	 * Top-level fields, filled only on the bean returned by getExpertLookScoreAllRecord.
	 */
	String finalScore;
	String chakeResult;
	/**
	 * Stays null if any score item fails to parse, because the list is set only after the whole
	 * loop succeeds.
	 */
	ArrayList<ScoreItemListBean> scoreList;

	/**
	 * Hazard items whose isAddReform is anything other than 1.
	 */
	ArrayList<ExpertLookScoreAllRecordBean> rectificationList;
	/**
	 * Hazard items whose isAddReform equals 1.
	 */
	ArrayList<ExpertLookScoreAllRecordBean> expertAddVerifyList;

	/**
	 * Per-item fields, filled only on the beans stored in rectificationList and
	 * expertAddVerifyList.
	 */
	String checkItemId;
	String indexName;
	String indexId;
	String rectificationExplain;
	String parentModelIndexId;
	/**
	 * Decides which list an item goes into: 1 puts it in expertAddVerifyList, and any other value
	 * puts it in rectificationList.
	 */
	int isAddReform;

	String comment;
	String status;

	String isAgreeStatus;

	public String getFinalScore() {
		return finalScore;
	}

	public void setFinalScore(String finalScore) {
		this.finalScore = finalScore;
	}

	public String getChakeResult() {
		return chakeResult;
	}

	public void setChakeResult(String chakeResult) {
		this.chakeResult = chakeResult;
	}

	public ArrayList<ScoreItemListBean> getScoreList() {
		return scoreList;
	}

	public void setScoreList(ArrayList<ScoreItemListBean> scoreList) {
		this.scoreList = scoreList;
	}

	public ArrayList<ExpertLookScoreAllRecordBean> getRectificationList() {
		return rectificationList;
	}

	public void setRectificationList(
			ArrayList<ExpertLookScoreAllRecordBean> rectificationList) {
		this.rectificationList = rectificationList;
	}

	public ArrayList<ExpertLookScoreAllRecordBean> getExpertAddVerifyList() {
		return expertAddVerifyList;
	}

	public void setExpertAddVerifyList(
			ArrayList<ExpertLookScoreAllRecordBean> expertAddVerifyList) {
		this.expertAddVerifyList = expertAddVerifyList;
	}

	public String getCheckItemId() {
		return checkItemId;
	}

	public void setCheckItemId(String checkItemId) {
		this.checkItemId = checkItemId;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getIndexId() {
		return indexId;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public String getRectificationExplain() {
		return rectificationExplain;
	}

	public void setRectificationExplain(String rectificationExplain) {
		this.rectificationExplain = rectificationExplain;
	}

	public String getParentModelIndexId() {
		return parentModelIndexId;
	}

	public void setParentModelIndexId(String parentModelIndexId) {
		this.parentModelIndexId = parentModelIndexId;
	}

	public int getIsAddReform() {
		return isAddReform;
	}

	public void setIsAddReform(int isAddReform) {
		this.isAddReform = isAddReform;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsAgreeStatus() {
		return isAgreeStatus;
	}

	public void setIsAgreeStatus(String isAgreeStatus) {
		this.isAgreeStatus = isAgreeStatus;
	}

	/******************************* API 相关 ************************************/

	/**
	 * 专家查看记录分数
	 * <p>
	 * <b>Description:</b> 包括每一项的分数记录; 缺少 scoreList 或 rectificationList 时返回 null
	 */
	public static ExpertLookScoreAllRecordBean getExpertLookScoreAllRecord(
			String jsonString) {
		// Stays null for an empty string, for text that does not parse to an object, and whenever
		// one of the two required arrays is missing.
		ExpertLookScoreAllRecordBean expertLookScoreBean = null;
		if (TextUtils.isEmpty(jsonString)) {

		} else {
			JSONObject jsonObject = JSONUtils.getJsonObject(jsonString);
			if (jsonObject == null) {

			} else {

				expertLookScoreBean = new ExpertLookScoreAllRecordBean();

				// getString throws when the key is absent, so a missing isAgreeStatus leaves the
				// field null without stopping the parse.
				try {
					String isAgreeStatus = jsonObject.getString("isAgreeStatus");
					expertLookScoreBean.setIsAgreeStatus(isAgreeStatus);
				} catch (JSONException e) {
				}

				// These four fields are read through JSONUtils, so how a missing key is handled
				// depends on that helper rather than on a thrown exception.
				expertLookScoreBean.setStatus(JSONUtils.getJsonValue(jsonObject, "status"));
				expertLookScoreBean.setFinalScore(JSONUtils.getJsonValue(
						jsonObject, "finalScore"));
				expertLookScoreBean.setComment(JSONUtils.getJsonValue(
						jsonObject, "comment"));
				expertLookScoreBean.setChakeResult(JSONUtils.getJsonValue(
						jsonObject, "chakeResult"));

				JSONArray scoreResultArray = JSONUtils.getJsonArray(jsonObject,
						"scoreList");

				// The top-level fields read above are discarded as well when scoreList is absent.
				if (scoreResultArray == null) {
					expertLookScoreBean = null;
				} else {
					ArrayList<ScoreItemListBean> scoreArray = new ArrayList<ScoreItemListBean>();

					// One item whose "status" is missing or not an int makes getInt throw. The
					// remaining items are skipped and scoreList stays null, but parsing continues
					// with rectificationList.
					try {
						for (int i = 0; i < scoreResultArray.length(); i++) {
							ScoreItemListBean scoreItem = new ScoreItemListBean();
							JSONObject scoreResultItem = scoreResultArray
									.getJSONObject(i);

							scoreItem.setIndexName(JSONUtils.getJsonValue(
									scoreResultItem, "indexName"));
							scoreItem.setIndexId(JSONUtils.getJsonValue(
									scoreResultItem, "indexId"));
							scoreItem.setSorce(JSONUtils.getJsonValue(
									scoreResultItem, "sorce"));
							scoreItem.setPoint(JSONUtils.getJsonValue(
									scoreResultItem, "point"));
							scoreItem.setIsReform(JSONUtils.getJsonValue(
									scoreResultItem, "isReform"));
							// Unlike the other item fields, status is read strictly with getInt.
							scoreItem.setStatus(scoreResultItem.getInt("status"));
							scoreArray.add(scoreItem);
						}

						// Set only after every item has parsed, so the list is never partly
						// filled.
						expertLookScoreBean.setScoreList(scoreArray);
					} catch (Exception e) {

					}

					// 开始解析隐患项列表结果
					JSONArray rectificationItemArray = JSONUtils.getJsonArray(
							jsonObject, "rectificationList");

					// A missing rectificationList nulls the whole result, even when scoreList
					// parsed correctly.
					if (rectificationItemArray == null) {
						expertLookScoreBean = null;
					} else {
						// Both lists are built together in one pass. For items whose isAddReform
						// values are 0, 1, 0, rectificationArray ends with two items and
						// expertAddVerifyArray with one.
						ArrayList<ExpertLookScoreAllRecordBean> rectificationArray = new ArrayList<ExpertLookScoreAllRecordBean>();
						ArrayList<ExpertLookScoreAllRecordBean> expertAddVerifyArray = new ArrayList<ExpertLookScoreAllRecordBean>();
						try {
							for (int i = 0; i < rectificationItemArray.length(); i++) {
								ExpertLookScoreAllRecordBean rectificationItemBean = new ExpertLookScoreAllRecordBean();
								JSONObject rectificationItem = rectificationItemArray
										.getJSONObject(i);

								rectificationItemBean.setCheckItemId(JSONUtils
										.getJsonValue(rectificationItem,
												"checkItemId"));
								rectificationItemBean.setIndexName(JSONUtils
										.getJsonValue(rectificationItem,
												"indexName"));
								rectificationItemBean.setIndexId(JSONUtils
										.getJsonValue(rectificationItem,
												"indexId"));
								rectificationItemBean
										.setRectificationExplain(JSONUtils
												.getJsonValue(rectificationItem,
														"rectificationExplain"));
								rectificationItemBean
										.setParentModelIndexId(JSONUtils
												.getJsonValue(rectificationItem,
														"parentModelIndexId"));

								// getInt throws when isAddReform is missing, which abandons the
								// loop before either list is set. Both lists then stay null on the
								// returned bean.
								int isAddReform = rectificationItem
										.getInt("isAddReform");
								rectificationItemBean.setIsAddReform(isAddReform);

								if (isAddReform == 1) {
									// 这个是专家添加的
									expertAddVerifyArray
											.add(rectificationItemBean);
								} else {
									// 这个是企业添加的, 现场检查添加的
									rectificationArray.add(rectificationItemBean);
								}
							}

							// 开始设置值
							expertLookScoreBean
									.setRectificationList(rectificationArray);
							// Both lists are set only after the loop finishes, so on an exception
							// neither is set.
							expertLookScoreBean
									.setExpertAddVerifyList(expertAddVerifyArray);

						} catch (Exception e) {

						}

					}
				}
			}
		}

		return expertLookScoreBean;
	}
}
