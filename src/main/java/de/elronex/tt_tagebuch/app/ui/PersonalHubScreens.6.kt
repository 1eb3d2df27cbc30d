/*
 * Builds the input fields, confirm button and cancel button of the MyTischtennis account dialog,
 * all driven by MutableState holders that the caller owns and passes in. The fields write user
 * input into those states, and the confirm button reads the same states to decide whether it is
 * enabled. On click, the confirm button passes the states and callbacks to
 * saveMyTischtennisAccount inside a coroutine. A shared saving flag turns off the fields and the
 * confirm button while it is true. Every visible string comes from the texts lookup, which takes a
 * key and a fallback.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Checkbox
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.PasswordVisualTransformation
import de.elronex.tt_tagebuch.shared.api.MyTischtennisApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Input fields of the MyTischtennis editor dialog. In login mode the e-mail address is shown
// but cannot be changed; otherwise it can be edited and a blank password keeps the stored one.
@Composable
internal fun MyTischtennisEditorFields(
    isLoginMode: Boolean,
    email: MutableState<String>,
    password: MutableState<String>,
    firstOption: MutableState<Boolean>,
    secondOption: MutableState<Boolean>,
    appPassword: MutableState<String>,
    saving: MutableState<Boolean>,
    texts: (String, String) -> String,
) {
    Column {
        if (isLoginMode) {
            // The field stays enabled, but its change handler discards every edit, so the shown
            // value only changes when the caller changes email.
            OutlinedTextField(
                value = email.value,
                onValueChange = { },
                label = { EmailLabel(texts) },
                singleLine = true,
                enabled = !saving.value,
            )
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = { PasswordLabel(texts) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                enabled = !saving.value,
            )
        } else {
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = { EmailHint(texts) },
                singleLine = true,
                enabled = !saving.value,
            )
            // OutlinedTextField shows the placeholder only while the password value is empty,
            // which is the case in which the stored password is kept.
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = { PasswordHint(texts) },
                placeholder = { PasswordKeepPlaceholder(texts) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                enabled = !saving.value,
            )
        }
        // Neither checkbox row has a text label, so only the checkbox itself toggles the state.
        Row {
            Checkbox(
                checked = firstOption.value,
                onCheckedChange = { firstOption.value = it },
                enabled = !saving.value,
            )
        }
        Row {
            Checkbox(
                checked = secondOption.value,
                onCheckedChange = { secondOption.value = it },
                enabled = !saving.value,
            )
        }
        // Unlike the two fields above, the app password field is shown in both modes.
        OutlinedTextField(
            value = appPassword.value,
            onValueChange = { appPassword.value = it },
            label = { AppPasswordLabel(texts) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            enabled = !saving.value,
        )
    }
}

@Composable
private fun EmailLabel(texts: (String, String) -> String) {
    Text(text = texts("myTischtennisDialog.email", "E-Mail"))
}

@Composable
private fun PasswordLabel(texts: (String, String) -> String) {
    Text(text = texts("myTischtennisDialog.password", "Passwort"))
}

/**
 * Uses the same key and fallback as EmailLabel, so the two modes show identical text unless one of
 * these functions is changed.
 */
@Composable
private fun EmailHint(texts: (String, String) -> String) {
    Text(text = texts("myTischtennisDialog.email", "E-Mail"))
}

@Composable
private fun PasswordHint(texts: (String, String) -> String) {
    Text(text = texts("myTischtennisDialog.password", "Passwort"))
}

@Composable
private fun PasswordKeepPlaceholder(texts: (String, String) -> String) {
    Text(text = texts("myTischtennisDialog.passwordPlaceholderKeep", ""))
}

@Composable
private fun AppPasswordLabel(texts: (String, String) -> String) {
    Text(text = texts("myTischtennisDialog.appPassword", "App-Passwort"))
}

/**
 * Confirm button: logs in or saves the account. In login mode a password is required; otherwise
 * an e-mail address is required, and a new password also needs the app password.
 */
@Composable
internal fun LoginButton(
    isLoginMode: Boolean,
    scope: CoroutineScope,
    api: MyTischtennisApi,
    password: MutableState<String>,
    onSaved: () -> Unit,
    appPassword: MutableState<String>,
    email: MutableState<String>,
    firstOption: MutableState<Boolean>,
    secondOption: MutableState<Boolean>,
    onClose: () -> Unit,
    saving: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    texts: (String, String) -> String
) {
    // The click only launches a coroutine in the caller's scope and hands over every state holder
    // and callback. The saving, error and close handling happens inside saveMyTischtennisAccount.
    TextButton(
        onClick = {
            scope.launch {
                saveMyTischtennisAccount(
                    saving,
                    errorMessage,
                    isLoginMode,
                    api,
                    onSaved,
                    onClose,
                    password,
                    appPassword,
                    email,
                    firstOption,
                    secondOption,
                )
            }
        },
        enabled = !saving.value && (if (isLoginMode) {
            password.value.isNotBlank()
        } else {
            // For example, with email "a@b" and a blank password, the button is enabled because
            // the stored password is kept. With password "x" and a blank app password, it is
            // disabled. Once an app password is typed, it is enabled again.
            email.value.isNotBlank() &&
                (password.value.isBlank() || appPassword.value.isNotBlank())
        })
    ) { Text(text = if (isLoginMode) texts("myTischtennisDialog.login", "Login") else texts("myTischtennisDialog.save", "Speichern")) }
}

/**
 * The button is disabled while the passed flag is true. When the caller passes the saving state,
 * the dialog cannot be dismissed this way during a save.
 */
@Composable
internal fun CancelButton(onClick: () -> Unit, state: MutableState<Boolean>, texts: (String, String) -> String) {
    TextButton(
        onClick = onClick,
        enabled = !state.value,
    ) { Text(text = texts("myTischtennisDialog.cancel", "Abbrechen")) }
}
