/*
 * Deletes the member-transfer configuration of one club through the config API and, on success,
 * passes the form states to applyFromApi with null where a server response would go. The busy and
 * error states tell the UI about progress and failure.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal class MemberTransferDeleteAction(
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val hasConfig: MutableState<Boolean>,
    private val server: MutableState<String>,
    private val transferEndpoint: MutableState<String>,
    private val transferMethod: MutableState<String>,
    private val transferTemplate: MutableState<String>,
    private val useBulk: MutableState<Boolean>,
    private val bulkWrap: MutableState<String>,
    private val loginUser: MutableState<String>,
    private val loginPass: MutableState<String>,
    private val loginEndpoint: MutableState<String>? = null,
) {
    suspend operator fun invoke() {
        // busy is set before the call and cleared in finally, so it returns to false after
        // success, a server error or a thrown exception.
        busy.value = true
        error.value = null
        try {
            val res = dependencies.memberTransferConfigApi.delete(clubId)
            if (res.success) {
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
                    null,
                    loginEndpoint,
                )
            } else {
                // The error text wins over message; if both are null the error state stays null.
                error.value = res.error ?: res.message
            }
        } catch (e: Throwable) {
            // Any Throwable from the call is reported through its message, which can itself be
            // null.
            error.value = e.message
        } finally {
            busy.value = false
        }
    }
}
