/*
 * Stand-in for the lzy ImagePicker library (not served). The picker here has no crop screen; only
 * the crop frame shape setting is used by the app.
 */
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
