/*
 * Callback receiving the iText PdfWriter and Document to write content, which may throw
 * DocumentException.
 */
package app.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfWriter;

public interface PdfWriterCallback {

    void onWrite(PdfWriter writer, Document document) throws DocumentException;
}
