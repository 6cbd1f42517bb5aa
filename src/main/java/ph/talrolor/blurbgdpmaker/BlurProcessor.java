package ph.talrolor.blurbgdpmaker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur on the CPU: a horizontal and a vertical pass of a sliding window of 2 * radius + 1
 * pixels over each ARGB channel, with the edge pixels repeated past the borders.
 */
public class BlurProcessor {

    /**
     * Returns a new bitmap; radius 0 gives an unchanged copy.
     */
    public static Bitmap blur(Bitmap src, int radius, Context context) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs along rows and writes its result transposed, so the second pass blurs
        // the columns and puts the pixels back in their places.
        blurRows(pixels, transposed, w, h, radius);
        blurRows(transposed, pixels, h, w, radius);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div);
                int leaving = in[row + Math.max(x - radius, 0)];
                int entering = in[row + Math.min(x + radius + 1, w - 1)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
