package app.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.f_2;
import com.itextpdf.text.pdf.PdfWriter;

public interface PdfWriterCallback {

    /**
     * Called with the writer and document so content can be drawn directly; may abort with
     * DocumentException.
     */
    void onWrite(PdfWriter writer, f_2 document) throws DocumentException;
}
