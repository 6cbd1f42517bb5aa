package ph.talrolor.blurbgdpmaker;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the GPU under Robolectric, which has no OpenGL ES: the real GPUImage and its filters run, but
 * drawing a filter hands back a copy of the picture. It keeps the filter it was asked to draw with.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    public static GPUImageFilter lastFilter;

    @RealObject
    private GPUImage realGPUImage;

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        lastFilter = ReflectionHelpers.getField(realGPUImage, "filter");
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
