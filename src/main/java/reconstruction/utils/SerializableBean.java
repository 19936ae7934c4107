/*
 * Converts an object to a byte array with standard Java serialization and converts such bytes
 * back. toByteArray returns null when writing fails, for example when the object is not
 * Serializable.
 */
package reconstruction.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化和反序列化工具类，将对象和字节数组相互转换
 */
public class SerializableBean {

	public static byte[] toByteArray(Object obj) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			bytes = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (oos != null) {
					oos.close();
				}
			} catch (Exception ex) {
			}
		}
		return bytes;
	}

	public static Object getObject(byte[] bytes) {
		// Starts as a bare Object, so null, empty or unreadable input returns that object rather
		// than null, and callers must check the type before casting.
		Object obj = new Object();
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		if (bytes != null && bytes.length > 0) {
			try {
				bais = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bais);
				obj = ois.readObject();
			} catch (Exception ex) {
			} finally {
				try {
					if (null != bais)
						bais.close();
					if (null != ois)
						ois.close();
				} catch (Exception ex2) {
				}
			}
		}
		return obj;
	}
}
