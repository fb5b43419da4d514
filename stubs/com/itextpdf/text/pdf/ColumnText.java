// Stand-in for iText's com.itextpdf.text.pdf.ColumnText (iText is AGPL and not used here); OpenPDF's
// com.lowagie.text.pdf.ColumnText does the work.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class ColumnText {

	public static void showTextAligned(PdfContentByte canvas, int alignment, Phrase phrase, float x, float y,
			float rotation) {
		com.lowagie.text.pdf.ColumnText.showTextAligned(canvas.cb, alignment, phrase, x, y, rotation);
	}
}
