/*
 * Builds a save body for one club's member-transfer configuration from the Compose form states,
 * sends it through the config API and, on success, passes the returned response with the same
 * states to applyFromApi. Credentials are included only when a username or password was entered.
 * The busy and error states tell the UI about progress and failure.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferConfigSaveBody
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal class MemberTransferSaveAction(
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val loginUser: MutableState<String>,
    private val loginPass: MutableState<String>,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val server: MutableState<String>,
    private val transferEndpoint: MutableState<String>,
    private val transferMethod: MutableState<String>,
    private val transferTemplate: MutableState<String>,
    private val useBulk: MutableState<Boolean>,
    private val bulkWrap: MutableState<String>,
    private val hasConfig: MutableState<Boolean>,
    private val loginEndpoint: MutableState<String>? = null,
) {
    suspend operator fun invoke() {
        busy.value = true
        error.value = null
        // login stays null when both fields are blank; otherwise the JSON object holds only the
        // non-blank fields. For example, user "u1" with a blank password yields {"username":"u1"}.
        val login = if (loginUser.value.isBlank() && loginPass.value.isBlank()) {
            null
        } else {
            buildJsonObject {
                if (loginUser.value.isNotBlank()) put("username", JsonPrimitive(loginUser.value))
                if (loginPass.value.isNotBlank()) put("password", JsonPrimitive(loginPass.value))
            }
        }
        try {
            // server and the endpoints are trimmed, but transferTemplate is sent as typed. A blank
            // method defaults to "POST", and a blank bulk wrapper is sent as null.
            val body = MemberTransferConfigSaveBody(
                server = server.value.trim(),
                // The loaded login endpoint is kept; a blank one is sent as null.
                loginEndpoint = loginEndpoint?.value?.trim()?.ifBlank { null },
                loginCredentials = login,
                transferEndpoint = transferEndpoint.value.trim(),
                transferMethod = transferMethod.value.trim().ifBlank { "POST" },
                transferTemplate = transferTemplate.value,
                useBulkMode = useBulk.value,
                bulkWrapperTemplate = bulkWrap.value.ifBlank { null },
            )
            val res = dependencies.memberTransferConfigApi.save(clubId, body)
            if (!res.success) {
                // "Fehler" is used only when the response carries neither error nor message; the
                // early return still runs finally, so busy is cleared.
                error.value = res.error ?: res.message ?: "Fehler"
                return
            }
            // The password is cleared only after a successful save and before applyFromApi gets
            // loginPass; a failed save keeps it in the form for another attempt.
            loginPass.value = ""
            applyFromApi(
                hasConfig,
                server,
                transferEndpoint,
                transferMethod,
                transferTemplate,
                useBulk,
                bulkWrap,
                loginUser,
                loginPass,
                res,
                loginEndpoint,
            )
        } catch (e: Throwable) {
            // A thrown error leaves all form fields, including the password, as they were.
            error.value = e.message
        } finally {
            busy.value = false
        }
    }
}
