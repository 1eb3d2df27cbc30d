package de.elronex.tt_tagebuch.app.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.calendar.jsWeekday
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate

fun fullName(member: Member): String = "${member.firstName} ${member.lastName}".trim()

/**
 * Normalises a typed or schedule time ("18", "18:00", "18:00:00", "9:5") to the API's HH:mm. Text
 * that is not a time is passed on trimmed.
 */
fun diaryTimeFieldToApi(value: String): String {
    val t = value.trim()
    val parts = t.split(':')
    val h = parts.getOrNull(0)?.toIntOrNull() ?: return t
    val m = if (parts.size > 1) parts[1].toIntOrNull() ?: return t else 0
    if (h !in 0..23 || m !in 0..59) return t
    return "%02d:%02d".format(h, m)
}

data class QuickDiarySlot(val date: String, val trainingStart: String, val trainingEnd: String)

/**
 * Earliest day from today up to one year ahead on which a group trains (weekday 0 = Sunday) and
 * whose ISO date is not in [existingNorm]; on that day the earliest training time wins. Null when
 * there is none.
 */
fun findNextQuickDiarySlotAcrossGroups(groups: List<TrainingGroupDto>, existingNorm: Set<String>): QuickDiarySlot? {
    val times = groups.flatMap { it.trainingTimes }.filter { it.startTime.isNotBlank() }
    if (times.isEmpty()) return null
    val today = LocalDate.now()
    var d = today
    while (!d.isAfter(today.plusYears(1))) {
        val iso = d.toString()
        if (iso !in existingNorm) {
            val t = times.filter { it.weekday == jsWeekday(d) }.minByOrNull { diaryTimeFieldToApi(it.startTime) }
            if (t != null) return QuickDiarySlot(iso, t.startTime, t.endTime.orEmpty())
        }
        d = d.plusDays(1)
    }
    return null
}

/** Tile click of the participant grid. */
internal fun diaryParticipantClick(
    canWriteDiary: Boolean,
    dependencies: AppDependencies,
    present: Boolean,
    entry: DiaryDate,
    member: Member,
    participantsState: MutableState<List<DiaryTrainingParticipant>>,
) = ToggleTrainingParticipant(canWriteDiary, dependencies, present, entry, member, participantsState).invoke()

/** Checkbox change of the participant grid. */
internal fun diaryParticipantCheckedChange(
    dependencies: AppDependencies,
    entry: DiaryDate,
    member: Member,
    participantsState: MutableState<List<DiaryTrainingParticipant>>,
    checked: Boolean,
) = ParticipantToggle(dependencies, entry, member, participantsState).invoke(checked)

/** An image loaded from [url] with the given request headers; shows nothing until (or unless) it loads. */
@Composable
fun AuthenticatedAsyncImage(
    url: String,
    headers: Map<String, String>,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
) {
    val bitmap by produceState<ImageBitmap?>(null, url) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                val conn = URL(url).openConnection() as HttpURLConnection
                headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                try {
                    if (conn.responseCode in 200..299) {
                        conn.inputStream.use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
                    } else {
                        null
                    }
                } finally {
                    conn.disconnect()
                }
            }.getOrNull()
        }
    }
    val b = bitmap
    if (b != null) {
        Image(bitmap = b, contentDescription = contentDescription, modifier = modifier, contentScale = contentScale)
    } else {
        Box(modifier)
    }
}
