/*
 * Keeps a disk cache with one file per key, and shares one instance per cache directory through a
 * static map so repeated get calls return the same object. Each put turns its value into bytes
 * (UTF-8 for strings, Java serialization otherwise) and hands them to write, which deletes the
 * file when the bytes are null. The gets read the whole file through read and decode it the
 * matching way. Writes and gets lock on the instance, so within the process no get on that
 * instance sees a file half-written by a put. Errors are logged and become a no-op or a null
 * result.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache: one file per key under the app's cache dir. Strings are stored as UTF-8 text,
 * other values with Java serialization. A null value removes the key.
 */
public class ACache {

    private static final String TAG = "ACache";

    /**
     * Keyed by the absolute path of the cache directory, so every Context of the app maps to the
     * one instance for its cache dir.
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        // Creates the directory up front; a failure here is not reported and only shows later as
        // failed writes.
        mCacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        // Locking the map makes lookup and insert one step, so two threads calling get at once
        // cannot create two instances for one directory.
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    // Keys may hold any character (Wi-Fi names are keys), so the file name is the key's UTF-8 in hex.
    private File file(String key) {
        // Each byte becomes two lower-case hex digits, so a key of "ab" (bytes 0x61 0x62) maps to
        // the file "6162", and distinct keys always give distinct names.
        StringBuilder sb = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return new File(mCacheDir, sb.toString());
    }

    private byte[] read(String key) throws IOException {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        // The buffer is sized from the file's length, and the whole file is read into memory at
        // once.
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int off = 0;
            // A single read may return fewer bytes than asked for, so the loop keeps reading until
            // the buffer is full or the stream ends.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        return data;
    }

    /**
     * Synchronized on the same lock as the gets, so a get never interleaves with a write on this
     * instance.
     */
    private synchronized void write(String key, byte[] data) {
        File f = file(key);
        if (data == null) {
            f.delete();
            return;
        }
        // Recreates the directory in case it was removed after construction, so FileOutputStream
        // can create the file.
        mCacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        } catch (IOException e) {
            // Failures are only logged; the caller gets no signal that the value was not stored.
            Log.e(TAG, "put " + key, e);
        }
    }

    public void put(String key, String value) {
        // A null string deletes the key instead of storing anything.
        write(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, Serializable value) {
        if (value == null) {
            write(key, null);
            return;
        }
        // Serializing into memory first means a value that fails to serialize returns before
        // write, leaving any earlier file for the key untouched.
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(value);
        } catch (IOException e) {
            Log.e(TAG, "put " + key, e);
            return;
        }
        write(key, bos.toByteArray());
    }

    /**
     * @return the stored text, or null when the key is absent
     */
    public synchronized String getAsString(String key) {
        // A missing file gives null from read, so an absent key and a stored value are told apart
        // only by null.
        try {
            byte[] data = read(key);
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "get " + key, e);
            return null;
        }
    }

    /**
     * @return the stored object, or null when the key is absent or cannot be read back
     */
    public synchronized Object getAsObject(String key) {
        try {
            byte[] data = read(key);
            if (data == null) {
                return null;
            }
            // Deserializes with the app's classes; a ClassNotFoundException or corrupt data falls
            // to the catch below and yields null.
            try (ObjectInputStream in = new ObjectInputStream(new java.io.ByteArrayInputStream(data))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "get " + key, e);
            return null;
        }
    }
}
