/*
 * Runs one member transfer for a club and reports the result through shared Compose state. Calling
 * the instance sets transferBusy, clears statusText, and builds a MemberTransferRunBody from the
 * stored config and the trimmed login fields. It then passes that body to
 * membersManager.transferMembers and turns the JSON reply into one status line. If anything
 * throws, the exception becomes the status instead.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferConfigDto
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferRunBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

internal class MemberTransferRunLambda(
    private val transferBusy: MutableState<Boolean>,
    private val statusText: MutableState<String?>,
    private val dto: MemberTransferConfigDto,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val loginUser: MutableState<String>,
    private val loginPass: MutableState<String>,
    private val languageCode: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        transferBusy.value = true
        statusText.value = null
        runCatching {
            val u = loginUser.value.trim()
            val p = loginPass.value.trim()
            // Blank credentials are left out, so when both fields are empty the object stays empty
            // and userData is sent as null.
            val userData = buildJsonObject {
                if (u.isNotEmpty()) put("username", JsonPrimitive(u))
                if (p.isNotEmpty()) put("password", JsonPrimitive(p))
            }
            // A missing method or format falls back to POST or json, and blank optional bulk or
            // login settings become null. Bulk mode is on only when the config says true.
            val round =
                MemberTransferRunBody(
                    transferEndpoint = dto.transferEndpoint.orEmpty(),
                    transferMethod = dto.transferMethod ?: "POST",
                    transferFormat = dto.transferFormat ?: "json",
                    transferTemplate = dto.transferTemplate.orEmpty(),
                    useBulkMode = dto.useBulkMode == true,
                    bulkWrapperTemplate = dto.bulkWrapperTemplate?.takeIf { it.isNotBlank() },
                    loginEndpoint = dto.loginEndpoint?.takeIf { it.isNotBlank() },
                    loginFormat = dto.loginFormat?.takeIf { it.isNotBlank() },
                    userData = if (userData.isEmpty()) null else userData
                )
            val res = dependencies.membersManager.transferMembers(clubId, round)
            // A missing success key, or any value that does not read as true, takes the failure
            // branch.
            val ok = res["success"]?.jsonPrimitive?.booleanOrNull == true
            if (ok) {
                val msg = res["message"]?.jsonPrimitive?.contentOrNull
                    ?: localizedString(languageCode, "memberTransferDialog.transferSuccessShort", "Transfer abgeschlossen.")
                // Counts may come as numbers or strings. With transferred 12 and total 15 the
                // status gets the suffix (12 / 15); if either is absent, no suffix is added.
                val tr = res["transferred"]?.jsonPrimitive?.let { it.intOrNull?.toString() ?: it.contentOrNull }
                val tot = res["total"]?.jsonPrimitive?.let { it.intOrNull?.toString() ?: it.contentOrNull }
                val extra = if (tr != null && tot != null) {
                    " ($tr / $tot)"
                } else {
                    ""
                }
                statusText.value = msg + extra
            } else {
                // The error field takes priority over message, and the localized text is used only
                // when both are absent.
                val err = res["error"]?.jsonPrimitive?.contentOrNull
                    ?: res["message"]?.jsonPrimitive?.contentOrNull
                    ?: localizedString(languageCode, "memberTransferDialog.transferFailed", "Transfer fehlgeschlagen.")
                statusText.value = err
            }
        }.onFailure { e ->
            statusText.value = e.message
                ?: localizedString(languageCode, "memberTransferDialog.transferError", "Netzwerkfehler.")
        }
        // This line is reached after both branches and after a caught exception, so the busy flag
        // is cleared however the call ends.
        transferBusy.value = false
    }
}
