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

@Composable
internal fun RowScope.accountCancelLabel(languageCode: String) {
    Text(accountTr(languageCode, "myTischtennisDialog.cancel", "Abbrechen"))
}

@Composable
internal fun detailRow(label: String, value: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Label and value split the row width 45:55, so long values wrap instead of pushing the
        // label out.
        Text(label, Modifier.weight(0.45f), fontWeight = FontWeight.Medium)
        Text(value, Modifier.weight(0.55f))
    }
}

@Suppress("CyclomaticComplexMethod", "LongParameterList")
@Composable
private fun MyTischtennisEditorDialog(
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
    // Username always starts empty, even when an existing account is edited; only the email is
    // prefilled.
    val usernameState = remember(account?.id, loginMode) { mutableStateOf("") }
    // Comparing with true turns a missing account into false, so a new link starts with both
    // options unchecked.
    val savePasswordState =
        remember(account?.id, loginMode) { mutableStateOf(account?.savePassword == true) }
    val autoUpdateState =
        remember(account?.id, loginMode) { mutableStateOf(account?.autoUpdateRatings == true) }
    // The password is never prefilled, even when the account has savePassword set.
    val passwordState = remember(account?.id, loginMode) { mutableStateOf("") }
    // Unlike the form fields, error and busy state are not keyed, so they survive a switch of
    // account or mode within the same dialog instance.
    val errorState = remember { mutableStateOf<String?>(null) }
    val busyState = remember { mutableStateOf(false) }
    StableAlertDialog(
        onDismiss,
        title = {
            when {
                // Login mode is checked first, so it sets the title even when an account is
                // present.
                loginMode -> Text(tr("myTischtennisDialog.login", "Einloggen"))
                account != null ->
                    Text(tr("myTischtennisDialog.editAccount", "Bearbeiten"))
                else ->
                    Text(tr("myTischtennisDialog.linkAccount", "Verknüpfen"))
            }
        },
        text = {
            editorBodyContent(
                loginMode = loginMode,
                usernameState = usernameState,
                emailState = emailState,
                passwordState = passwordState,
                errorState = errorState,
                tr = tr,
                savePasswordState = savePasswordState,
                autoUpdateState = autoUpdateState,
            )
        },
        confirmButton = {
            editorConfirmButton(
                loginMode = loginMode,
                scope = scope,
                api = api,
                usernameState = usernameState,
                onLoggedIn = onLoggedIn,
                passwordState = passwordState,
                emailState = emailState,
                savePasswordState = savePasswordState,
                autoUpdateState = autoUpdateState,
                onSaved = onSaved,
                busyState = busyState,
                errorState = errorState,
                tr = tr,
            )
        },
        dismissButton = { editorDismissButton(onDismiss, busyState, tr) },
    )
}
