/*
 * Stand-in for tess-two's Tesseract OCR (served only with native libraries, which do not load on
 * the JVM). It hands the image to Debian's Tesseract command line (packages tesseract-ocr,
 * tesseract-ocr-eng) with the data path and language given to init, and returns the text it reads.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TessBaseAPI {
    private File tessdata;
    private String language;
    private Bitmap image;

    /** As tess-two: dataPath is the parent of tessdata/; returns whether tessdata/language.traineddata is there. */
    public boolean init(String dataPath, String language) {
        this.tessdata = new File(dataPath, "tessdata");
        this.language = language;
        return new File(tessdata, language + ".traineddata").isFile();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** The text Tesseract reads in the image, trimmed as tess-two trims it; "" when it cannot run. */
    public String getUTF8Text() {
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout",
                    "--tessdata-dir", tessdata.getPath(), "-l", language)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            tesseract.waitFor();
            return text.trim();
        } catch (IOException | InterruptedException e) {
            return "";
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }

    /** As tess-two: frees the engine; the API is not used again until init. */
    public void end() {
        image = null;
    }
}
