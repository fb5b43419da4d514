// Stand-in for iText's com.itextpdf.text.pdf.PdfWriter (iText is AGPL and not used here). It holds
// the com.lowagie.text.pdf.PdfWriter that OpenPDF binds to the document, which does the work.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {

	private final com.lowagie.text.pdf.PdfWriter writer;
	private final Document document;

	private PdfWriter(com.lowagie.text.pdf.PdfWriter writer, Document document) {
		this.writer = writer;
		this.document = document;
	}

	public static PdfWriter getInstance(Document document, OutputStream os) {
		// Declares no DocumentException, unlike iText's getInstance; OpenPDF's own is unchecked.
		return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os), document);
	}

	/**
	 * OpenPDF calls the event with its internal document; the event gets this writer and the
	 * document it was bound to, which has the same page size and margins.
	 */
	public void setPageEvent(final PdfPageEventHelper event) {
		writer.setPageEvent(new com.lowagie.text.pdf.PdfPageEventHelper() {
			@Override
			public void onEndPage(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
				event.onEndPage(PdfWriter.this, document);
			}
		});
	}

	public PdfContentByte getDirectContent() {
		return new PdfContentByte(writer.getDirectContent());
	}

	public int getPageNumber() {
		return writer.getPageNumber();
	}
}
