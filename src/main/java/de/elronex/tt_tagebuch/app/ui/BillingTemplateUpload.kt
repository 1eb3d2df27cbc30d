/*
 * Uploads a PDF template for a club with its trimmed description, then clears the template form
 * and bumps the refresh counter so observers can reload. Failures put the exception message into
 * err. The busy flag is released after both outcomes.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun uploadBillingTemplate(
    templateBusy: MutableState<Boolean>,
    err: MutableState<String?>,
    dependencies: AppDependencies,
    clubId: Int,
    name: String,
    bytes: ByteArray,
    templateDescription: MutableState<String>,
    templateName: MutableState<String>,
    templatePdfBytes: MutableState<ByteArray?>,
    refresh: MutableIntState,
    languageCode: String,
    info: MutableState<String?>,
) {
    templateBusy.value = true
    err.value = null
    try {
        dependencies.billingApi.uploadTemplate(
            clubId,
            name,
            templateDescription.value.trim(),
            bytes,
        )
        // The form is cleared only after a successful upload, so a failed upload keeps the input
        // for a retry.
        templateName.value = ""
        templateDescription.value = ""
        templatePdfBytes.value = null
        refresh.intValue++
        info.value = tr(languageCode, "mobile.billingTemplateUploaded", "Vorlage hochgeladen")
    } catch (e: Throwable) {
        err.value = e.message
    }
    templateBusy.value = false
}
