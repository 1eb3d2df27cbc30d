/*
 * Compose helpers for a myTischtennis account UI: a localized cancel label, a two-column
 * label/value row, and a dialog that links, edits or logs into an account. The dialog owns its
 * form state and passes the same mutable state holders to MyTischtennisEditorFields for input and
 * to LoginButton for submission. One busy flag is shared by the fields and both buttons, so all of
 * them see the same value.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.MyTischtennisApi
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisAccountDto
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme

/**
 * As a RowScope extension, it can only be called inside a Row. It uses the three-argument tr
 * overload with the language code, unlike the dialog, which receives a two-argument tr.
 */
@Composable
internal fun RowScope.accountCancelLabel(languageCode: String) {
    Text(tr(languageCode, "myTischtennisDialog.cancel", "Abbrechen"))
}

@Composable
internal fun detailRow(label: String, value: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The weights 0.45 and 0.55 add up to 1, so the label gets 45% of the row width and the
        // value gets 55%. For example, in a 200dp row these are 90dp and 110dp.
        Text(label, Modifier.weight(0.45f), fontWeight = FontWeight.Medium)
        Text(value, Modifier.weight(0.55f))
    }
}

@Suppress("CyclomaticComplexMethod", "LongParameterList")
@Composable
internal fun MyTischtennisEditorDialog(
    account: MyTischtennisAccountDto?,
    loginMode: Boolean,
    tr: (String, String) -> String,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
    onLoggedIn: () -> Unit,
    scope: CoroutineScope,
    api: MyTischtennisApi,
) {
    // Form fields are reset whenever the edited account or the mode changes.
    val emailState = remember(account?.id, loginMode) { mutableStateOf(account?.email ?: "") }
    // Username and password always start empty, even when an existing account is being edited.
    // Only email and the two switches are prefilled from the account.
    val usernameState = remember(account?.id, loginMode) { mutableStateOf("") }
    val savePasswordState =
        remember(account?.id, loginMode) { mutableStateOf(account?.savePassword == true) }
    val autoUpdateState =
        remember(account?.id, loginMode) { mutableStateOf(account?.autoUpdateRatings == true) }
    val passwordState = remember(account?.id, loginMode) { mutableStateOf("") }
    // Unlike the form fields, error and busy state are not keyed on account or mode, so they
    // survive a switch to another account or mode while the dialog stays composed.
    val errorState = remember { mutableStateOf<String?>(null) }
    val busyState = remember { mutableStateOf(false) }
    StableAlertDialog(
        onDismiss,
        title = {
            when {
                // Login mode takes precedence: its title is shown even when an account is given.
                loginMode -> Text(tr("myTischtennisDialog.login", "Einloggen"))
                account != null ->
                    Text(tr("myTischtennisDialog.editAccount", "Bearbeiten"))
                else ->
                    Text(tr("myTischtennisDialog.linkAccount", "Verknüpfen"))
            }
        },
        text = {
            Column {
                // The fields receive the state holders directly, so their edits land in the same
                // objects LoginButton later reads.
                MyTischtennisEditorFields(
                    loginMode, emailState, passwordState, savePasswordState, autoUpdateState, usernameState, busyState, tr,
                )
                // Any error is shown below the fields only while one is set.
                errorState.value?.let { Text(it, color = MaterialTheme.colors.error) }
            }
        },
        confirmButton = {
            LoginButton(
                isLoginMode = loginMode,
                scope = scope,
                api = api,
                password = passwordState,
                onSaved = onLoggedIn,
                appPassword = usernameState,
                email = emailState,
                firstOption = savePasswordState,
                secondOption = autoUpdateState,
                onClose = onSaved,
                saving = busyState,
                errorMessage = errorState,
                texts = tr,
            )
        },
        dismissButton = { CancelButton(onDismiss, busyState, tr) },
    )
}
