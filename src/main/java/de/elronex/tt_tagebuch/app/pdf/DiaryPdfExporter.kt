/*
 * Renders training data as multi-page PDF files with Android's PdfDocument, using pages of PAGE_W
 * by PAGE_H points. Each public function opens a document, draws a header and then bulleted
 * entries through drawStatic, which wraps text to MAX_TEXT_W and returns the y position for the
 * next entry. A local newPageIfNeeded finishes the current page and opens a new one when too
 * little room is left. When drawing is done, the last page is finished, the document is written to
 * the output file and then closed.
 */
package de.elronex.tt_tagebuch.app.pdf

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.DiaryFreeformActivity
import de.elronex.tt_tagebuch.shared.api.models.DiaryPlanGroup
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.displayTitle
import de.elronex.tt_tagebuch.shared.api.models.isPresentParticipant

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

private const val PAGE_W = 595
private const val PAGE_H = 842
private const val MARGIN = 40f
/**
 * Wrap width is 595 - 2 * 40 = 515 points, so text drawn at x = MARGIN leaves the same margin on
 * the right.
 */
private const val MAX_TEXT_W = PAGE_W - 2 * MARGIN.toInt()

private fun newTitlePaint(): TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.BLACK
    textSize = 16f
    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
}

private fun newBodyPaint(): TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.BLACK
    textSize = 11f
    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
    textLocale = Locale.GERMANY
}

private fun drawStatic(canvas: Canvas, text: String, paint: TextPaint, x: Float, yTop: Float): Float {
    // Empty text draws nothing and returns yTop unchanged, so the calls that pass "" add no
    // vertical space.
    if (text.isEmpty()) return yTop
    val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, MAX_TEXT_W)
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setLineSpacing(0f, 1.05f)
        .setIncludePad(false)
        .build()
    // The layout always draws at the canvas origin, so the canvas is shifted to (x, yTop) and
    // restored afterwards; without restore, every later draw would inherit the shift.
    canvas.save()
    canvas.translate(x, yTop)
    layout.draw(canvas)
    canvas.restore()
    // The next top is the layout height plus a 6 pt gap. For example, yTop 40 with a two-line
    // layout 30 pt high returns 76.
    return yTop + layout.height + 6f
}

fun writeTrainingPlanPdf(
    outFile: File,
    clubName: String,
    dateLabel: String,
    timeLabel: String,
    planItems: List<DiaryDateActivityItem>,
    timeblockFallback: String,
) {
    val doc = PdfDocument()
    var pageNum = 0
    // pageNum is incremented first, so pages are numbered from 1. PdfDocument allows only one open
    // page, so callers finish the current page before opening another.
    fun openPage(): PdfDocument.Page {
        pageNum++
        val info = PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNum).create()
        return doc.startPage(info)
    }

    var page = openPage()
    var canvas = page.canvas
    var y = MARGIN
    val headline = newTitlePaint()
    val body = newBodyPaint()

    // Only the reserved height minBottom is checked, not the real height of the text drawn next.
    // For example, with y = 770 and minBottom 40, 810 > 842 - 40 = 802, so a new page starts at y
    // = 40.
    fun newPageIfNeeded(minBottom: Float) {
        if (y + minBottom > PAGE_H - MARGIN) {
            doc.finishPage(page)
            page = openPage()
            canvas = page.canvas
            y = MARGIN
        }
    }

    y = drawStatic(canvas, "Trainingsplan – $clubName", headline, MARGIN, y)
    y = drawStatic(canvas, "Datum: $dateLabel", body, MARGIN, y)
    y = drawStatic(canvas, "Zeiten: $timeLabel", body, MARGIN, y)
    y = drawStatic(canvas, "", body, MARGIN, y)

    // A null groupId sorts as 0, so ungrouped items mix with group 0. Items are then ordered by
    // orderId, with id breaking ties.
    val plan = planItems.sortedWith(compareBy({ it.groupId ?: 0 }, { it.orderId }, { it.id }))
    for (item in plan) {
        val line = buildString {
            append(item.displayTitle(timeblockFallback).ifBlank { "Eintrag ${item.id}" })
            val dTxt = item.durationText?.takeIf { it.isNotBlank() }
            when {
                dTxt != null -> append(" — $dTxt")
                item.duration != null -> append(" — ${item.duration} min")
            }
            val pg = item.planGroup
            if (pg != null && !pg.name.isNullOrBlank()) {
                append(" — Gruppe: ${pg.name}")
            }
        }
        newPageIfNeeded(40f)
        y = drawStatic(canvas, "• $line", body, MARGIN, y)
    }

    // The open page must be finished before writeTo. The use block closes the stream even if
    // writing throws.
    doc.finishPage(page)
    FileOutputStream(outFile).use { os -> doc.writeTo(os) }
    doc.close()
}

/**
 * Draws the section heading, then attendance for each active member, then free-form activities,
 * then the sorted plan with each activity's participants and its group activities.
 */
