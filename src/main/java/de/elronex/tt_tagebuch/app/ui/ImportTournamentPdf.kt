/*
 * Uploads a picked tournament PDF on the IO dispatcher and reads the tournament id from the
 * response. On success it clears the picked file, reloads the club's tournament list, selects the
 * new tournament and switches to the overview tab. Every outcome is reported through showInfo, and
 * pdfUploading stays true only while this runs.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * PDF hochladen, Liste laden und Import auswählen.
 */
@Suppress("LongParameterList")
internal suspend fun importTournamentPdf(
    pdfUploading: MutableState<Boolean>,
    dependencies: AppDependencies,
    clubId: Int,
    tr: (key: String, fallback: String) -> String,
    bytes: ByteArray,
    pickedPdfName: MutableState<String>,
    pickedPdfBytes: MutableState<ByteArray?>,
    selectedTournamentId: MutableState<Int?>,
    activeTab: MutableState<WorkspaceTab>,
    infoTitle: MutableState<String>,
    infoMessage: MutableState<String>,
    showInfoDialog: MutableState<Boolean>,
) {
    pdfUploading.value = true
    try {
        val response =
            withContext(Dispatchers.IO) {
                // A blank picked name falls back to "turnier.pdf", so the upload always has a file
                // name.
                val file = pickedPdfName.value.ifBlank { "turnier.pdf" }
                dependencies.officialTournamentsApi.uploadPdf(clubId, bytes, file)
            }
        // The server may send the id as an integer or as a decimal string.
        val tid =
            response.id.toIntOrNull()
                ?: response.id.toDoubleOrNull()?.toInt()
        // An id like "12.0" reaches 12 through the double path, and "12.7" is truncated to 12.
        // Text such as "abc" gives null and is reported as a bad server answer.
        if (tid == null) {
            showInfo(
                infoTitle,
                infoMessage,
                showInfoDialog,
                tr("common.error", "Fehler"),
                tr("officialTournaments.uploadBadId", "Ungültige Antwort vom Server."),
            )
        } else {
            // The picked file is cleared only after a usable id, so a failed import leaves it in
            // place to retry.
            pickedPdfBytes.value = null
            pickedPdfName.value = ""
            dependencies.officialTournamentsReadManager.load(clubId)
            selectedTournamentId.value = tid
            activeTab.value = WorkspaceTab.Overview
            showInfo(
                infoTitle,
                infoMessage,
                showInfoDialog,
                tr("common.success", "Erfolg"),
                tr("officialTournaments.uploadOk", "Turnier importiert."),
            )
        }
    } catch (e: Throwable) {
        // Any Throwable lands here, including coroutine cancellation. A null message shows an
        // empty dialog text.
        showInfo(
            infoTitle,
            infoMessage,
            showInfoDialog,
            tr("common.error", "Fehler"),
            e.message.orEmpty(),
        )
    } finally {
        // Runs on success, bad id and exception alike, so the uploading flag never stays set.
        pdfUploading.value = false
    }
}
