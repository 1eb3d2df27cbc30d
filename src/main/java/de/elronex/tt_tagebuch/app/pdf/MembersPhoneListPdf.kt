/*
 * Renders a member phone list into an A4 PDF file with Android's PdfDocument. Members are sorted
 * by name, and each one gets a bold name line, a line with the birth date or a placeholder, and
 * one indented line per phone number from memberPhoneLines. A running y offset grows with each
 * drawStatic call. A new page starts whenever the next block would cross the bottom margin.
 */
package de.elronex.tt_tagebuch.app.pdf

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberContactDto
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** A4 bei 72 dpi */
private const val PAGE_W = 595
private const val PAGE_H = 842
private const val MARGIN = 40f
/**
 * 515pt, which is the page width minus both margins.
 */
private const val MAX_TEXT_W = PAGE_W - 2 * MARGIN.toInt()

private fun newBodyPaint(): TextPaint =
    TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF000000.toInt()
        textSize = 10f
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        textLocale = Locale.GERMANY
    }

private fun newTitlePaint(): TextPaint =
    TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF000000.toInt()
        textSize = 14f
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

private fun newBoldPaint(): TextPaint =
    TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF000000.toInt()
        textSize = 10f
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        textLocale = Locale.GERMANY
    }

private fun drawStatic(
    canvas: Canvas,
    text: String,
    paint: TextPaint,
    x: Float,
    y: Float,
): Float {
    // Empty text draws nothing and leaves y unchanged.
    if (text.isEmpty()) return y
    val layout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, MAX_TEXT_W)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1.05f)
            .setIncludePad(false)
            .build()
    // Shifting the canvas lets the layout draw at its own origin, and restore undoes the shift for
    // later calls.
    canvas.save()
    canvas.translate(x, y)
    layout.draw(canvas)
    canvas.restore()
    // The next y is the layout height plus a 4pt gap.
    return y + layout.height + 4f
}

private fun formatBirthDe(birthDate: String?): String {
    if (birthDate.isNullOrBlank()) return ""
    // Keeps only the ISO date part, so "2001-04-05T10:00" prints as "05.04.2001"; any parse
    // failure yields an empty string.
    val s = birthDate.trim().take(10)
    return runCatching { LocalDate.parse(s).format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)) }
        .getOrElse { "" }
}

private fun memberPhoneLines(m: Member): List<PhoneLine> {
    // Primary contacts come first, since false sorts before true, then they are ordered by id with
    // null ids treated as 0.
    val fromContacts = m.contacts
        .filter { it.type == "phone" && it.value.isNotBlank() }
        .sortedWith(
            compareBy(
                { !it.isPrimary },
                { it.id ?: 0 },
            ),
        )
    val lines =
        fromContacts.map { c ->
            val v = c.value.trim()
            val suffix =
                if (c.isParent) {
                    val name = c.parentName?.trim().orEmpty()
                    // Falls back to "(Eltern)" when the parent name is blank.
                    if (name.isNotEmpty()) " ($name)" else " (Eltern)"
                } else {
                    ""
                }
            PhoneLine(value = "$v$suffix", label = null)
        }.toMutableList()
    val legacy = m.phone?.trim().orEmpty()
    // The legacy phone field is used only when no contact produced a line.
    if (lines.isEmpty() && legacy.isNotEmpty()) {
        lines.add(PhoneLine(value = legacy, label = null))
    }
    return lines
}

fun writeMembersPhoneListPdf(
    outFile: File,
    titleLine: String,
    members: List<Member>,
) {
    val sorted =
        members.sortedWith(
            compareBy<Member>({ it.lastName.lowercase(Locale.GERMANY) }, { it.firstName.lowercase(Locale.GERMANY) }),
        )
    val doc = PdfDocument()
    var pageNum = 0
    fun openPage(): PdfDocument.Page {
        pageNum++
        val info =
            PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNum).create()
        return doc.startPage(info)
    }
    var page = openPage()
    var canvas = page.canvas
    var y = MARGIN

    // Breaks when the block would pass 802pt, the page height minus the margin; page, canvas and y
    // are then replaced for all later draws.
    fun newPageIfNeeded(extra: Float) {
        if (y + extra > PAGE_H - MARGIN) {
            doc.finishPage(page)
            page = openPage()
            canvas = page.canvas
            y = MARGIN
        }
    }

    val titlePaint = newTitlePaint()
    val bodyPaint = newBodyPaint()
    val boldPaint = newBoldPaint()
    y = drawStatic(canvas, titleLine, titlePaint, MARGIN, y)
    y = drawStatic(canvas, "", bodyPaint, MARGIN, y)
    y = drawStatic(canvas, "Name, Vorname", boldPaint, MARGIN, y)
    y = drawStatic(canvas, "Geburtsdatum / Telefon", bodyPaint, MARGIN, y)
    y = drawStatic(canvas, "—".repeat(42), bodyPaint, MARGIN, y)

    for (m in sorted) {
        val phones = memberPhoneLines(m)
        val name = "${m.lastName}, ${m.firstName}".trim()
        val bd = formatBirthDe(m.birthDate)
        // Without phones the block shows a dash, e.g. "Geboren: 05.04.2001 — —" or just "—"; with
        // phones and no birth date it is empty.
        val block = buildString {
            if (bd.isNotEmpty()) append("Geboren: $bd")
            if (phones.isEmpty()) {
                if (isNotEmpty()) append(" — ")
                append("—")
            }
        }
        // Reserved height, e.g. two phones give 14*2+18 = 46pt; a member with no phones counts as
        // having one.
        val blockH = 14f * phones.size.coerceAtLeast(1) + 18f
        newPageIfNeeded(blockH)
        y = drawStatic(canvas, name, boldPaint, MARGIN, y)
        y = drawStatic(canvas, block, bodyPaint, MARGIN, y)
        if (phones.isEmpty()) {
            y += 4f
        } else {
            for (p in phones) {
                // Each phone line is checked on its own, so a long phone list can continue on the
                // next page.
                newPageIfNeeded(16f)
                y = drawStatic(canvas, "Tel.: ${p.value}", bodyPaint, MARGIN + 12f, y)
            }
        }
        y = drawStatic(canvas, "", bodyPaint, MARGIN, y)
    }

    // The last page must be finished before writeTo.
    doc.finishPage(page)
    FileOutputStream(outFile).use { out ->
        doc.writeTo(out)
    }
    doc.close()
}
