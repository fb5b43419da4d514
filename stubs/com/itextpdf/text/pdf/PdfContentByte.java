// Stand-in for iText's com.itextpdf.text.pdf.PdfContentByte (iText is AGPL and not used here). It
// holds OpenPDF's com.lowagie.text.pdf.PdfContentByte, which ColumnText writes to.
package com.itextpdf.text.pdf;

public class PdfContentByte {

	final com.lowagie.text.pdf.PdfContentByte cb;

	PdfContentByte(com.lowagie.text.pdf.PdfContentByte cb) {
		this.cb = cb;
	}
}
