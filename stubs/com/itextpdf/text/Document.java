// Stand-in for iText's com.itextpdf.text.Document (iText is AGPL and not used here); OpenPDF's
// com.lowagie.text.Document does the work (open, add, close, addTitle and the other metadata).
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

	public Document(com.lowagie.text.Rectangle pageSize) {
		super(pageSize);
	}
}
