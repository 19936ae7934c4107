/*
 * Constants for the multipart upload headers, plus the strings compared with a reply's isAllFinish
 * value to detect completion.
 */
package reconstruction.utils.http;

public class UploadAgreement {
	
	/** FormData各个属性值的设置 */
	public static final String CHARSERT = "UTF-8";
	public static final String ACCEPT = "*/*";
	public static final String ACCEPT_CHARSET = "*/*";
	public static final String CONTENT_TYPE = "multipart/form-data;boundary=******";

	/** 上传成功 */
	public static final String UPLOAD_SUCCESS = "true";
	/** 上传失败 */
	public static final String UPLOAD_FAILURE = "false";
}
