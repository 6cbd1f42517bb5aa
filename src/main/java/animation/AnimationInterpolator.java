package animation;

import android.view.animation.Interpolator;

/**
 * Decelerates: fast at the start, slowing to the end.
 */
public class AnimationInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return 1f - (1f - input) * (1f - input);
    }
}
