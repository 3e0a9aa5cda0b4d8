// Stand-in for the com.zhihu.matisse photo picker (not served by any registry): the image engine option; the system
// picker used by this stand-in draws its own thumbnails, so it holds nothing.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
