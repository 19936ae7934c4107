/*
 * Holds shared string keys used to pass flags between components.
 */
package reconstruction.utils;

/**
 * 传递数据的约定的key
 * 
 */
public class IntentAgreement {

	public static final String IS_NEED_UPGRADE = "IS_NEED_UPGRADE";
	public static final String IS_OPEN_COMPANY = "IS_OPEN_COMPANY";
	/** 是否具有创建调度组的权利 */
	public static final String IS_CAN_CREATE_GROUP = "IS_CAN_CREATE_GROUP";
}
