/*
 * Small list helpers, including two that unpack database query rows given as Object arrays by
 * taking column 0 of each row.
 */
package reconstruction.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表工具，所有方法都接受 null
 */
public class ListUtils {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static int getCount(List<?> list) {
		return list == null ? 0 : list.size();
	}

	public static void clearList(List<?> list) {
		if (list != null) {
			list.clear();
		}
	}

	/** 越界或列表为空时返回 null */
	public static <T> T getItem(List<T> list, int position) {
		return list != null && position >= 0 && position < list.size() ? list.get(position) : null;
	}

	public static ArrayList<String> toStringList(String[] array) {
		if (array == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>(array.length);
		Collections.addAll(list, array);
		return list;
	}

	/** 数据库查询结果：第一行第一列的 blob */
	public static byte[] getByte(List<Object[]> list) {
		// Only the first row is read. The cast throws ClassCastException if column 0 is not a byte
		// array.
		return isEmpty(list) ? null : (byte[]) list.get(0)[0];
	}

	/** 数据库查询结果：每一行第一列的字符串 */
	public static List<String> getStringList(List<Object[]> list) {
		// Returns an empty list, never null, for null or empty input. Column 0 of each row must
		// hold a String or null.
		List<String> result = new ArrayList<String>(getCount(list));
		if (list != null) {
			for (Object[] row : list) {
				result.add((String) row[0]);
			}
		}
		return result;
	}
}
