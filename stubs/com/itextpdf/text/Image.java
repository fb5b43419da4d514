// Stand-in for iText's com.itextpdf.text.Image (iText is AGPL and not used here). It holds the
// com.lowagie.text.Image that OpenPDF's factory builds, since that factory picks the subclass.
package com.itextpdf.text;

import java.io.IOException;

public class Image {

	final com.lowagie.text.Image image;

	private Image(com.lowagie.text.Image image) {
		this.image = image;
	}

	public static Image getInstance(byte[] imgb) throws IOException {
		return new Image(com.lowagie.text.Image.getInstance(imgb));
	}

	public void scaleAbsolute(float newWidth, float newHeight) {
		image.scaleAbsolute(newWidth, newHeight);
	}
}
