// Stand-in for iText's com.itextpdf.text.html.WebColors (iText is AGPL and not used here);
// OpenPDF's com.lowagie.text.html.WebColors parses the colour.
package com.itextpdf.text.html;

import com.itextpdf.text.BaseColor;

public class WebColors {

	public static BaseColor getRGBColor(String name) {
		return new BaseColor(com.lowagie.text.html.WebColors.getRGBColor(name).getRGB());
	}
}
