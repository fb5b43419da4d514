// Stand-in for iText's com.itextpdf.text.PageSize (iText is AGPL and not used here): OpenPDF's
// com.lowagie.text.PageSize sizes.
package com.itextpdf.text;

public class PageSize {

	/**
	 * Only LETTER here; iText has many more sizes.
	 */
	public static final Rectangle LETTER = new Rectangle(com.lowagie.text.PageSize.LETTER);
}
