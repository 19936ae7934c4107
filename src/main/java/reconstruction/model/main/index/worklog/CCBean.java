/*
 * Holds one construction-content entry of a work log and builds a list of them from a JSON array.
 * The id and name go to the base bean, while contentId and content stay here. Only content can
 * change after construction.
 */
package reconstruction.model.main.index.worklog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.BaseBean;

/**
 * 施工内容的一个条目：id、名称为日志分类子项，contentId 为已填写内容的 id（itemId）
 */
public class CCBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String contentId;
	private String content;

	public CCBean(String id, String name, String contentId, String content) {
		super(id, name);
		this.contentId = contentId;
		this.content = content;
	}

	public String getContentId() {
		return contentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 解析 diarySubList：[{id,name,itemId,content}]，itemId、content 未填写时可缺省 */
	public static List<CCBean> resolveJsonResult(JSONArray jsonArray) throws JSONException {
		// A null array gives null rather than an empty list, so callers must check for null.
		if (jsonArray == null) {
			return null;
		}
		List<CCBean> list = new ArrayList<CCBean>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			// A missing id or name makes getString throw JSONException; optString turns a missing
			// itemId or content into an empty string rather than null.
			list.add(new CCBean(object.getString("id"), object.getString("name"), object.optString("itemId"),
					object.optString("content")));
		}
		return list;
	}
}
