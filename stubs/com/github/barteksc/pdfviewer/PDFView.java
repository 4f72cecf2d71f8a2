// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer): no renderer. It keeps the PDF file
// it was given, counts its pages (the "/Type /Page" objects) and shows the file name and page count.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private File file;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public File getFile() {
        return file;
    }

    /** 0 when the file could not be read. */
    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Replaces whatever document was shown before. */
    private void show(File file, int defaultPage) {
        this.file = file;
        pageCount = 0;
        try {
            Matcher m = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            while (m.find()) {
                pageCount++;
            }
        } catch (IOException e) {
            pageCount = 0;
        }
        currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
        setText(file.getName() + "\n" + pageCount + " pages");
    }

    public class Configurator {
        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** Nothing is rendered, so there are no annotations to draw. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /** The app passes null (no scroll handle). */
        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        /** Gap between pages in dp; no pages are drawn. */
        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            show(file, defaultPage);
        }
    }
}
