package ph.talrolor.blurbgdpmaker.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Height follows the width spec, so any height the parent requests is ignored.
 */
public class SquareFrameLayout extends FrameLayout
{
    public SquareFrameLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // The width spec is used for both dimensions to keep the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
