/*
 * Stand-in for pdfium-android (served only with native libraries, which do not load on the JVM):
 * an open PDF, held as an Apache PDFBox document. PdfiumCore does all the work.
 */
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;
import androidx.collection.ArrayMap;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;
    final ParcelFileDescriptor fileDescriptor;
    /**
     * Page index to handle, for the pages opened with PdfiumCore.openPage. ChoosePdfPageDialog
     * reads this field by its name through reflection and removes entries from it.
     */
    final ArrayMap<Integer, Long> mNativePagesPtr = new ArrayMap<>();

    PdfDocument(PDDocument document, ParcelFileDescriptor fileDescriptor) {
        this.document = document;
        this.fileDescriptor = fileDescriptor;
    }

    public static class Meta {
        private final String title;

        Meta(String title) {
            this.title = title;
        }

        /** The document's title, or "" when it has none. */
        public String getTitle() {
            return title;
        }
    }
}
