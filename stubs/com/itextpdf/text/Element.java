// Stand-in for iText's com.itextpdf.text.Element (iText is AGPL and not used here): the alignment
// constants, which are OpenPDF's com.lowagie.text.Element ones.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
