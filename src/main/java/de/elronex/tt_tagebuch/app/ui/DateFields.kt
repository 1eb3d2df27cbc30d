/*
 * Converts between the ISO yyyy-MM-dd strings callers store and the German dd.MM.yyyy form shown
 * on screen, and offers a button that opens the platform date picker. The button parses its ISO
 * value to label itself and preset the dialog, and passes each picked date back as an ISO string
 * through onValueChange, so the caller holds the value.
 */
package de.elronex.tt_tagebuch.app.ui

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

private val UiIsoDateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
private val UiGermanDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)

/**
 * Parsing only the first 10 trimmed characters keeps the date of a value with a trailing time
 * part; blank or invalid input gives null.
 */
fun parseIsoDateForUi(value: String?): LocalDate? {
    return value
        ?.trim()
        ?.take(10)
        ?.takeIf { it.isNotBlank() }
        ?.let {
            try {
                LocalDate.parse(it, UiIsoDateFormatter)
            } catch (_: DateTimeParseException) {
                null
            }
        }
}

fun formatIsoDateForDisplay(value: String?, fallback: String = "-"): String {
    if (value.isNullOrBlank()) return fallback
    // Unparseable text is shown trimmed instead of the fallback, which only null or blank input
    // gets.
    return parseIsoDateForUi(value)?.format(UiGermanDateFormatter) ?: value.trim().takeIf { it.isNotBlank() } ?: fallback
}

fun todayIsoDate(): String {
    return LocalDate.now().format(UiIsoDateFormatter)
}

@Composable
fun LocalizedDatePickerField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    placeholder: String = "Datum wählen"
) {
    val context = LocalContext.current
    val selectedDateIso = value
    // Re-parsed only when value changes; null here makes the dialog open on today.
    val initialDate = remember(selectedDateIso) { parseIsoDateForUi(selectedDateIso) }
    val date = initialDate ?: LocalDate.now()
    // DatePickerDialog months start at zero, hence minus one when presetting and plus one when
    // reading the pick.
    OutlinedButton(
        onClick = {
            DatePickerDialog(
                context,
                { _, year, monthZeroBased, dayOfMonth ->
                    onValueChange(LocalDate.of(year, monthZeroBased + 1, dayOfMonth).format(UiIsoDateFormatter))
                },
                date.year,
                date.monthValue - 1,
                date.dayOfMonth
            ).show()
        },
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        enabled = enabled
    ) {
        val display = initialDate?.format(UiGermanDateFormatter)
            ?: if (value.isBlank()) placeholder else value
        Text("$label: $display", maxLines = 2)
    }
}
