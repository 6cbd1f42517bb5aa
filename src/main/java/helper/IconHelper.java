/*
 * Looks up the drawable through AppCompatResources, which can also inflate vector drawables on
 * older Android versions that lack built-in support.
 */
package helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class IconHelper {

    /**
     * AppCompat's toolbar back arrow.
     */
    public static Drawable getArrowIcon(Context context) {
        return AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    }
}
