/*
 * Extracts typed values from untyped objects and returns a default instead of casting when the
 * type does not match. parseInt gives 0 and parseString null for other types, and parseBoolean is
 * true only for the Integer 1.
 */
package reconstruction.utils;

public class TypeConversion {
	// ///////////////////////////////////////////////////////////////////////////
	//
	// 数据类型转换方法
	//
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * 转换为int类型数据
	 * 
	 * @param object
	 * @return
	 */
	public static int parseInt(Object object) {
		if (object instanceof Integer) {
			if (object != null) {
				return (Integer) object;
			}
		}
		return 0;
	}

	/**
	 * 转换为String类型数据
	 * 
	 * @param object
	 * @return
	 */
	public static String parseString(Object object) {
		if (object instanceof String) {
			if (object != null) {
				return (String) object;
			}
		}
		return null;
	}

	public static boolean parseBoolean(Object object) {
		if (object instanceof Integer) {
			if (object != null) {
				return ((Integer) object) == 1;
			}
		}
		return false;
	}

	public static long parseLong(Object object) {
		long mlong = 0;
		if (object instanceof String) {
			// Only this branch can throw: non-numeric text raises NumberFormatException, while an
			// Integer falls through to 0.
			mlong = Long.parseLong((String) object);
		} else if (object instanceof Long) {
			if (object != null) {
				mlong = (Long) object;
			}
		}
		return mlong;
	}

	public static byte[] parseBytes(Object object) {
		if (object != null) {
			return (byte[]) object;
		} else {
			return null;
		}
	}
}
