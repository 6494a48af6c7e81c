// Stand-in for com.github.barteksc.pdfviewer.PDFView of the android-pdf-viewer library (not
// served by any registry here): a plain View that takes the file and page settings and renders
// nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    private File file;
    private boolean swipeEnabled = true;
    private int[] pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private int[] pages;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator pages(int... pages) {
            this.pages = pages;
            return this;
        }

        /**
         * Only copies the settings into the view and asks for a redraw; the library's load() opens
         * and decodes the file, whereas here nothing checks that it exists.
         */
        public void load() {
            PDFView.this.file = file;
            PDFView.this.swipeEnabled = enableSwipe;
            PDFView.this.pages = pages;
            invalidate();
        }
    }
}
