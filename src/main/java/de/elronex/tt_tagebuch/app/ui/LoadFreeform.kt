/*
 * Loads one diary date's freeform activities using only the date id, with no club id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryFreeformActivity

/**
 * A failure yields an empty list, so callers cannot tell an error from a date with no entries.
 */
private suspend fun loadFreeform(
    dependencies: AppDependencies,
    entry: DiaryDate,
): List<DiaryFreeformActivity> =
    runCatching { dependencies.diaryManager.listFreeformActivities(entry.id) }.getOrDefault(emptyList())
