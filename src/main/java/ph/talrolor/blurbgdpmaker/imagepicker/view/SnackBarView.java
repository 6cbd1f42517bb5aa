/*
 * A bottom bar with a caption and an action button, which slides up when shown and slides down
 * before the action's listener runs. initViews inflates the layout, pads it, and parks the bar
 * off-screen and transparent. show sets the text, installs the default action, and animates
 * translation to 0 and alpha to 1. A click first runs slideOut, and the listener is called from
 * that animation's end action.
 */
package ph.talrolor.blurbgdpmaker.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import animation.AnimationInterpolator;

import ph.talrolor.blurbgdpmaker.R;

public class SnackBarView extends RelativeLayout
{
    /**
     * Shared by all instances and used only by show; slideOut uses the default interpolator.
     */
    private static final Interpolator interpolator = new AnimationInterpolator();
    private TextView captionText;
    private Button actionButton;

    public SnackBarView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SnackBarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void slideOut(final Runnable endAction)
    {
        // Moves down by the view's own height over 200 ms and ends at alpha 0.5, not fully
        // transparent; endAction runs once the animation finishes.
        ViewCompat.animate(this).translationY(getHeight()).setDuration(200L).alpha(0.5f).withEndAction(endAction);
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.ef_imagepikcer_snackbar, this);
        final int paddingHorizontal = getContext().getResources().getDimensionPixelSize(R.dimen.ef_spacing_double);
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        // In the layout editor it stops here, so the bar stays visible and the child fields stay
        // null.
        if (isInEditMode())
        {
            return;
        }
        // Starts one snackbar height below its resting place and fully transparent, ready for show
        // to animate in.
        setTranslationY(getContext().getResources().getDimensionPixelSize(R.dimen.ef_height_snackbar));
        setAlpha(0f);
        captionText = findViewById(R.id.ef_snackbar_txt_bottom_caption);
        actionButton = findViewById(R.id.ef_snackbar_btn_action);
    }

    private static void dispatchClick(final OnClickListener listener, final View view) {
        listener.onClick(view);
    }

    private void animateClick(final OnClickListener listener, final View view)
    {
        slideOut(() -> dispatchClick(listener, view));
    }

    public void setAction(final int actionText, final OnClickListener actionButtonListener)
    {
        // A value of 0 selects the default ef_ok label; show always passes 0.
        final int caption = actionText == 0 ? R.string.ef_ok : actionText;
        actionButton.setText(caption);
        // The listener is wrapped so that each click slides the bar out before the listener is
        // called.
        actionButton.setOnClickListener(view -> animateClick(actionButtonListener, view));
    }

    public void show(final int text, final OnClickListener actionButtonListener)
    {
        setText(text);
        setAction(0, actionButtonListener);
        ViewCompat.animate(this).translationY(0).setDuration(200L).setInterpolator(interpolator).alpha(1f);
    }

    public void setText(final int message)
    {
        captionText.setText(message);
    }
}
