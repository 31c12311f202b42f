// Stand-in for the PDF viewer library's PDFView (a renderer: the served fork draws through native
// pdfium built for Android only). It reads the document stream, counts the document's pages and
// shows the pages chosen as loaded ("Page 1 of N"); it draws no page content.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int documentPages;
    private int pageCount;
    private boolean loaded;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(40f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffeeeeee);
        String status = loaded ? "Page 1 of " + pageCount : "No document";
        canvas.drawText(status, getWidth() / 2f, getHeight() / 2f, paint);
    }

    public class Configurator {
        private final InputStream stream;
        private int[] pages;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator pages(int... pages) {
            this.pages = pages;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object handle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            loaded = false;
            documentPages = 0;
            pageCount = 0;
            if (stream != null) {
                try (InputStream in = stream) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    Matcher matcher = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                    while (matcher.find()) {
                        documentPages++;
                    }
                    pageCount = pages == null ? documentPages : pages.length;
                    loaded = documentPages > 0;
                } catch (IOException e) {
                    loaded = false;
                }
            }
            invalidate();
        }
    }
}
