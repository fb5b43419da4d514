// Stand-in for iText's com.itextpdf.text.Paragraph (iText is AGPL and not used here); OpenPDF's
// com.lowagie.text.Paragraph does the work.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

	public Paragraph() {
		super();
	}

	public Paragraph(String string) {
		super(string);
	}

	public Paragraph(String string, Font font) {
		super(string, font);
	}
}
