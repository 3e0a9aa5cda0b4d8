// Stand-in for the com.github.barteksc.pdfviewer library (not served by any registry): told the page count once a file is loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
