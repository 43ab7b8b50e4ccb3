/*
 * Stand-in for the lzy ImagePicker library (not served): one picked image file.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    /** Absolute path of the image file. */
    public String path;
}