fun writeTrainingDaySummaryPdf(
    outFile: File,
    clubName: String,
    dateLabel: String,
    timeLabel: String,
    activeMembers: List<Member>,
    participants: List<DiaryTrainingParticipant>,
    freeform: List<DiaryFreeformActivity>,
    planItems: List<DiaryDateActivityItem>,
    planGroups: List<DiaryPlanGroup>,
    activityParticipantRows: Map<Int, List<Int>>,
    timeblockFallback: String,
) {
    val doc = PdfDocument()
    var pageNum = 0
    fun openPage(): PdfDocument.Page {
        pageNum++
        val info = PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNum).create()
        return doc.startPage(info)
    }

    var page = openPage()
    var canvas = page.canvas
    var y = MARGIN
    val headline = newTitlePaint()
    val body = newBodyPaint()

    fun newPageIfNeeded(minBottom: Float) {
        if (y + minBottom > PAGE_H - MARGIN) {
            doc.finishPage(page)
            page = openPage()
            canvas = page.canvas
            y = MARGIN
        }
    }

    y = drawStatic(canvas, "Trainingstag – $clubName", headline, MARGIN, y)
    y = drawStatic(canvas, "Datum: $dateLabel", body, MARGIN, y)
    y = drawStatic(canvas, "Zeiten: $timeLabel", body, MARGIN, y)
    y = drawStatic(canvas, "", body, MARGIN, y)
    y = drawStatic(canvas, "Teilnehmer (laut App-Stand)", headline, MARGIN, y)

    // The list follows the order of activeMembers. Each member takes the first participant row
    // with a matching memberId; members who have no row still get a line.
    val partLines = activeMembers.map { m ->
        val p = participants.find { it.memberId == m.id }
        val name = "${m.lastName}, ${m.firstName}"
        when {
            p == null -> "$name — (keine Teilnahme-Zeile)"
            p.isPresentParticipant() -> "$name — anwesend"
            else -> {
                // Status is compared in lowercase, so "Excused" and "excused" both match. Other
                // statuses are printed as stored, and null is printed as "?".
                val st = p.attendanceStatus?.lowercase()
                if (st == "excused") "$name — entschuldigt"
                else if (st == "cancelled") "$name — abgesagt"
                else "$name — (${p.attendanceStatus ?: "?"})"
            }
        }
    }
    // An empty section shows a dash so that the heading is never left without content.
    if (partLines.isEmpty()) {
        y = drawStatic(canvas, "—", body, MARGIN, y)
    } else {
        for (line in partLines) {
            newPageIfNeeded(30f)
            y = drawStatic(canvas, "• $line", body, MARGIN, y)
        }
    }

    // Reserves 60 pt before each section so that the heading and at least its first entry stay on
    // the same page.
    newPageIfNeeded(60f)
    y = drawStatic(canvas, "", body, MARGIN, y)
    y = drawStatic(canvas, "Weitere Tages-Aktivitäten", headline, MARGIN, y)
    if (freeform.isEmpty()) {
        y = drawStatic(canvas, "—", body, MARGIN, y)
    } else {
        for (fa in freeform) {
            newPageIfNeeded(30f)
            y = drawStatic(canvas, "• ${fa.description}", body, MARGIN, y)
        }
    }

    newPageIfNeeded(60f)
    y = drawStatic(canvas, "", body, MARGIN, y)
    y = drawStatic(canvas, "Trainingsplan (Aktivitäten)", headline, MARGIN, y)
    val planSorted = planItems.sortedWith(compareBy({ it.groupId ?: 0 }, { it.orderId }, { it.id }))
    if (planSorted.isEmpty()) {
        y = drawStatic(canvas, "—", body, MARGIN, y)
    } else {
        for (item in planSorted) {
            newPageIfNeeded(40f)
            val head = buildString {
                append(item.displayTitle(timeblockFallback).ifBlank { "Eintrag ${item.id}" })
                val gid = item.groupId
                if (gid != null) {
                    // The group name comes from planGroups. Unknown ids fall back to "Gruppe
                    // <id>".
                    val gName = planGroups.firstOrNull { it.id == gid }?.name ?: "Gruppe $gid"
                    append(" [$gName]")
                }
                val dTxt = item.durationText?.takeIf { it.isNotBlank() }
                when {
                    dTxt != null -> append(" — $dTxt")
                    item.duration != null -> append(" — ${item.duration} min")
                }
            }
            y = drawStatic(canvas, "• $head", body, MARGIN, y)
            // activityParticipantRows maps an activity id to participant ids, not member ids. Each
            // one is resolved to a participant row, then to an active member. Ids with no match at
            // either step are dropped.
            val partIds = activityParticipantRows[item.id].orEmpty()
            val names = partIds.mapNotNull { dpId ->
                participants.find { it.id == dpId }?.let { dp ->
                    activeMembers.find { it.id == dp.memberId }?.let { "${it.firstName} ${it.lastName}" }
                }
            }
            newPageIfNeeded(30f)
            if (names.isNotEmpty()) {
                y = drawStatic(canvas, "  Teilnehmer: ${names.joinToString(", ")}", body, MARGIN, y)
            }
            for (ga in item.groupActivities) {
                // Group activities without an id have no participant rows to look up and are
                // skipped.
                val gaId = ga.id ?: continue
                val gaPartIds = activityParticipantRows[gaId].orEmpty()
                val gaNames = gaPartIds.mapNotNull { dpId ->
                    participants.find { it.id == dpId }?.let { dp ->
                        activeMembers.find { it.id == dp.memberId }?.let { "${it.firstName} ${it.lastName}" }
                    }
                }
                // The label uses the predefined activity's name, then its code, then a fixed text.
                val grpLabel = ga.groupPredefinedActivity?.name ?: ga.groupPredefinedActivity?.code
                ?: "Gruppenaktivitaet"
                newPageIfNeeded(30f)
                y = drawStatic(canvas, "  - $grpLabel", body, MARGIN, y)
                newPageIfNeeded(30f)
                if (gaNames.isNotEmpty()) {
                    y = drawStatic(canvas, "    Teilnehmer: ${gaNames.joinToString(", ")}", body, MARGIN, y)
                }
            }
        }
    }

    // Finalising works the same way as in writeTrainingPlanPdf: finish the last page, write the
    // file, then close the document.
    doc.finishPage(page)
    FileOutputStream(outFile).use { os -> doc.writeTo(os) }
    doc.close()
}
