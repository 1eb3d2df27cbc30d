/*
 * Renders a modal form for myTischtennis account settings. It keeps each field's state locally and
 * hands all values to the caller's onSubmit when the user confirms. The caller validates and
 * saves; the string it returns is shown as an error. In login-only mode the form shows just a
 * fixed e-mail and a password field. Otherwise it adds an editable e-mail, two switches and an
 * extra password field that appears only once a password is typed.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The onSubmit callback returns null on success or a message to display. The function t is called
 * with a key and a literal text for every visible label.
 */
@Composable
private fun MyTischtennisEditorDialog(
    loginOnly: Boolean,
    initialEmail: String,
    initialSavePassword: Boolean,
    initialAutoUpdateRatings: Boolean,
    loading: Boolean,
    okTitle: String,
    cancelTitle: String,
    onDismiss: () -> Unit,
    onSubmit: (email: String, password: String, savePassword: Boolean, autoUpdateRatings: Boolean, appPassword: String) -> String?,
    t: (String, String) -> String
) {
    // remember without keys reads the initial values only once, so later changes to initialEmail
    // or the other initial flags do not reset fields the user is already editing.
    var email by remember { mutableStateOf(initialEmail) }
    // Both password fields always start empty and are never prefilled from stored data.
    var password by remember { mutableStateOf("") }
    var savePassword by remember { mutableStateOf(initialSavePassword) }
    var autoUpdateRatings by remember { mutableStateOf(initialAutoUpdateRatings) }
    var appPassword by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    // Confirm is always enabled, so empty or invalid input reaches onSubmit, which is responsible
    // for rejecting it.
    ResponsiveEditorDialog(
        title = t("myTischtennisDialog.title", "myTischtennis"),
        confirmLabel = okTitle,
        dismissLabel = cancelTitle,
        loading = loading,
        confirmEnabled = true,
        onDismiss = onDismiss,
        onConfirm = {
            error = onSubmit(email, password, savePassword, autoUpdateRatings, appPassword)
        },
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Assigning null from a successful onSubmit removes any earlier message; the dialog
            // itself never closes on confirm, only through onDismiss or the caller.
            error?.let { Text(it, color = MaterialTheme.colors.error) }
            // In this branch the switches and the extra password field are hidden, so onSubmit
            // receives the initial savePassword and autoUpdateRatings values and an empty
            // appPassword.
            if (loginOnly) {
                // The account's e-mail is fixed here; only the password is entered.
                OutlinedTextField(
                    value = email,
                    onValueChange = {},
                    label = { Text(t("myTischtennisDialog.email", "E-Mail")) },
                    readOnly = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(t("myTischtennisDialog.password", "Passwort")) },
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it },
                    label = { Text(t("myTischtennisDialog.email", "E-Mail")) },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(t("myTischtennisDialog.password", "Passwort")) },
                    placeholder = { Text(t("myTischtennisDialog.passwordPlaceholder", "Leer lassen, um es nicht zu ändern")) },
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Switch(checked = savePassword, onCheckedChange = { savePassword = it })
                    Text(t("myTischtennisDialog.savePassword", "Passwort speichern"), modifier = Modifier.padding(start = 8.dp))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Turning savePassword off only disables this switch without clearing it, so a
                    // previously checked autoUpdateRatings is still submitted as true.
                    Switch(
                        checked = autoUpdateRatings,
                        onCheckedChange = { autoUpdateRatings = it },
                        enabled = savePassword,
                    )
                    Text(t("myTischtennisDialog.autoUpdateRatings", "Auto-Ratings"), modifier = Modifier.padding(start = 8.dp))
                }
                // Confirmation field, shown only once a password has been entered.
                if (password.isNotBlank()) {
                    // If the password is cleared after typing here, this field disappears but its
                    // text stays in appPassword and is still passed to onSubmit.
                    OutlinedTextField(
                        value = appPassword,
                        onValueChange = { appPassword = it },
                        label = { Text(t("myTischtennisDialog.appPassword", "App-Passwort zur Bestätigung")) },
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
