/*
 * Saves a predefined activity from editable form state. It sets the busy flag and clears the
 * error, builds an upsert body from the trimmed fields, then creates or updates through the API,
 * calls onSaved on success or stores the failure message, and finally clears busy.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.shared.api.PredefinedActivitiesApi
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityDto
import de.elronex.tt_tagebuch.shared.api.models.PredefinedActivityUpsertBody

internal suspend fun savePredefinedActivity(
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    duration: MutableState<String>,
    name: MutableState<String>,
    code: MutableState<String>,
    description: MutableState<String>,
    durationText: MutableState<String>,
    exclude: MutableState<Boolean>,
    isNew: Boolean,
    api: PredefinedActivitiesApi,
    initial: PredefinedActivityDto?,
    onSaved: () -> Unit,
) {
    busy.value = true
    err.value = null
    // Text that is not a whole number, such as "" or "1.5", gives null, so no duration is sent and
    // no error is raised.
    val defaultDurationInt = duration.value.toIntOrNull()
    val body =
        PredefinedActivityUpsertBody(
            name = name.value.trim(),
            code = code.value.trim().takeIf { x -> x.isNotBlank() },
            description = description.value.trim().takeIf { x -> x.isNotBlank() },
            duration = defaultDurationInt,
            durationText = durationText.value.trim().takeIf { it.isNotBlank() },
            excludeFromStats = exclude.value,
        )
    // A throw from the API call or from onSaved lands in onFailure; onSaved runs only if the call
    // returned normally.
    runCatching {
        if (isNew) {
            api.create(body)
        } else {
            // When isNew is false, initial must be non-null; its id selects the record to update.
            api.update(initial!!.id, body)
        }
        onSaved()
    }.onFailure { err.value = it.message }
    // This runs after both success and failure, so busy is always reset.
    busy.value = false
}
