package de.elronex.tt_tagebuch.app.ui

import android.content.Context

import de.elronex.tt_tagebuch.app.stats.TrainingStatsDerived
import de.elronex.tt_tagebuch.shared.api.models.TrainingStatsMember

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes the per-member CSV to the cache dir and shares it via the system sheet on the main thread. */
internal suspend fun exportTrainingStatsCsv(
    context: Context,
    sortedMembers: List<TrainingStatsMember>,
    languageCode: String,
) {
    val csv = TrainingStatsDerived.buildMembersCsv(sortedMembers)
    // The millisecond timestamp gives each export its own file name.
    val out = File(context.cacheDir, "training-stats-${System.currentTimeMillis()}.csv")
    // The write runs on the caller's dispatcher; only the share step switches threads.
    out.writeText(csv, Charsets.UTF_8)
    // The share sheet is started on the main thread.
    withContext(Dispatchers.Main) {
        shareStatsCsv(context, out, languageCode)
    }
}
