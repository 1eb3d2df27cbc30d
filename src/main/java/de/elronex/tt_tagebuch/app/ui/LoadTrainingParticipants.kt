/*
 * Fetches the training participants of one diary date by the date's id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant

/**
 * Without a catch, unlike the loaders above, any failure from the diary manager reaches the
 * caller.
 */
internal suspend fun loadTrainingParticipants(
    dependencies: AppDependencies,
    entry: DiaryDate,
): List<DiaryTrainingParticipant> = dependencies.diaryManager.listTrainingParticipants(entry.id)
