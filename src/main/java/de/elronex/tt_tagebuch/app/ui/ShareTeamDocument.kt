/*
 * Downloads a team document on the IO dispatcher, saves it in the app cache and shares it; any
 * failure puts its message in info.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.pdf.shareFileWithMime
import de.elronex.tt_tagebuch.shared.api.models.TeamDocumentDto
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareTeamDocument(
    dto: TeamDocumentDto,
    context: Context,
    dependencies: AppDependencies,
    info: MutableState<String?>,
) {
    runCatching {
        val bytes = withContext(Dispatchers.IO) {
            downloadTeamDocumentBytes(dependencies, dto)
        }
        // For example, application/pdf gives .pdf, text/plain gives .txt, and a null or other type
        // gives no extension.
        val ext = when {
            dto.mimeType?.contains("pdf") == true -> ".pdf"
            dto.mimeType?.contains("text") == true -> ".txt"
            else -> ""
        }
        // Named only by document id, so sharing the same document again overwrites the earlier
        // file.
        val file = File(context.cacheDir, "team-doc-${dto.id}$ext")
        file.writeBytes(bytes)
        shareFileWithMime(context, file, dto.mimeType ?: "application/octet-stream", dto.originalFileName)
    }.onFailure { info.value = it.message }
}
