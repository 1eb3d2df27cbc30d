/*
 * Provides an editor dialog and a read-only viewer dialog for an exercise drawing, plus a Canvas
 * preview that animates the ball path. The editor keeps its form fields and an immutable
 * DiaryCourtDrawingData in remembered state. Choice rows replace single fields through copy, and
 * on save everything is packed into a PredefinedActivityUpsertBody, with the drawing serialized by
 * toJson. Both dialogs pass a counter into DiaryCourtDrawingPreview, and raising it restarts the
 * animation. The preview maps target numbers 1 to 9 onto a 3x3 grid on either half of the court,
 * chains segments from the hit point, and draws only as much of their total length as the
 * animation progress allows.
 */
package de.elronex.tt_tagebuch.app.ui

import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityUpsertBody
import kotlin.math.sqrt

private const val TAG = "DiaryCourtDrawing"

@Composable
fun DiaryCourtDrawingDialog(
    dto: PredefinedActivityDto?,
    onDismiss: () -> Unit,
    onSave: (PredefinedActivityUpsertBody) -> Unit,
) {
    // Every field is keyed on dto?.id, so opening the dialog for another activity resets all
    // inputs, while recompositions for the same id keep the edits. A null dto gives empty fields.
    var name by remember(dto?.id) { mutableStateOf(dto?.name ?: "") }
    var code by remember(dto?.id) { mutableStateOf(dto?.code ?: "") }
    var durationInput by remember(dto?.id) { mutableStateOf(dto?.duration?.toString() ?: "") }
    var durationText by remember(dto?.id) { mutableStateOf(dto?.durationText ?: "") }
    // The drawing is only ever replaced with a new copy and never mutated, so each edit reaches
    // Compose as a new state value.
    var drawing by remember(dto?.id) { mutableStateOf(DiaryCourtDrawingData.fromJson(dto?.drawingData)) }
    // newSide, newType and newTarget hold the follow-up stroke still being composed. newTarget
    // starts empty, so the add button stays disabled until a target is picked.
    var newSide by remember(dto?.id) { mutableStateOf("VH") }
    var newType by remember(dto?.id) { mutableStateOf("US") }
    var newTarget by remember(dto?.id) { mutableStateOf("") }
    // previewKey is not keyed on the dto. Any increment changes the preview's LaunchedEffect key
    // and replays the animation from zero.
    var previewKey by remember { mutableStateOf(0) }
    val configuration = LocalConfiguration.current
    val dialogFraction = 0.6f
    // The width is 60% of the screen but never under 320dp; for example, a 400dp screen gives
    // 240dp, which is raised to 320dp. The height is 86% of the screen, with a floor of 240dp.
    val dialogWidth = (configuration.screenWidthDp * dialogFraction).dp.coerceAtLeast(320.dp)
    val dialogHeight = (configuration.screenHeightDp * 0.86f).dp.coerceAtLeast(240.dp)
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier
                .widthIn(min = dialogWidth, max = dialogWidth)
                .padding(12.dp),
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Uebungszeichnung", style = MaterialTheme.typography.h6)
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Uebung") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it },
                    label = { Text("Code (optional)") },
                    singleLine = true,
                )
                // The box caps the drawing area at dialogHeight, while the surrounding Column
                // scrolls the whole form.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = dialogHeight)
                        .onGloballyPositioned { coords ->
                            Log.d(TAG, "Dialog Box size=${coords.size}")
                        },
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Picking a value writes it even if it is already selected, so a choice
                        // row can change a field but never clear it.
                        DrawingChoiceRow("Start", listOf("AS1", "AS2", "AS3"), drawing.start) { drawing = drawing.copy(start = it) }
                        DrawingChoiceRow("Schlagseite", listOf("VH", "RH"), drawing.stroke) { drawing = drawing.copy(stroke = it) }
                        DrawingChoiceRow("Spin", listOf("US", "OS", "SS", "SUS"), drawing.spin) { drawing = drawing.copy(spin = it) }
                        DrawingChoiceRow("Ziel", (1..9).map { it.toString() }, drawing.target) { drawing = drawing.copy(target = it) }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Only the counter changes here. The restart comes from the preview's
                            // LaunchedEffect reacting to the new key.
                            OutlinedButton(onClick = { previewKey += 1 }) {
                                Text("Vorschau abspielen")
                            }
                        }
                        DiaryCourtDrawingPreview(drawing, playKey = previewKey)
                    }
                }
                if (drawing.additionalStrokes.isNotEmpty()) {
                    Text("Folgeschlaege", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.caption)
                    drawing.additionalStrokes.forEachIndexed { index, stroke ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Numbering starts at 2 because the main stroke counts as the first
                            // one.
                            Text("${index + 2}. ${stroke.side} ${stroke.type} -> ${stroke.target}")
                            TextButton(onClick = {
                                drawing = drawing.copy(additionalStrokes = drawing.additionalStrokes.filterIndexed { i, _ -> i != index })
                            }) { Text("Entfernen") }
                        }
                    }
                }
                // The add section disappears once four follow-up strokes exist, which caps the
                // list at four in this dialog. Removing a stroke shows the section again.
                if (drawing.additionalStrokes.size < 4) {
                    Text("Folgeschlag hinzufuegen", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.caption)
                    DrawingChoiceRow("Seite", listOf("VH", "RH"), newSide) { newSide = it }
                    DrawingChoiceRow("Schlag", listOf("US", "OS", "SS", "SUS"), newType) { newType = it }
                    DrawingChoiceRow("Ziel", (1..9).map { it.toString() }, newTarget) { newTarget = it }
                    OutlinedButton(
                        onClick = {
                            drawing = drawing.copy(
                                additionalStrokes = drawing.additionalStrokes + DiaryCourtStroke(newSide, newType, newTarget),
                            )
                            newTarget = ""
                        },
                        enabled = newTarget.isNotBlank(),
                    ) { Text("Hinzufuegen") }
                }
                // The text comes from drawing.fullCode() and is recomputed on every edit.
                Text(drawing.fullCode(), style = MaterialTheme.typography.caption)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = durationText,
                        onValueChange = { durationText = it },
                        label = { Text("Dauer Text") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = durationInput,
                        onValueChange = { durationInput = it.filter { ch -> ch.isDigit() } },
                        label = { Text("Minuten") },
                        modifier = Modifier.fillMaxWidth(0.4f),
                        singleLine = true,
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(
                        onClick = {
                            onSave(
                                PredefinedActivityUpsertBody(
                                    name = name.trim(),
                                    code = code.trim().takeIf { it.isNotBlank() },
                                    duration = durationInput.toIntOrNull(),
                                    durationText = durationText.trim().takeIf { it.isNotBlank() },
                                    drawingData = drawing.toJson(),
                                    excludeFromStats = dto?.excludeFromStats ?: false,
                                ),
                            )
                        },
                        enabled = name.isNotBlank() && drawing.valid,
                    ) { Text("Speichern") }
                    TextButton(onClick = onDismiss) { Text("Abbrechen") }
                }
            }
        }
    }
}

