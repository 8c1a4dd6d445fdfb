package com.evdabex.aliveecg.sharing;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android's PDF writer (android.graphics.pdf.PdfDocument), whose drawing is native code that
 * Robolectric's host lacks (it has no shadow of it, and no native graphics on Linux Arm): each
 * page is a canvas of the page's size, and writeTo writes a PDF of the pages with the text and
 * the lines drawn on them, in points from the page's top left as Android's are; other drawing is
 * left out.
 */
@Implements(PdfDocument.class)
public class PdfDocumentWriter {
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Canvas> canvases = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Canvas canvas = new Canvas();
        ShadowLegacyCanvas size = Shadow.extract(canvas);
        size.setWidth(info.getPageWidth());
        size.setHeight(info.getPageHeight());
        pages.add(info);
        canvases.add(canvas);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            int height = pages.get(i).getPageHeight();
            ShadowLegacyCanvas canvas = Shadow.extract(canvases.get(i));
            StringBuilder content = new StringBuilder("0.5 w\n");
            for (int j = 0; j < canvas.getLinePaintHistoryCount(); j++) {
                ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(j);
                content.append(String.format(Locale.ROOT, "%.2f %.2f m %.2f %.2f l S\n",
                        line.startX, height - line.startY, line.stopX, height - line.stopY));
            }
            for (int j = 0; j < canvas.getTextHistoryCount(); j++) {
                ShadowCanvas.TextHistoryEvent text = canvas.getDrawnTextEvent(j);
                content.append(String.format(Locale.ROOT, "BT /F1 %.1f Tf %.2f %.2f Td (%s) Tj ET\n", text.paint.getTextSize(),
                        text.x, height - text.y, text.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")));
            }
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pages.get(i).getPageWidth() + " " + height
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "endstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
