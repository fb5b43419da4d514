// Stand-in for iText's com.itextpdf.text.Font (iText is AGPL and not used here); OpenPDF's
// com.lowagie.text.Font does the work, with FontFamily mapped to its int family constants.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

	/**
	 * Two families only; iText's also has COURIER, TIMES_ROMAN, SYMBOL, ZAPFDINGBATS.
	 */
	public enum FontFamily {
		HELVETICA(com.lowagie.text.Font.HELVETICA),
		UNDEFINED(com.lowagie.text.Font.UNDEFINED);

		final int family;

		FontFamily(int family) {
			this.family = family;
		}
	}

	public Font(FontFamily family, float size, int style) {
		super(family.family, size, style);
	}

	public Font(FontFamily family, float size, int style, BaseColor color) {
		super(family.family, size, style, color);
	}
}
