/*
 * Reads the picked PDF on the IO dispatcher and reports through Compose state: on success it
 * stores the bytes and a translated confirmation, on failure the exception message.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import java.io.FileNotFoundException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun billingClubPickPdf(
    androidContext: Context,
    uri: Uri,
    templatePdfBytes: MutableState<ByteArray?>,
    languageCode: String,
    info: MutableState<String>,
    err: MutableState<String?>,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            // A null result from the two-argument overload becomes a FileNotFoundException, so it
            // takes the same failure path.
            billingClubPickPdf(androidContext, uri) ?: throw FileNotFoundException(uri.toString())
        }
    }.onSuccess { bytes ->
        templatePdfBytes.value = bytes
        info.value = tr(languageCode, "mobile.billingPdfPicked", "PDF ausgewählt")
    }.onFailure { ex ->
        err.value = ex.message
    }
}
