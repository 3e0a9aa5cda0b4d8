// Stand-in for the com.zhihu.matisse photo picker (not served by any registry): where captured photos go (public
// storage or not, FileProvider authority, directory).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
