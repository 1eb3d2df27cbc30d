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
 * These helpers only read or write the given state; the dialog's fields and switch route their
 * values through them.
 */
private fun clickTtEditorDialogLambda213(state: MutableState<String>) = state.value

private fun clickTtEditorDialogLambda214(state: MutableState<String>, s: String) {
    state.value = s
}

private fun clickTtEditorDialogLambda216(state: MutableState<String>) = state.value

private fun clickTtEditorDialogLambda217(state: MutableState<String>, s: String) {
    state.value = s
}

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
 * z takes precedence over dto, so login mode shows the login title even when an account exists;
 * otherwise a non-null dto means editing and null means linking.
 */
@Composable
internal fun clickTtEditorDialogLambda230(z: Boolean, function: (String, String) -> String, dto: ClickTtAccountDto?) {
    Text(
        if (z) {
            function("mobile.clickTt.loginTitle", "Login")
        } else if (dto != null) {
            function("mobile.clickTt.editTitle", "Account bearbeiten")
        } else {
            function("mobile.clickTt.linkTitle", "Account verknüpfen")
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

@Composable
internal fun clickTtEditorDialogLambda245(
    z: Boolean, state: MutableState<String>, state1: MutableState<String>,
    state2: MutableState<String>, state3: MutableState<String?>,
    function: (String, String) -> String, state4: MutableState<Boolean>,
) {
    // The error line is drawn whenever state3 is non-null, including an empty message; null hides
    // it.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        (clickTtEditorDialogLambda225(state3))?.let { str ->
            Text(
                text = str,
                color = MaterialTheme.colors.error
            )
        }
        // In login mode (z) the username cannot change: readOnly blocks typing, and onValueChange
        // drops updates as well.
        OutlinedTextField(
            value = (clickTtEditorDialogLambda213(state)), onValueChange = {
                if (!z) clickTtEditorDialogLambda214(state, it)
            }, modifier = (Modifier.fillMaxWidth()), readOnly = z, label = {
                clickTtEditorDialogLambda234(function)
            }
        )
        // The password stays editable in every mode, unlike the username.
        OutlinedTextField(
            value = (clickTtEditorDialogLambda216(state1)), onValueChange = {
                clickTtEditorDialogLambda217(
                    state1,
                    it
                )
            }, modifier = (Modifier.fillMaxWidth()), readOnly = false, label = {
                clickTtEditorDialogLambda237(function)
            }, visualTransformation = PasswordVisualTransformation()
        )
        // The save-password switch and the second password field are shown only outside login
        // mode.
        if (!z) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = (clickTtEditorDialogLambda219 (state4)), onCheckedChange =
                        {
                            clickTtEditorDialogLambda220(
                                state4,
                                it
                            )
                        })
                Text(
                    text = function(
                        "mobile.clickTt.savePassword",
                        "Passwort speichern"
                    ), modifier = (Modifier.padding(start = 8.dp))
                )
            }
            // The second masked field (state2) appears only while the password is non-blank.
            // Clearing the password hides it but keeps whatever state2 already holds.
            if (clickTtEditorDialogLambda216(state1).isNotBlank()) {
                OutlinedTextField(
                    value = (clickTtEditorDialogLambda222(state2)), onValueChange =
                        { clickTtEditorDialogLambda217(state2, it) },
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = false,
                    label = { clickTtAppPasswordLabel(function) },
                    visualTransformation = PasswordVisualTransformation()
                )
            }
        }
    }
}
