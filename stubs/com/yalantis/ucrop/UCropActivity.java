// Stand-in for the com.yalantis.ucrop library (not served by any registry): only the gesture constants that
// UCrop.Options.setAllowedGestures takes.
package com.yalantis.ucrop;

public final class UCropActivity {
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    private UCropActivity() {
    }
}
