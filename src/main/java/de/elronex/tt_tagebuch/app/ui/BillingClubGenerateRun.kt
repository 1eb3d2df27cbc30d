/*
 * Generates a billing run on the server, downloads its PDF into the cache directory and opens a
 * share sheet for it. While this runs, generatingIds holds the run id. Any failure goes to err.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.pdf.sharePdfFile
import de.elronex.tt_tagebuch.shared.api.models.BillingRunDto
import java.io.File

internal suspend fun billingClubGenerateRun(
    run: BillingRunDto,
    generatingIds: MutableState<Set<Int>>,
    err: MutableState<String?>,
    dependencies: AppDependencies,
    languageCode: String,
    androidContext: Context,
    refresh: MutableIntState,
) {
    // The id is added before any call and removed after the runCatching block, on success or
    // failure.
    generatingIds.value = generatingIds.value + run.id
    err.value = null
    runCatching {
        val g = dependencies.billingApi.generateRun(run.id, billingLocaleTag(languageCode))
        // A response with success false becomes an exception, so it reaches onFailure instead of
        // downloading.
        if (!g.success) {
            error(g.error ?: "generate failed")
        }
        val bytes = dependencies.billingApi.downloadRunPdf(run.id)
        // The name depends only on the run id, so regenerating the same run overwrites its earlier
        // file.
        val file = File(androidContext.cacheDir, "abrechnung-${run.id}.pdf")
        file.writeBytes(bytes)
        sharePdfFile(androidContext, file, tr(languageCode, "billing.generateAndDownloadPdf", "PDF teilen"))
        refresh.intValue++
    }.onFailure { err.value = it.message }
    generatingIds.value = generatingIds.value - run.id
}
