/*
 * Stand-in for pdfium-android (served only with native libraries, which do not load on the JVM):
 * a page size in PDF points.
 */
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
