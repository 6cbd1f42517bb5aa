/*
 * Starts the open or close menu animation on a view and sets the view's visibility to match; the
 * Context is used to load the animation resource.
 */
package ph.talrolor.blurbgdpmaker;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

public class MenuAnimator {

    public void showView(View view, Context context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_menu));
        view.setVisibility(View.VISIBLE);
    }

    public void hideView(View view, Context context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.close_menu));
        view.setVisibility(View.GONE);
    }
}
