package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TeamDocumentDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun parseTeamDocumentWithInfo(
    dependencies: AppDependencies,
    doc: TeamDocumentDto,
    info: MutableState<String?>,
    parsingDocId: MutableState<Int?>,
    lid: Int,
    languageCode: String?,
) {
    // parsingDocId marks which document is being parsed and is cleared after success or failure.
    parsingDocId.value = doc.id
    try {
        withContext(Dispatchers.IO) {
            parseTeamDocument(dependencies, doc, lid)
        }
        // The parse result is discarded, and only the localized completion message is shown.
        info.value = t(languageCode, "mobile.teamDocParseDone", "Dokument verarbeitet.")
    } catch (error: Throwable) {
        info.value = error.message
    }
    parsingDocId.value = null
}
