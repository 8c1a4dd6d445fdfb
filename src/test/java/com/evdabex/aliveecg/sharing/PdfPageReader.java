package com.evdabex.aliveecg.sharing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's PDF reader behind PdfRenderer (android.graphics.pdf.PdfProcessor, native PDFium),
 * which Robolectric's host lacks: it reads a PDF's pages and their sizes (each page's MediaBox,
 * in points) from the file; rendering a page draws nothing on the bitmap.
 */
@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class PdfPageReader {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b[^>]*?/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)\\s*\\]");
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // The descriptor stays open: the renderer closes it.
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        Matcher page = PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        while (page.find()) {
            pages.add(new int[]{Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
        }
        if (pages.isEmpty()) {
            throw new IOException("not a PDF document");
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    @Implementation
    protected int getPageWidth(int index) {
        return pages.get(index)[0];
    }

    @Implementation
    protected int getPageHeight(int index) {
        return pages.get(index)[1];
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean printing) {
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
