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
// Click-TT account screen
// ---------------------------------------------------------------------------

@Composable
fun ClickTtAccountScreenLambda191Lambda190(locale: String, buttonScope: RowScope) {
    Text(ClickTtAccountScreenCt(locale, "mobile.clickTt.link", "Account verknüpfen"))
}

/**
 * Clears both flags without touching the counter or message.
 */
fun ClickTtAccountScreenLambda194Lambda193(state: MutableState<Boolean>, state1: MutableState<Boolean>) {
    ClickTtAccountScreenLambda159(state, false)
    ClickTtAccountScreenLambda162(state1, false)
}

fun ClickTtAccountScreenLambda196Lambda195(state: MutableState<Boolean>, state1: MutableState<Boolean>, state2: MutableIntState, locale: String, state3: MutableState<String>) {
    ClickTtAccountScreenLambda159(state, false)
    ClickTtAccountScreenLambda162(state1, false)
    // Increments the counter by exactly one per successful save, so 3 becomes 4.
    ClickTtAccountScreenLambda156(state2, ClickTtAccountScreenLambda155(state2) + 1)
    ClickTtAccountScreenLambda171(state3, ClickTtAccountScreenCt(locale, "mobile.clickTt.saved", "Gespeichert"))
}

fun ClickTtAccountScreenLambda198Lambda197(state: MutableState<Boolean>, state1: MutableState<Boolean>, state2: MutableIntState, locale: String, state3: MutableState<String>) {
    ClickTtAccountScreenLambda159(state, false)
    ClickTtAccountScreenLambda162(state1, false)
    // Same sequence as the save path; only the confirmation text differs.
    ClickTtAccountScreenLambda156(state2, ClickTtAccountScreenLambda155(state2) + 1)
    ClickTtAccountScreenLambda171(state3, ClickTtAccountScreenCt(locale, "mobile.clickTt.verifyOk", "Login erfolgreich"))
}

fun ClickTtAccountScreenLambda200Lambda199(state: MutableState<Boolean>) {
    ClickTtAccountScreenLambda168(state, false)
}

@Composable
fun ClickTtAccountScreenLambda201(locale: String) {
    Text(ClickTtAccountScreenCt(locale, "mobile.clickTt.deleteTitle", "Account löschen"))
}

@Composable
fun ClickTtAccountScreenLambda202(locale: String) {
    Text(ClickTtAccountScreenCt(locale, "mobile.clickTt.deleteConfirm", "Wirklich löschen?"))
}

@Composable
fun ClickTtAccountScreenLambda206(
    scope: CoroutineScope,
    dependencies: AppDependencies,
    locale: String,
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>,
    state2: MutableState<Boolean>,
    state3: MutableIntState,
    state4: MutableState<String>,
    state5: MutableState<String?>
) {
    // Keyed only on scope, dependencies and locale; the state holders are captured as-is, so each
    // click launches the delete work with the same state objects.
    val function: () -> Unit = remember(scope, dependencies, locale) {
        {
            scope.launch(block = ClickTtAccountScreenLaunch(
                dependencies,
                state,
                state1,
                state2,
                state3,
                locale,
                state4,
                state5
            ))
            // Returns Unit so the lambda matches onClick's type instead of yielding the launched
            // Job.
            Unit
        }
    }
    TextButton(onClick = function) {
        Text(ClickTtAccountScreenCt(locale, "mobile.clickTt.delete", "Löschen"))
    }
}

@Composable
fun ClickTtAccountScreenLambda210(state: MutableState<Boolean>, locale: String) {
    // Created once with no keys, so the button keeps the first state holder it was given.
    val function: () -> Unit = remember {
        {
            ClickTtAccountScreenLambda168(state, false)
            Unit
        }
    }
    TextButton(onClick = function) {
        Text(ClickTtAccountScreenTr141(locale, "myTischtennisDialog.cancel", "Abbrechen"))
    }
}

// ---------------------------------------------------------------------------
// Editor dialog
// ---------------------------------------------------------------------------

@Composable
private fun ClickTtEditorDialog(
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
        ClickTtEditorDialogLambda230(loginMode, tr, dto)
    }
    val function5: @Composable () -> Unit = {
        ClickTtEditorDialogLambda245(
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
        onDismiss,
        function4,
        function5,
        {
            ClickTtEditorDialogLambda249(
                loginMode,
                scope,
                api,
                state1,
                onLoggedIn,
                state3,
                state,
                state2,
                onSaved,
                state6,
                state5,
                tr
            )
        },
        null,
        {
            ClickTtEditorDialogLambda251(onDismiss, state6, tr)
        },
        null
    )
}
