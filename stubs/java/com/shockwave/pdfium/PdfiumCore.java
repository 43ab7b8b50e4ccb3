/*
 * Stand-in for pdfium-android (served only with native libraries, which do not load on the JVM).
 * The work is handed on to Apache PDFBox 2.0 (org.apache.pdfbox:pdfbox): documents are loaded
 * from the descriptor's bytes, pages are rendered through java.awt and their ARGB pixels copied
 * into the android Bitmap. Page sizes are in PDF points (1/72 inch), after the page's rotation.
 * One document is used under its own lock, so pages of it may be rendered from several threads.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfiumCore {
    private static long nextPageHandle = 1;

    public PdfiumCore(Context context) {
    }

    /** Reads the whole file behind fd; password may be null. Not a PDF, or locked: IOException. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The stream is left open: closing it would close fd, which closeDocument closes.
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        PDDocument document = password == null
                ? PDDocument.load(bytes.toByteArray())
                : PDDocument.load(bytes.toByteArray(), password);
        return new PdfDocument(document, fd);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        synchronized (doc) {
            PDDocumentInformation info = doc.document.getDocumentInformation();
            String title = info == null ? null : info.getTitle();
            return new PdfDocument.Meta(title == null ? "" : title);
        }
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (doc) {
            return doc.document.getNumberOfPages();
        }
    }

    public Size getPageSize(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            PDPage page = doc.document.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            int width = Math.round(box.getWidth());
            int height = Math.round(box.getHeight());
            return page.getRotation() % 180 == 0 ? new Size(width, height) : new Size(height, width);
        }
    }

    /** Marks the page open and returns its handle; opening an open page returns the same one. */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            doc.document.getPage(pageIndex);
            Long handle = doc.mNativePagesPtr.get(pageIndex);
            if (handle == null) {
                synchronized (PdfiumCore.class) {
                    handle = nextPageHandle++;
                }
                doc.mNativePagesPtr.put(pageIndex, handle);
            }
            return handle;
        }
    }

    /**
     * Closes a page handle. ChoosePdfPageDialog calls it by this name through reflection; a PDFBox
     * page holds nothing to free, and the dialog drops the handle from mNativePagesPtr itself.
     */
    private void nativeClosePage(long pagePtr) {
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) throws IOException {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /**
     * Draws the page on a white ground, stretched to drawSizeX x drawSizeY, with its top left at
     * (startX, startY) of the bitmap. The part outside the bitmap is cut off.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) throws IOException {
        BufferedImage rendered;
        synchronized (doc) {
            Size size = getPageSize(doc, pageIndex);
            float scale = Math.max((float) drawSizeX / size.getWidth(), (float) drawSizeY / size.getHeight());
            PDFRenderer renderer = new PDFRenderer(doc.document);
            if (!renderAnnot) {
                renderer.setAnnotationsFilter(annotation -> false);
            }
            rendered = renderer.renderImage(pageIndex, scale, ImageType.RGB);
        }
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(rendered, 0, 0, drawSizeX, drawSizeY, null);
        graphics.dispose();

        int left = Math.max(startX, 0);
        int top = Math.max(startY, 0);
        int right = Math.min(startX + drawSizeX, bitmap.getWidth());
        int bottom = Math.min(startY + drawSizeY, bitmap.getHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int[] pixels = image.getRGB(left - startX, top - startY, right - left, bottom - top, null, 0, right - left);
        bitmap.setPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
    }

    /** Closes the document and its file descriptor. */
    public void closeDocument(PdfDocument doc) {
        synchronized (doc) {
            try {
                doc.document.close();
            } catch (IOException ignored) {
            }
            try {
                doc.fileDescriptor.close();
            } catch (IOException ignored) {
            }
            doc.mNativePagesPtr.clear();
        }
    }
}
