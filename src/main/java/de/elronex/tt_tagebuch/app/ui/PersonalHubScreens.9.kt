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
    val state = remember(dto?.id, loginMode) {
        // No account yields an empty username field.
        mutableStateOf(dto?.username ?: "")
    }
    val state1 = remember(dto?.id, loginMode) {
        // The password input always starts empty and is never prefilled from the account.
        mutableStateOf("")
    }
    val state2 = remember(dto?.id, loginMode) {
        // A missing account or a null savePassword both start unchecked.
        mutableStateOf(dto?.savePassword == true)
    }
    val state3 = remember(dto?.id, loginMode) {
        mutableStateOf("")
    }
    // Not keyed on the account or mode, so this value survives when the fields above are reset.
    val state5 = remember {
        mutableStateOf<String?>(null)
    }
    // Also unkeyed: this flag keeps its value across account or mode changes, unlike the input
    // fields.
    val state6 = remember {
        mutableStateOf(false)
    }
    val function4: @Composable () -> Unit = {
        clickTtEditorDialogLambda230(loginMode, tr, dto)
    }
    val function5: @Composable () -> Unit = {
        clickTtEditorDialogLambda245(
            loginMode,
            state,
            state1,
            state3,
            state5,
            tr,
            state2
        )
    }
    StableAlertDialog(
        onDismissRequest = onDismiss,
        title = function4,
        text = function5,
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch { saveClickTtAccount(state6, state5, loginMode, api, onLoggedIn, onSaved, state1, state3, state, state2) }
                },
                enabled = !state6.value,
            ) { clickTtSaveButtonLabel(loginMode, tr) }
        },
        dismissButton = { clickTtCancelButton(onDismiss, state6, tr) },
    )
}
