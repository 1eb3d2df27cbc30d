/*
 * Reads the bytes of a user-picked document on the IO dispatcher and, on success, stores them with
 * a derived file name in the given Compose states. Any thrown error is shown through the info
 * dialog states, with a translated title and the exception message.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPickedPdf(
    context: Context,
    uri: Uri,
    pickedPdfBytes: MutableState<ByteArray?>,
    pickedPdfName: MutableState<String>,
    tr: (String, String) -> String,
    infoTitle: MutableState<String>,
    infoMessage: MutableState<String>,
    showInfoDialog: MutableState<Boolean>,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            // A null stream yields null bytes, which later leaves both states unchanged and shows
            // no dialog.
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            // Name from the part after ':' (document ids), else after '/', else a default.
            val fileName = uri.lastPathSegment
                ?.substringAfterLast(':')
                ?.takeIf { it.isNotBlank() }
                ?: uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
                ?: "turnier.pdf"
            bytes to fileName
        }
    }
        .onSuccess { (bytes, fileName) ->
            if (bytes != null) {
                // The bytes and the name are only ever updated together.
                pickedPdfBytes.value = bytes
                pickedPdfName.value = fileName
            }
        }
        .onFailure { e -> showInfo(infoTitle, infoMessage, showInfoDialog, tr("common.error", "Fehler"), e.message.orEmpty()) }
}
