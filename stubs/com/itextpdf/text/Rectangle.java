// Stand-in for iText's com.itextpdf.text.Rectangle (iText is AGPL and not used here); OpenPDF's
// com.lowagie.text.Rectangle does the work and gives the border constants (TOP, BOTTOM, BOX).
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {

	public Rectangle(com.lowagie.text.Rectangle rect) {
		super(rect);
	}
}
