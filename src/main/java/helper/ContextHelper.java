package helper;

import android.content.Context;

/**
 * The base context the picker activity runs on.
 */
public class ContextHelper {

    /**
     * Nothing in the picker changes the context, so it is returned as given.
     */
    public static Context wrap(Context context) {
        return context;
    }
}
