/*
 * Shows a dialog for editing a click-TT account, or for logging in when loginMode is set. The
 * input fields and the error and saving flags are held as Compose state and passed as holders, not
 * values, to the field, save and cancel helpers. The confirm button starts saveClickTtAccount in
 * the caller's coroutine scope and stays disabled while saving is true.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.ClickTtAccountApi
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// Editor dialog
// ---------------------------------------------------------------------------

@Composable
internal fun ClickTtEditorDialog(
    dto: ClickTtAccountDto?,
    loginMode: Boolean,
    tr: (String, String) -> String,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
    onLoggedIn: () -> Unit,
    scope: CoroutineScope,
    api: ClickTtAccountApi
) {
    // The input fields are reset whenever the account or the mode changes.
    val username = remember(dto?.id, loginMode) {
        // Prefilled from the existing account; a null dto gives an empty field.
        mutableStateOf(dto?.username ?: "")
    }
    val password = remember(dto?.id, loginMode) {
        // Never prefilled, so the password starts empty even when editing.
        mutableStateOf("")
    }
    val savePassword = remember(dto?.id, loginMode) {
        // True only when a dto exists and its flag is true; a null dto gives false.
        mutableStateOf(dto?.savePassword == true)
    }
    val userPassword = remember(dto?.id, loginMode) {
        mutableStateOf("")
    }
    // These have no remember keys, so they keep their values when the account or mode changes,
    // unlike the fields above.
    val error = remember {
        mutableStateOf<String?>(null)
    }
    val saving = remember {
        mutableStateOf(false)
    }
    val title: @Composable () -> Unit = {
        clickTtEditorTitle(loginMode, tr, dto)
    }
    val content: @Composable () -> Unit = {
        clickTtEditorFields(
            loginMode,
            username,
            password,
            userPassword,
            error,
            tr,
            savePassword
        )
    }
    // The save runs in the passed scope, so it follows that scope's lifetime rather than the
    // dialog's.
    StableAlertDialog(
        onDismissRequest = onDismiss,
        title = title,
        text = content,
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch { saveClickTtAccount(saving, error, loginMode, api, onLoggedIn, onSaved, password, userPassword, username, savePassword) }
                },
                enabled = !saving.value,
            ) { clickTtSaveButtonLabel(loginMode, tr) }
        },
        dismissButton = { clickTtCancelButton(onDismiss, saving, tr) },
    )
}
