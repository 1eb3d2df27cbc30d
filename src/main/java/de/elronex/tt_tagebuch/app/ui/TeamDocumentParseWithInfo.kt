/*
 * Runs a team document parse off the main thread and reports progress through Compose state. While
 * the call runs, parsingDocId holds the document's id, and afterwards info receives a localized
 * summary or the error text.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TeamDocumentDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun parseTeamDocumentWithInfo(
    dependencies: AppDependencies,
    doc: TeamDocumentDto,
    info: MutableState<String?>,
    parsingDocId: MutableState<Int?>,
    lid: Int,
    languageCode: String?,
) {
    // Set before the request so the UI can mark this document as busy.
    parsingDocId.value = doc.id
    try {
        // Only the request runs on the IO dispatcher; the state writes that follow happen back on
        // the caller's context.
        val result = withContext(Dispatchers.IO) {
            parseTeamDocument(dependencies, doc, lid)
        }
        // The completion message is followed by the summary of found, created and updated matches.
        info.value = t(languageCode, "mobile.teamDocParseDone", "Dokument verarbeitet.") + " " +
            t(languageCode, "teamManagement.documentParsedSummary", "Spiele gefunden: {matchesFound}, neu: {created}, aktualisiert: {updated}")
                .replace("{label}", doc.originalFileName ?: doc.documentType.orEmpty())
                .replace("{matchesFound}", (result.parseResult?.matchesFound ?: 0).toString())
                .replace("{created}", (result.saveResult?.created ?: 0).toString())
                .replace("{updated}", (result.saveResult?.updated ?: 0).toString())
    } catch (error: Throwable) {
        // On failure the summary is replaced by the exception's message, which may be null.
        info.value = error.message
    }
    // Cleared after success or a caught failure, so the busy marker never outlives the call.
    parsingDocId.value = null
}
