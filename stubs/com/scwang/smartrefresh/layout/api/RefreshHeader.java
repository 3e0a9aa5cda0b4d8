// Stand-in for the com.scwang.smartrefresh library (not served by any registry): marks a view as a refresh header.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
