// Stand-in for iText's com.itextpdf.text.Phrase (iText is AGPL and not used here); OpenPDF's
// com.lowagie.text.Phrase does the work.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {

	public Phrase(String string) {
		super(string);
	}

	public Phrase(String string, Font font) {
		super(string, font);
	}
}
