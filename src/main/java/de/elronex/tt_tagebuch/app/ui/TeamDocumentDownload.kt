/*
 * Fetches a team document's raw bytes from the team documents API by its id.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.TeamDocumentDto

internal suspend fun downloadTeamDocumentBytes(dependencies: AppDependencies, doc: TeamDocumentDto): ByteArray =
    dependencies.teamDocumentsApi.download(doc.id)
