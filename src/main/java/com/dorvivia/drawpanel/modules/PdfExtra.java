/*
 * Groups a page id, an image path and a width and height in private fields.
 */
package com.dorvivia.drawpanel.modules;

public class PdfExtra {
    private String pageId;
    private String imagePath;
    private int width;
    private int height;
}
