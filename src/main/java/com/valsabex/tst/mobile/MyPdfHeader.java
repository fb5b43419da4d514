/*
 * Registered on the writer as a page event, onEndPage runs once for each finished page and draws
 * that page's number with one static font shared by all instances.
 */
package com.valsabex.tst.mobile;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Page event of the JSA report (SaveJSAPdf): writes the page number at the right of the header,
 * in the top margin above the content, in the report's navy.
 */
public class MyPdfHeader extends PdfPageEventHelper {

	private static Font fontHeader = new Font(FontFamily.HELVETICA, 9, Font.NORMAL, WebColors.getRGBColor("#0d004c"));

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		// The text is right-aligned so it ends at document.right(). The baseline sits 12 points
		// above document.top(), and rotation 0 keeps it horizontal.
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
				new Phrase("Page " + writer.getPageNumber(), fontHeader), document.right(), document.top() + 12, 0);
	}
}
