/*
 * Stand-in for tess-two's Tesseract OCR (served only with native libraries, which do not load on
 * the JVM). No recognizer is available: getUTF8Text always returns "", i.e. no text recognized.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;

public class TessBaseAPI {

    /** Returns whether the language data dataPath/tessdata/language.traineddata is there. */
    public boolean init(String dataPath, String language) {
        return new File(new File(dataPath, "tessdata"), language + ".traineddata").isFile();
    }

    /** There is no recognizer to hand the image to. */
    public void setImage(Bitmap bitmap) {
    }

    public String getUTF8Text() {
        return "";
    }
}
