/*
 * Creates a billing run on the server from the form values, has the server generate it in the
 * chosen locale, downloads the finished PDF into the app cache and opens the share sheet for it.
 * Busy, error and info state are reset before the calls. The busy flag is released after both
 * success and failure, because the catch takes every Throwable. A successful run bumps the refresh
 * counter so observers can reload.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.pdf.sharePdfFile
import de.elronex.tt_tagebuch.shared.api.models.BillingCreateRunBody

import java.io.File

internal suspend fun createAndSharePdfRun(
    runBusy: MutableState<Boolean>,
    err: MutableState<String?>,
    info: MutableState<String?>,
    dependencies: AppDependencies,
    clubId: Int,
    tid: Int,
    rate: Double,
    languageCode: String,
    androidContext: Context,
    monthFrom: MutableState<String>,
    monthTo: MutableState<String>,
    selfName: MutableState<String>,
    iban: MutableState<String>,
    ibanWithoutCountry: MutableState<Boolean>,
    sessionLabel: MutableState<String>,
    sameAccount: MutableState<Boolean>,
    omitSelf: MutableState<Boolean>,
    omitIban: MutableState<Boolean>,
    omitLocation: MutableState<Boolean>,
    omitDocDate: MutableState<Boolean>,
    omitSession: MutableState<Boolean>,
    locationText: MutableState<String>,
    documentDate: MutableState<String>,
    refresh: MutableIntState,
) {
    // The messages are cleared up front so text from an earlier attempt is not shown next to the
    // new outcome.
    runBusy.value = true
    err.value = null
    info.value = null
    try {
        // Blank text fields are sent as null
        val body = BillingCreateRunBody(
            tid,
            monthFrom.value,
            monthTo.value,
            selfName.value.takeIf { it.isNotBlank() },
            iban.value.takeIf { it.isNotBlank() },
            ibanWithoutCountry.value,
            rate,
            sessionLabel.value.takeIf { it.isNotBlank() },
            sameAccount.value,
            omitSelf.value,
            omitIban.value,
            omitLocation.value,
            omitDocDate.value,
            omitSession.value,
            locationText.value.takeIf { it.isNotBlank() },
            documentDate.value.takeIf { it.isNotBlank() },
        )
        val created = dependencies.billingApi.createRun(clubId, body)
        // A response without a run id aborts here, and the server's error text (or the fallback)
        // becomes the exception message that ends up in err.
        val runId = created.run?.id ?: error(created.error ?: "create failed")
        val gen = dependencies.billingApi.generateRun(runId, billingLocaleTag(languageCode))
        // A failed generation stops before the download, so no PDF is fetched for a run that was
        // not generated.
        if (!gen.success) error(gen.error ?: "generate failed")
        val pdf = dependencies.billingApi.downloadRunPdf(runId)
        // The name is keyed by run id, so a later share of the same run overwrites its cached
        // file.
        val out = File(androidContext.cacheDir, "abrechnung-$runId.pdf")
        out.writeBytes(pdf)
        sharePdfFile(
            androidContext,
            out,
            tr(languageCode, "billing.generateAndDownloadPdf", "PDF teilen"),
        )
        refresh.intValue++
        info.value = tr(languageCode, "billing.generateSuccess", "Erfolgreich")
    } catch (e: Throwable) {
        // Cancellation also lands here, and a null message leaves err null.
        err.value = e.message
    }
    runBusy.value = false
}