/**
 * Shows a finished drawing read-only in a dialog sized like the editor, with a replay button, the
 * animated preview and the full code text.
 */
@Composable
fun DiaryCourtDrawingViewerDialog(
    title: String,
    data: DiaryCourtDrawingData,
    onDismiss: () -> Unit,
) {
    val configuration = LocalConfiguration.current
    val dialogFraction = 0.6f
    val dialogWidth = (configuration.screenWidthDp * dialogFraction).dp.coerceAtLeast(320.dp)
    val dialogHeight = (configuration.screenHeightDp * 0.86f).dp.coerceAtLeast(240.dp)
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier
                .widthIn(min = dialogWidth, max = dialogWidth)
                .padding(12.dp),
        ) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(title, style = MaterialTheme.typography.h6)
                // replayKey starts at 0, and the LaunchedEffect still runs on first composition,
                // so the animation plays once when the viewer opens. Each press plays it again.
                var replayKey by remember { mutableStateOf(0) }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedButton(onClick = { replayKey += 1 }) { Text("Noch mal ansehen") }
                }
                DiaryCourtDrawingPreview(data, playKey = replayKey)
                Text(data.fullCode(), style = MaterialTheme.typography.body2)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(onClick = onDismiss) { Text("Schliessen") }
                }
            }
        }
    }
}

