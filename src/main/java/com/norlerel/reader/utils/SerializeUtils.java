/*
 * Turns an object into Java-serialization bytes and back, in memory, and reports every failure as
 * null instead of throwing.
 */
package com.norlerel.reader.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of cached lists (ReaderDatabase.saveCache/getCache).
 */
public class SerializeUtils {
    /** Null when the object cannot be serialized. */
    public static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the ObjectOutputStream's buffer, so toByteArray must come after it
            // or the end of the data is lost. A non-Serializable object throws
            // NotSerializableException, an IOException, and so yields null.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Null for null or unreadable data. */
    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Truncated or corrupt bytes and classes that can't be found all give null, the same
            // as a null input, so callers can't tell these cases apart.
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
