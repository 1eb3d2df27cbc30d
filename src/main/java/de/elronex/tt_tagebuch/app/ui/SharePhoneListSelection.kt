/*
 * Writes the given members as a phone list PDF titled with the club name and a selection label,
 * then shares it; failures are reported through membersActionNote.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.pdf.sharePdfFile
import de.elronex.tt_tagebuch.app.pdf.writeMembersPhoneListPdf
import de.elronex.tt_tagebuch.shared.api.models.Member
import java.io.File

internal fun sharePhoneListSelection(
    androidCtx: Context,
    clubName: String,
    list: List<Member>,
    languageCode: String,
    membersActionNote: MutableState<String?>,
) {
    runCatching {
        val title = "$clubName – ${trStr(languageCode, "members.phoneListSelectionFile", "Telefonliste (Auswahl)")}"
        // Uses a different name from the full-list export, so the two exports do not share a cache
        // file.
        val out = File(androidCtx.cacheDir, "telefonliste-filter.pdf")
        writeMembersPhoneListPdf(out, title, list)
        sharePdfFile(androidCtx, out, trStr(languageCode, "members.sharePhoneList", "Telefonliste teilen"))
    }.onFailure {
        // The exception message is used if present; the trStr text is used only when the message
        // is null.
        membersActionNote.value = it.message ?: trStr(languageCode, "members.phoneListError", "PDF konnte nicht erstellt werden.")
    }
}
