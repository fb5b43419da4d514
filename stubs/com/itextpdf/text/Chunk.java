// Stand-in for iText's com.itextpdf.text.Chunk (iText is AGPL and not used here); OpenPDF's
// com.lowagie.text.Chunk does the work.
package com.itextpdf.text;

import com.lowagie.text.pdf.draw.DrawInterface;

public class Chunk extends com.lowagie.text.Chunk {

	public Chunk(String content, Font font) {
		super(content, font);
	}

	public Chunk(Image image, float offsetX, float offsetY) {
		super(image.image, offsetX, offsetY);
	}

	public Chunk(DrawInterface separator) {
		super(separator);
	}
}
