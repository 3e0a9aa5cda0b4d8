// Stand-in for the com.github.barteksc.pdfviewer library's PDFView (not served by any registry; the real
// renderer needs native libraries): load() opens the file, checks the "%PDF-" header, counts its page objects
// ("/Type /Page", not "/Pages") and calls onLoad with the count or onPageError(0, error). It draws a
// placeholder line ("N pages" or the error) instead of the pages. Loads on the calling thread.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;
    private String status = "";

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(status, getWidth() / 2f, getHeight() / 2f, textPaint);
    }

    static int countPages(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF file: " + file);
        int count = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) count++;
        if (count == 0) throw new IOException("no pages in " + file);
        return count;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnPageErrorListener onPageError;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** Kept for the call shape; the placeholder draws no annotations. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /** Kept for the call shape; the placeholder draws no pages to space. */
        public Configurator spacing(int spacingDp) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        public void load() {
            try {
                pageCount = countPages(file);
                currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
                status = pageCount + " pages";
                invalidate();
                if (onLoad != null) onLoad.loadComplete(pageCount);
            } catch (Exception e) {
                pageCount = 0;
                status = String.valueOf(e.getMessage());
                invalidate();
                if (onPageError != null) onPageError.onPageError(0, e);
            }
        }
    }
}
