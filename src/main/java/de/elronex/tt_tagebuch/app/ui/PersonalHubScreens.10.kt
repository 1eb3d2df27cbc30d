/*
 * Builds the title and input fields of an account editor dialog, reading and writing caller-owned
 * MutableState holders through small private getter and setter helpers. The caller creates and
 * keeps the username, password, second password, error and save-flag state, so typed values
 * survive recomposition and can be read back when the dialog is confirmed. clickTtEditorTitle
 * picks the heading from loginMode and the DTO. clickTtEditorFields draws the error line and text
 * fields, plus the save switch and second masked field outside login mode. Every visible string
 * comes from tr, called with a key and a German fallback.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountDto

/**
 * Each numbered helper only reads or writes the one holder passed in. Reading value during
 * composition is still recorded by Compose, so a later write recomposes the caller that read it.
 */
private fun clickTtEditorDialogLambda213(state: MutableState<String>) = state.value

private fun clickTtEditorDialogLambda214(state: MutableState<String>, s: String) {
    state.value = s
}

private fun clickTtEditorDialogLambda216(state: MutableState<String>) = state.value

private fun clickTtEditorDialogLambda217(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * These two helpers back the save-password switch: the first supplies checked, and the second
 * stores the toggled value.
 */
private fun clickTtEditorDialogLambda219(state: MutableState<Boolean>) = state.value

private fun clickTtEditorDialogLambda220(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun clickTtEditorDialogLambda222(state: MutableState<String>) = state.value

private fun clickTtEditorDialogLambda225(state: MutableState<String?>) = state.value

private fun clickTtEditorDialogLambda228(state: MutableState<Boolean>) = state.value

private fun clickTtEditorDialogLambda229(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

/**
 * loginMode takes precedence over dto, so login mode shows the login title even when an account
 * exists; otherwise a non-null dto means editing and null means linking.
 */
@Composable
internal fun clickTtEditorTitle(loginMode: Boolean, tr: (String, String) -> String, dto: ClickTtAccountDto?) {
    Text(
        if (loginMode) {
            tr("mobile.clickTt.loginTitle", "Login")
        } else if (dto != null) {
            tr("mobile.clickTt.editTitle", "Account bearbeiten")
        } else {
            tr("mobile.clickTt.linkTitle", "Account verknüpfen")
        }
    )
}

@Composable
private fun clickTtEditorDialogLambda234(function: (String, String) -> String): Unit = Text(
    function(
        "mobile.clickTt.username",
        "Benutzername"
    )
)

@Composable
private fun clickTtEditorDialogLambda237(function: (String, String) -> String): Unit = Text(
    function(
        "mobile.clickTt.password",
        "Passwort"
    )
)

/**
 * All holders belong to the caller, so nothing typed here is lost when this composable leaves
 * composition, and the caller reads the final values from the same holders.
 */
@Composable
internal fun clickTtEditorFields(
    loginMode: Boolean, username: MutableState<String>, password: MutableState<String>,
    userPassword: MutableState<String>, error: MutableState<String?>,
    tr: (String, String) -> String, savePassword: MutableState<Boolean>,
) {
    // The error line is drawn whenever error is non-null, including an empty message; null hides
    // it.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        (clickTtEditorDialogLambda225(error))?.let { str ->
            Text(
                text = str,
                color = MaterialTheme.colors.error
            )
        }
        // In login mode the username cannot change: readOnly blocks typing, and onValueChange
        // drops updates as well.
        OutlinedTextField(
            value = (clickTtEditorDialogLambda213(username)), onValueChange = {
                if (!loginMode) clickTtEditorDialogLambda214(username, it)
            }, modifier = (Modifier.fillMaxWidth()), readOnly = loginMode, label = {
                clickTtEditorDialogLambda234(tr)
            }
        )
        // The password stays editable in both modes. PasswordVisualTransformation only masks what
        // is displayed, so the holder still contains the plain text that was typed.
        OutlinedTextField(
            value = (clickTtEditorDialogLambda216(password)), onValueChange = {
                clickTtEditorDialogLambda217(
                    password,
                    it
                )
            }, modifier = (Modifier.fillMaxWidth()), readOnly = false, label = {
                clickTtEditorDialogLambda237(tr)
            }, visualTransformation = PasswordVisualTransformation()
        )
        // In login mode the switch and second field are not composed, but savePassword and
        // userPassword keep their values, and those values reappear if loginMode turns false.
        if (!loginMode) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = (clickTtEditorDialogLambda219 (savePassword)), onCheckedChange =
                        {
                            clickTtEditorDialogLambda220(
                                savePassword,
                                it
                            )
                        })
                Text(
                    text = tr(
                        "mobile.clickTt.savePassword",
                        "Passwort speichern"
                    ), modifier = (Modifier.padding(start = 8.dp))
                )
            }
            // The second masked field (userPassword) appears only while the password is non-blank.
            // Clearing the password hides it but keeps whatever userPassword already holds.
            if (clickTtEditorDialogLambda216(password).isNotBlank()) {
                // The setter reused here is the same one the password field uses. It writes
                // whichever holder it receives, so typing here changes only userPassword.
                OutlinedTextField(
                    value = (clickTtEditorDialogLambda222(userPassword)), onValueChange =
                        { clickTtEditorDialogLambda217(userPassword, it) },
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = false,
                    label = { clickTtAppPasswordLabel(tr) },
                    visualTransformation = PasswordVisualTransformation()
                )
            }
        }
    }
}
