// Stand-in for the com.yalantis.ucrop library's GestureCropImageView (not served by any registry): shows the
// input image fitted in the view; cropAndSaveImage decodes the input, takes the largest rectangle of the
// overlay's aspect ratio centred in it, scales it down within the max result sizes and writes it, compressed, to
// the output Uri. No gestures: the scale flag is only kept. Runs on the calling thread.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GestureCropImageView extends ImageView {
    OverlayView overlay;
    private Uri inputUri;
    private Uri outputUri;
    private int maxResultX;
    private int maxResultY;
    private boolean scaleEnabled = true;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows the input image (sampled to at most 2048 px a side); the output Uri is where crops go. */
    public void setImageUri(Uri input, Uri output) {
        inputUri = input;
        outputUri = output;
        try {
            BitmapFactory.Options bounds = readBounds(input);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > 2048) opts.inSampleSize *= 2;
            // The picture is shown as stored, with no EXIF rotation applied, unlike uCrop, which
            // turns it upright when it loads.
            setImageBitmap(decode(input, opts));
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }

    public void setMaxResultImageSizeX(int max) {
        maxResultX = max;
    }

    public void setMaxResultImageSizeY(int max) {
        maxResultY = max;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        try {
            if (inputUri == null || outputUri == null) throw new IllegalStateException("no image set");
            BitmapFactory.Options bounds = readBounds(inputUri);
            int w = bounds.outWidth, h = bounds.outHeight;
            if (w <= 0 || h <= 0) throw new IOException("cannot decode " + inputUri);
            // Only the shape of the frame is used: the crop is cut from the middle of the full
            // input. uCrop instead crops exactly what lies under the frame on screen.
            float ratio = overlay != null && overlay.getTargetAspectRatio() > 0 ? overlay.getTargetAspectRatio()
                    : (float) w / h;
            int cw = Math.min(w, Math.round(h * ratio)), ch = Math.min(h, Math.round(cw / ratio));
            int x = (w - cw) / 2, y = (h - ch) / 2;
            // Scale that fits the crop within the max sizes (1 when there is no cap).
            float scale = 1f;
            if (maxResultX > 0) scale = Math.min(scale, (float) maxResultX / cw);
            if (maxResultY > 0) scale = Math.min(scale, (float) maxResultY / ch);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (scale * opts.inSampleSize * 2 <= 1f) opts.inSampleSize *= 2;
            Bitmap source = decode(inputUri, opts);
            if (source == null) throw new IOException("cannot decode " + inputUri);
            float toSource = (float) source.getWidth() / w;
            int sx = Math.round(x * toSource), sy = Math.round(y * toSource);
            int sw = Math.max(1, Math.min(source.getWidth() - sx, Math.round(cw * toSource)));
            int sh = Math.max(1, Math.min(source.getHeight() - sy, Math.round(ch * toSource)));
            Bitmap cropped = Bitmap.createBitmap(source, sx, sy, sw, sh);
            int outW = Math.max(1, Math.round(cw * scale)), outH = Math.max(1, Math.round(ch * scale));
            if (outW != sw || outH != sh) cropped = Bitmap.createScaledBitmap(cropped, outW, outH, true);
            OutputStream out = openOutput(outputUri);
            try {
                if (!cropped.compress(format, quality, out)) throw new IOException("compress failed");
            } finally {
                out.close();
            }
            callback.onBitmapCropped(outputUri, x, y, cropped.getWidth(), cropped.getHeight());
        } catch (Throwable t) {
            callback.onCropFailure(t);
        }
    }

    private BitmapFactory.Options readBounds(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(uri, bounds);
        return bounds;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        }
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) throw new IOException("cannot open " + uri);
        return out;
    }
}
