// Stand-in for iText's com.itextpdf.text.BaseColor (iText is AGPL and not used here). It is a
// java.awt.Color, so it passes straight into OpenPDF (com.lowagie.text), which takes Color.
package com.itextpdf.text;

import java.awt.Color;

public class BaseColor extends Color {

	public static final BaseColor WHITE = new BaseColor(0xFFFFFFFF);

	/**
	 * Reads the int as ARGB, as iText does.
	 */
	public BaseColor(int argb) {
		super(argb, true);
	}
}
