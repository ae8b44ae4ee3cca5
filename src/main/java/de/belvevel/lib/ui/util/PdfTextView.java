/*
 * An AppCompatTextView that also stores a link string through a plain getter and setter; its only
 * constructor is the two-argument one used for XML inflation.
 */
package de.belvevel.lib.ui.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PdfTextView extends AppCompatTextView {
    private String pdfLink;

    public PdfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getPdfLink() {
        return pdfLink;
    }

    public void setPdfLink(String link) {
        pdfLink = link;
    }
}
