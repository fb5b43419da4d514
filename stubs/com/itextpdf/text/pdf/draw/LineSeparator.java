// Stand-in for iText's com.itextpdf.text.pdf.draw.LineSeparator (iText is AGPL and not used here);
// OpenPDF's com.lowagie.text.pdf.draw.LineSeparator does the work.
package com.itextpdf.text.pdf.draw;

public class LineSeparator extends com.lowagie.text.pdf.draw.LineSeparator {

	public LineSeparator() {
		super();
	}
}
