package de.elronex.tt_tagebuch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric has no PdfDocument (its natives leave the document "closed"). This shadow draws each page on a
 * bitmap canvas and writes a minimal PDF file, so the app's PDF code runs up to sharing the file.
 */
@Implements(PdfDocument::class)
class PdfDocumentShadow {
    @Implementation
    fun nativeCreateDocument(): Long = 1

    @Implementation
    fun nativeFinishPage(document: Long) = Unit

    @Implementation
    fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF-1.4\n%%EOF\n".toByteArray())

    @Implementation
    fun nativeClose(document: Long) = Unit

    companion object {
        // The page's canvas takes over (and frees) the native canvas of these; they are kept so they are never freed twice.
        private val borrowed = mutableListOf<Canvas>()

        @JvmStatic
        @Implementation
        fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long {
            val canvas = Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
            borrowed += canvas
            return Canvas::class.java.getMethod("getNativeCanvasWrapper").invoke(canvas) as Long
        }
    }
}
