/*
 * Stores Serializable objects as files in the app's cache directory, one file per key, using Java
 * object serialization. saveObject writes or replaces the file for a key, and loadObject reads it
 * back. Both log their outcome and report failure through their return value, null or false,
 * instead of throwing, so callers must handle a missing result.
 */
package com.solteria.audiofx;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ObjectCache
{
    private static final String TAG = "a";
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "ogg", "aac", "flac", "m4a", "wav", "wma");
    
    public ObjectCache() {
        super();
    }
    
    /**
     * Returns null when no regular file exists for the key, or when opening or reading throws. The
     * cast to T is unchecked, so an object of another type gets through here and fails only where
     * the caller uses it as T.
     */
    public static <T extends Serializable> T loadObject(Context context, String key) {
        File file = new File(context.getCacheDir(), key);
        if (file.exists() && file.isFile()) {
            ObjectInputStream inputStream = null;
            try {
                inputStream = new ObjectInputStream(new FileInputStream(file));
                Serializable serializable = (Serializable) inputStream.readObject();
                Log.i(TAG, "Deserialized object from " + file);
                return (T) serializable;
            }
            catch (Throwable t) {
                Log.w(TAG, "Failed to deserialize object from " + file, t);
                return null;
            }
            finally {
                // Runs after a successful read and after a failure alike, so the stream is handed
                // over for closing even once a return has been taken.
                StreamUtils.closeQuietly(inputStream);
            }
        }
        return null;
    }
    
    /**
     * Opening a new FileOutputStream replaces any earlier file under the same key. Returns true
     * only after writeObject completes, and false if any step throws.
     */
    public static <T extends Serializable> boolean saveObject(Context context, T object, String key) {
        final File file = new File(context.getCacheDir(), key);
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new FileOutputStream(file));
            outputStream.writeObject(object);
            Log.i(TAG, "Serialized object to " + file);
            return true;
        }
        catch (Throwable t) {
            Log.w(TAG, "Failed to serialize object to " + file);
        }
        finally {
            StreamUtils.closeQuietly(outputStream);
        }
        return false;
    }
}
