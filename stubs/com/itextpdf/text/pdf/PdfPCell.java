// Stand-in for iText's com.itextpdf.text.pdf.PdfPCell (iText is AGPL and not used here); OpenPDF's
// com.lowagie.text.pdf.PdfPCell does the work.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

	public PdfPCell() {
		super();
	}

	public PdfPCell(Phrase phrase) {
		super(phrase);
	}
}