/**
 * Renders a caption and a horizontally scrollable row of buttons, one per value. The selected
 * value is shown in brackets, and a click passes the value to onSelect. The row keeps no state of
 * its own, so the caller owns the selection.
 */
@Composable
private fun DrawingChoiceRow(
    label: String,
    values: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    Column {
        Text(label, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.caption)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            values.forEach { value ->
                OutlinedButton(onClick = { onSelect(value) }) {
                    Text(if (selected == value) "[$value]" else value)
                }
            }
        }
    }
}

@Composable
fun DiaryCourtDrawingPreview(
    data: DiaryCourtDrawingData,
    modifier: Modifier = Modifier,
    playKey: Int = 0,
) {
    val configuration = LocalConfiguration.current
    // The canvas width repeats the dialogs' width formula instead of measuring its parent. For
    // example, a 320dp dialog minus 2x10dp padding gives a 300dp canvas that is 135dp tall.
    val dialogWidth = (configuration.screenWidthDp * 0.6f).dp.coerceAtLeast(320.dp)
    val padding = 10.dp
    val innerWidth = dialogWidth - padding * 2
    val canvasHeight = innerWidth * 0.45f
    // Because the Animatable is remembered without a key, changes to data redraw at the current
    // progress. Only a new playKey resets the progress.
    val animatable = remember { Animatable(1f) }
    LaunchedEffect(playKey) {
        // The value snaps to 0 first, so each replay starts from an empty path even if the
        // previous run has not finished.
        animatable.snapTo(0f)
        animatable.animateTo(1f, tween(1200, easing = LinearOutSlowInEasing))
    }
    Canvas(
        modifier = modifier
            .width(innerWidth)
            .height(canvasHeight)
            .onGloballyPositioned { coords ->
                Log.d(TAG, "Canvas px size=${coords.size}")
            }
            .background(Color(0xFFF0F4F1))
            .padding(padding),
    ) {
        // Drawing is skipped before layout gives the canvas a real size.
        if (size.width <= 0f || size.height <= 0f) return@Canvas
        // The court spans 15% to 92% of the width and 10% to 90% of the height. The wider left
        // margin leaves room for the start ball drawn outside the court.
        val left = size.width * 0.15f
        val top = size.height * 0.1f
        val right = size.width * 0.92f
        val bottom = size.height * 0.9f
        val midX = (left + right) / 2f
        val midY = (top + bottom) / 2f
        val w = right - left
        val h = bottom - top
        drawRect(color = Color(0xFF315F43), topLeft = Offset(left, top), size = Size(w, h))
        drawRect(color = Color.White, topLeft = Offset(left, top), size = Size(w, h), style = Stroke(width = 8f))
        drawLine(color = Color.White, start = Offset(midX, top - 5f), end = Offset(midX, bottom + 5f), strokeWidth = 8f)
        drawLine(color = Color(0xFFD9E4DD), start = Offset(left, midY), end = Offset(right, midY), strokeWidth = 4f)

        // Each map turns a target number into (column, row). The left map is the right map rotated
        // 180 degrees: on the right, 1 is column 2 row 0, while on the left it is column 0 row 2.
        val leftTargets = mapOf(1 to (0 to 2), 2 to (0 to 1), 3 to (0 to 0), 4 to (1 to 2), 5 to (1 to 1), 6 to (1 to 0), 7 to (2 to 2), 8 to (2 to 1), 9 to (2 to 0))
        val rightTargets = mapOf(1 to (2 to 0), 2 to (2 to 1), 3 to (2 to 2), 4 to (1 to 0), 5 to (1 to 1), 6 to (1 to 2), 7 to (0 to 0), 8 to (0 to 1), 9 to (0 to 2))

        // AS1 sits 18% of the court height below the top and AS3 18% above the bottom. AS2 and any
        // other value fall back to the middle line.
        val startY = when (data.start) {
            "AS1" -> top + h * 0.18f
            "AS3" -> bottom - h * 0.18f
            else -> midY
        }
        val strokeStart = Offset(left - 14f, startY)
        drawCircle(color = Color(0xFFC84C32), radius = 8f, center = strokeStart)

        // Treffpunkt neben dem Startball, je nach Schlagseite versetzt
        val isForehand = data.stroke == "VH"
        // The first segment starts from this hit point, offset 13px right and 8px down for VH, or
        // 18px right with no vertical shift otherwise.
        val hitPoint = Offset(strokeStart.x + (if (isForehand) 13f else 18f), strokeStart.y + (if (isForehand) 8f else 0f))

        // An unparsable number falls back to 5, and a number outside the map falls back to the
        // centre cell. Columns sit at 20%, 50% and 80% of the chosen half, and rows at 18%, 50%
        // and 82% of the court height. For example, "1" on the right gives column 2 and row 0: x =
        // midX + 0.8 * (right - midX), y = top + 0.18 * h.
        fun targetPoint(target: String, onRight: Boolean): Offset {
            val num = target.toIntOrNull() ?: 5
            val (col, row) = (if (onRight) rightTargets[num] else leftTargets[num]) ?: (1 to 1)
            val baseX = if (onRight) midX else left
            val maxX = if (onRight) right else midX
            val x = baseX + (maxX - baseX) * (0.2f + col * 0.3f)
            val y = top + h * (0.18f + row * 0.32f)
            return Offset(x, y)
        }

        // Looks up the same cell as targetPoint but returns it as (row, column). It only feeds the
        // log text.
        fun computeRowCol(target: String, onRight: Boolean): Pair<Int, Int> {
            val num = target.toIntOrNull() ?: 5
            val (col, row) = (if (onRight) rightTargets[num] else leftTargets[num]) ?: (1 to 1)
            return row to col
        }

        // With a blank main target, only the court and start ball are drawn, even if follow-up
        // strokes exist.
        if (data.target.isNotBlank()) {
            val segments = mutableListOf<Pair<Offset, Offset>>()
            val info = mutableListOf<String>()
            // The main stroke always lands on the right half.
            val first = targetPoint(data.target, true)
            // Erster Schlag beginnt am Treffpunkt neben dem Startball
            segments.add(hitPoint to first)
            val (rowStart, colStart) = computeRowCol(data.target, true)
            info.add("main num=${data.target} onRight=true row=$rowStart col=$colStart")
            var last = first
            data.additionalStrokes.forEachIndexed { idx, stroke ->
                val onRight = (idx % 2) != 0
                val pt = targetPoint(stroke.target, onRight)
                // Each segment starts where the previous one ended, so the segments form one
                // continuous path.
                segments.add(last to pt)
                val (r, c) = computeRowCol(stroke.target, onRight)
                info.add("extra#${idx + 1} num=${stroke.target} onRight=$onRight row=$r col=$c")
                last = pt
            }

            val lengths = segments.map { (a, b) ->
                val dx = b.x - a.x
                val dy = b.y - a.y
                sqrt(dx * dx + dy * dy)
            }
            // The total is floored at 1 to keep the progress maths finite when all points
            // coincide. For example, lengths 100 and 300 at progress 0.5 give drawnLen 200. The
            // first segment is drawn in full, and the second is drawn partially with t = (200 -
            // 100) / 300, about 0.33.
            val totalLen = lengths.sum().coerceAtLeast(1f)
            val drawnLen = animatable.value * totalLen
            Log.d(TAG, "Segments count=${segments.size}")

            var acc = 0f
            for ((i, segment) in segments.withIndex()) {
                val (s, e) = segment
                // The floor of 1 keeps the division for t finite when a segment has zero length.
                val segLen = lengths[i].coerceAtLeast(1f)
                // The first segment is red, and later ones cycle through three colours. For
                // example, segment 4 uses (4 - 1) % 3 = 0, which is the first colour again.
                val col = if (i == 0) Color(0xFFC84C32) else listOf(Color(0xFF1F6A8A), Color(0xFF4F7F32), Color(0xFF8A5A1F))[(i - 1) % 3]
                if (acc + segLen <= drawnLen) {
                    // voll gezeichnet
                    val end = if (e.x < s.x) Offset(e.x, e.y - 5f) else e
                    drawCourtArrow(s, e, col)
                    drawCircle(color = Color(0xFF90AF55), radius = if (i == 0) 9f else 7f, center = end)
                    Log.d(
                        TAG,
                        "Segment $i full: s=${s.x.toInt()},${s.y.toInt()} e=${e.x.toInt()},${e.y.toInt()} len=${segLen.toInt()} info=${info.getOrNull(i) ?: "n/a"}",
                    )
                    acc += segLen
                    continue
                }
                // The segment the progress currently falls inside is drawn as a plain line without
                // an arrowhead, with a smaller dot at its moving tip. The break that follows stops
                // every later segment, whether or not anything was drawn here.
                if (acc < drawnLen) {
                    val t = (drawnLen - acc) / segLen
                    val mx = s.x + (e.x - s.x) * t
                    val my = s.y + (e.y - s.y) * t
                    // The 5px upward shift for leftward segments matches the finished arrow, so
                    // the line does not jump when this segment completes.
                    val start = if (e.x < s.x) Offset(s.x, s.y - 5f) else s
                    val end = if (e.x < s.x) Offset(mx, my - 5f) else Offset(mx, my)
                    val path = Path().apply {
                        moveTo(start.x, start.y)
                        lineTo(end.x, end.y)
                    }
                    drawPath(path = path, color = col, style = Stroke(width = 10f, cap = StrokeCap.Round))
                    drawCircle(color = Color(0xFF90AF55), radius = 6f, center = end)
                    Log.d(
                        TAG,
                        "Segment $i partial: s=${s.x.toInt()},${s.y.toInt()} mid=${mx.toInt()},${my.toInt()} len=${segLen.toInt()} progress=${animatable.value} info=${info.getOrNull(i) ?: "n/a"}",
                    )
                }
                break
            }
        }
    }
}

