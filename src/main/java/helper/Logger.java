/*
 * Writes debug-level messages to logcat under one fixed tag, through a single instance created
 * when the class loads.
 */
package helper;

import android.util.Log;

/**
 * The picker's log, written to android.util.Log.
 */
public class Logger {

    private static final String TAG = "ImagePicker";
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}
