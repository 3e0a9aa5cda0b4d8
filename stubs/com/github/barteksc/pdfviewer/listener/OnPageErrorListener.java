// Stand-in for the com.github.barteksc.pdfviewer library (not served by any registry): told when a file cannot be shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
