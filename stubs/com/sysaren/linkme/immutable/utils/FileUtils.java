// Stand-in for the host's file utility (Java serialization to files, recursive delete).
package com.sysaren.linkme.immutable.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FileUtils {

    /** The object read from the file, or null when the file is missing or cannot be read. */
    public static Object deserialize(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.w("FileUtils", "deserialize " + path, e);
            return null;
        }
    }

    /**
     * Writes obj to path, making missing parent folders. A trailing '/' names a file like any
     * other path. Errors are logged, not thrown.
     */
    public static void serialize(String path, Object obj) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
        } catch (Exception e) {
            Log.w("FileUtils", "serialize " + path, e);
        }
    }

    /** Deletes dir and everything under it. */
    public static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFiles(f);
            }
        }
        dir.delete();
    }
}
