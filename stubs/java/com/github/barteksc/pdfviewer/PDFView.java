// Stand-in for the PDF viewer library's PDFView (a renderer: the served fork draws through native
// pdfium built for Android only). It reads the document stream, counts the document's pages and
// shows the pages chosen as loaded ("N pages", drawn and as the view's description); it draws no
// page content.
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

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(40f);
        paint.setTextAlign(Paint.Align.CENTER);
        setContentDescription("No document");
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffeeeeee);
        canvas.drawText(String.valueOf(getContentDescription()), getWidth() / 2f, getHeight() / 2f, paint);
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

        /**
         * From here through spacing, each option is ignored in this stub, whereas the library
         * applies them to swiping, double-tap zoom, the first page, annotations, the password, the
         * scroll handle, antialiasing and page spacing.
         */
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

        /**
         * Runs at once on the calling thread in this stub; the library decodes the document in the
         * background and then renders its pages.
         */
        public void load() {
            int documentPages = 0;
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
                } catch (IOException e) {
                    documentPages = 0;
                }
            }
            int shown = pages == null ? documentPages : pages.length;
            setContentDescription(documentPages > 0 ? shown + " pages" : "No document");
            invalidate();
        }
    }
}
