package print

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.print.pdf.PrintedPdfDocument
import java.io.FileOutputStream

/**
 * Hands images to the system print dialog: one image as a bitmap job, several as one document
 * with a page per image.
 */
object PrintHelper {

    /**
     * Prints the image at [path]; an image that cannot be decoded throws.
     */
    fun printWebp(context: Context, path: String) {
        val bitmap = BitmapFactory.decodeFile(path)
            ?: throw IllegalArgumentException("cannot decode $path")
        val helper = androidx.print.PrintHelper(context)
        // FIT keeps the whole image on the page, leaving margins rather than cropping.
        helper.scaleMode = androidx.print.PrintHelper.SCALE_MODE_FIT
        helper.printBitmap(jobName(path), bitmap)
    }

    /**
     * Prints every image of [paths] as one job, each image fitted and centred on its own page.
     */
    fun printFiles(context: Context, paths: List<String>) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // Copied, so later changes to the caller's list do not alter the pages of this job.
        val files = ArrayList(paths)
        // The job is named after the first file; an empty list gives "document" and a document of
        // zero pages.
        printManager.print(jobName(files.firstOrNull() ?: "document"), object : PrintDocumentAdapter() {
            private var attributes: PrintAttributes? = null

            override fun onLayout(
                oldAttributes: PrintAttributes?,
                newAttributes: PrintAttributes,
                cancellationSignal: CancellationSignal?,
                callback: LayoutResultCallback,
                extras: Bundle?
            ) {
                // Kept for onWrite, which sizes pages from the latest layout; stored even when the
                // layout is cancelled.
                attributes = newAttributes
                if (cancellationSignal?.isCanceled == true) {
                    callback.onLayoutCancelled()
                    return
                }
                val info = PrintDocumentInfo.Builder("images.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(files.size)
                    .build()
                // Only changed attributes ask for a fresh write; the page count depends on the
                // file list alone.
                callback.onLayoutFinished(info, newAttributes != oldAttributes)
            }

            override fun onWrite(
                pages: Array<out PageRange>,
                destination: ParcelFileDescriptor,
                cancellationSignal: CancellationSignal?,
                callback: WriteResultCallback
            ) {
                // The non-null assertion relies on onLayout having run before any onWrite.
                val document = PrintedPdfDocument(context, attributes!!)
                try {
                    // Every page is written whatever range was asked for, and the result reports
                    // ALL_PAGES to match.
                    for ((index, file) in files.withIndex()) {
                        if (cancellationSignal?.isCanceled == true) {
                            callback.onWriteCancelled()
                            return
                        }
                        val page = document.startPage(index)
                        val bitmap = BitmapFactory.decodeFile(file)
                        // An image that fails to decode leaves its page blank instead of failing
                        // the job.
                        if (bitmap != null) {
                            val area = page.info.contentRect
                            // Example: a 500x700 content area and a 1000x500 image give scale
                            // min(0.5, 1.4) = 0.5, a 500x250 picture, left offset 0 and top offset
                            // 225.
                            val scale = minOf(
                                area.width().toFloat() / bitmap.width,
                                area.height().toFloat() / bitmap.height
                            )
                            val w = (bitmap.width * scale).toInt()
                            val h = (bitmap.height * scale).toInt()
                            val left = area.left + (area.width() - w) / 2
                            val top = area.top + (area.height() - h) / 2
                            page.canvas.drawBitmap(bitmap, null, Rect(left, top, left + w, top + h), null)
                        }
                        document.finishPage(page)
                    }
                    FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
                    callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
                } catch (e: Exception) {
                    // e.message may be null.
                    callback.onWriteFailed(e.message)
                } finally {
                    // Runs on every path, the cancel return included, so the document is always
                    // closed.
                    document.close()
                }
            }
        }, null)
    }

    /**
     * Last path segment: "/sdcard/a/b.webp" gives "b.webp"; a path without '/' is returned whole.
     */
    private fun jobName(path: String): String = path.substringAfterLast('/')
}
