// Stand-in for the com.lihang library's ShadowLayout (not served by any registry): a FrameLayout whose shadow
// (elevation over a rounded background) is shown or hidden.
package com.lihang;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private Drawable plainBackground;
    private Drawable shadowBackground;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    /**
     * This stub ignores the hl_ shadow attributes the library reads, using fixed 8dp corners and
     * 6dp elevation instead of a drawn shadow.
     */
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        plainBackground = getBackground();
        if (plainBackground == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            shadowBackground = bg;
        } else {
            shadowBackground = plainBackground;
        }
        setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        setShadowHidden(false);
    }

    public void setShadowHidden(boolean hidden) {
        setBackground(hidden ? plainBackground : shadowBackground);
        setElevation(hidden ? 0f : 6 * getResources().getDisplayMetrics().density);
    }
}
