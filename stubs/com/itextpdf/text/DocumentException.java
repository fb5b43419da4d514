// Stand-in for iText's checked com.itextpdf.text.DocumentException (iText is AGPL and not used
// here). It only names the exception in throws clauses; OpenPDF reports its errors with its own
// unchecked com.lowagie.text.DocumentException.
package com.itextpdf.text;

public class DocumentException extends Exception {
}
