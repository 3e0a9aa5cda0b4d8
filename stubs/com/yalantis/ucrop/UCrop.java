// Stand-in for the com.yalantis.ucrop library's UCrop (not served by any registry): starts, for result, an
// Intent with ACTION_CROP (limited to this app's package, so an activity of the app declaring that action in its
// intent-filter receives it) carrying the source and output Uris and the options as extras.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final String ACTION_CROP = "com.yalantis.ucrop.action.CROP";
    public static final String EXTRA_INPUT_URI = "ucrop.input_uri";
    public static final String EXTRA_OUTPUT_URI = "ucrop.output_uri";
    public static final int REQUEST_CROP = 0x0C0;

    private final Intent intent = new Intent(ACTION_CROP);

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static class Options {
        final Bundle bundle = new Bundle();

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            bundle.putIntArray("ucrop.allowed_gestures", new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        public void setToolbarColor(int color) {
            bundle.putInt("ucrop.toolbar_color", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("ucrop.status_bar_color", color);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean("ucrop.free_style_crop", enabled);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("ucrop.hide_bottom_controls", hide);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean("ucrop.show_crop_grid", show);
        }
    }
}