/**
 * When the arrow points left, both ends are raised 5px, so a return along the same line is drawn
 * apart from the outgoing one. The arrowhead is a triangle built from the unit direction and its
 * perpendicular.
 */
private fun DrawScope.drawCourtArrow(start: Offset, end: Offset, color: Color) {
    val adjustedStart = if (end.x < start.x) start.copy(y = start.y - 5f) else start
    val adjustedEnd = if (end.x < start.x) end.copy(y = end.y - 5f) else end
    val path = Path().apply {
        moveTo(adjustedStart.x, adjustedStart.y)
        lineTo(adjustedEnd.x, adjustedEnd.y)
    }
    drawPath(path = path, color = color, style = Stroke(width = 10f, cap = StrokeCap.Round))
    val dx = adjustedEnd.x - adjustedStart.x
    val dy = adjustedEnd.y - adjustedStart.y
    // The length is floored at 1, so a zero-length arrow gives a zero direction instead of
    // dividing by zero.
    val len = sqrt(dx * dx + dy * dy).coerceAtLeast(1f)
    val ux = dx / len
    val uy = dy / len
    // Rotating the direction (ux, uy) by 90 degrees gives the perpendicular (-uy, ux), which
    // spreads the two base corners of the head.
    val px = -uy
    val py = ux
    val head = 16f
    val half = 7f
    val tip = adjustedEnd
    // The base corners sit 16px back from the tip and 7px to either side. For example, an arrow
    // pointing right gives corners at (end.x - 16, end.y + 7) and (end.x - 16, end.y - 7).
    val left = Offset(adjustedEnd.x - ux * head + px * half, adjustedEnd.y - uy * head + py * half)
    val right = Offset(adjustedEnd.x - ux * head - px * half, adjustedEnd.y - uy * head - py * half)
    val tri = Path().apply {
        moveTo(tip.x, tip.y)
        lineTo(left.x, left.y)
        lineTo(right.x, right.y)
        close()
    }
    drawPath(path = tri, color = color)
}
