// Stand-in for iText's com.itextpdf.text.pdf.PdfPageEventHelper (iText is AGPL and not used here):
// the page event base class; PdfWriter.setPageEvent hands OpenPDF's end-of-page event to it.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfPageEventHelper {

	/**
	 * Only onEndPage here; iText's helper has more events.
	 */
	public void onEndPage(PdfWriter writer, Document document) {
	}
}
