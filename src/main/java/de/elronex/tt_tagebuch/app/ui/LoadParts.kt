/*
 * Lists one diary date's training participants by its id; errors from the diary manager reach the
 * caller unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant

private suspend fun loadParts(
    dependencies: AppDependencies,
    entry: DiaryDate,
): List<DiaryTrainingParticipant> =
    dependencies.diaryManager.listTrainingParticipants(entry.id)
