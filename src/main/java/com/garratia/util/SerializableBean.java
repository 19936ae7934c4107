/*
 * Converts an object to Java serialization bytes and back through in-memory streams. Both methods
 * swallow failures: toByteArray returns null when writing fails, and getObject returns a new plain
 * Object for null, empty or unreadable input, so callers must check the type of the result.
 */
package com.garratia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableBean {

    public static byte[] toByteArray(Object obj) {
        byte[] bytes = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // A non-serializable object throws here, and bytes stays null.
            oos.writeObject(obj);
            bytes = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(bos != null){
                    bos.close();
                }
                if(oos != null){
                    oos.close();
                }
            } catch (Exception e2) {

            }
        }
        return bytes;
    }


    public static Object getObject(byte[] objBytes) {
        // This placeholder is returned instead of null when the input is empty or cannot be
        // decoded.
        Object obj = new Object();
        if (objBytes == null || objBytes.length <= 0) {
            return obj;
        }
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(objBytes);
            ois = new ObjectInputStream(bis);
            // Any failure here, such as an unknown class or corrupt bytes, is ignored, and obj
            // stays the placeholder.
            obj = ois.readObject();
        } catch (Exception e) {
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e2) {

            }
        }
        return obj;
    }
}
