/*
 * Renders a linked Click-TT account as a padded column of detail rows followed by three full-width
 * buttons, and looks up each label through MobileStrings with a German fallback. The caller owns
 * all state and passes it in as mutable holders. The composable reads dto, accountStatus and
 * verifying, and it writes the flags that drive the caller's dialogs and editor. The verify button
 * runs verifyLogin in the caller's coroutine scope, maps the result onto message, editor and
 * delete flags, and then increments tick.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.http.ApiException
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountDto
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountStatusDto
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Click-TT account section of the personal hub: its string lookups and the content that
// lays out the account details and action buttons.
private fun clickTtTranslate(language: String, key: String, fallback: String): String =
    MobileStrings.get(language, key, fallback)

/** Same as [clickTtTranslate]. */
internal fun clickTtString(language: String, key: String, fallback: String): String =
    MobileStrings.get(language, key, fallback)

/**
 * Minimum height for each action button, which gives a 48dp touch target. It is applied through
 * heightIn, so larger text can still make the button taller.
 */
private val PersonalHubTouchMin = 48.dp

@Composable
internal fun clickTtAccountContent(
    dto: ClickTtAccountDto,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    language: String,
    tick: MutableIntState,
    message: MutableState<String?>,
    accountStatus: MutableState<ClickTtAccountStatusDto?>,
    statusOpen: MutableState<Boolean>,
    editorOpen: MutableState<Boolean>,
    loginMode: MutableState<Boolean>,
    verifying: MutableState<Boolean>,
    confirmDelete: MutableState<Boolean>,
    pendingDelete: MutableState<Boolean>,
) {
    Column(Modifier.padding(16.dp)) {
        Text(clickTtString(language, "mobile.clickTt.linked", "Verknüpfter Account"), fontWeight = FontWeight.SemiBold)
        detailRow(clickTtString(language, "mobile.clickTt.username", "Benutzername"), dto.username ?: "–")
        // This row reads accountStatus, not dto. While accountStatus is null or hasPassword is
        // anything but true, it shows the "no" string, with fallback "Nein".
        detailRow(
            clickTtString(language, "mobile.clickTt.passwordSaved", "Passwort gespeichert"),
            clickTtTranslate(language, if (accountStatus.value?.hasPassword == true) "myTischtennisAccount.yes" else "myTischtennisAccount.no", if (accountStatus.value?.hasPassword == true) "Ja" else "Nein"),
        )
        // The two timestamp rows appear only when dto has a value and are formatted by
        // formatDateTimeUi. A null username, by contrast, still gets a row showing a dash.
        dto.lastLoginSuccess?.let {
            detailRow(clickTtString(language, "mobile.clickTt.lastOk", "Letzter erfolgreicher Login"), formatDateTimeUi(it))
        }
        dto.lastLoginAttempt?.let {
            detailRow(clickTtString(language, "mobile.clickTt.lastTry", "Letzter Login-Versuch"), formatDateTimeUi(it))
        }
        Spacer(Modifier.height(12.dp))
        // Closes the status dialog and opens the editor.
        Button(
            modifier = Modifier.fillMaxWidth().heightIn(min = PersonalHubTouchMin),
            onClick = {
                statusOpen.value = false
                editorOpen.value = true
            },
        ) { Text(clickTtString(language, "mobile.clickTt.edit", "Account bearbeiten")) }
        OutlinedButton(
            modifier = Modifier.fillMaxWidth().heightIn(min = PersonalHubTouchMin).padding(top = 8.dp),
            onClick = {
                scope.launch {
                    // While verifying is true, this button is disabled and its label becomes an
                    // ellipsis. pendingDelete is cleared before the call, so only an
                    // account_missing answer from this run can set it again.
                    verifying.value = true
                    pendingDelete.value = false
                    // A 400 asks for the password: the editor opens in login mode. Any other
                    // thrown exception becomes the message text; if the exception has no message,
                    // the message is cleared to null.
                    runCatching { dependencies.clickTtAccountApi.verifyLogin() }
                        .onSuccess { r ->
                            if (r.ok == true) message.value = r.message ?: clickTtString(language, "mobile.clickTt.verifyOk", "Verbindung zu myTischtennis.de OK.")
                            else {
                                // The "account_missing" code marks the account for deletion.
                                // "invalid_credentials" instead opens the editor and
                                // keeps pendingDelete cleared.
                                if (r.code == "account_missing") pendingDelete.value = true
                                // The two codes are checked separately. For any other failure
                                // code, only message changes, and pendingDelete stays false from
                                // the reset above.
                                if (r.code == "invalid_credentials") {
                                    editorOpen.value = true
                                    pendingDelete.value = false
                                }
                                message.value = r.message ?: clickTtString(language, "mobile.clickTt.verifyFail", "Login fehlgeschlagen.")
                            }
                        }
                        .onFailure {
                            // A 400 opens the editor in login mode without touching message. In
                            // that case pendingDelete stays cleared, just as on the
                            // invalid_credentials path.
                            if (it is ApiException && it.statusCode == 400) {
                                loginMode.value = true
                                editorOpen.value = true
                            } else {
                                message.value = it.message
                            }
                        }
                    // tick is incremented after every outcome, success or failure, and before
                    // verifying is reset. Because runCatching wraps the call, a thrown exception
                    // does not skip these two lines.
                    tick.intValue++
                    verifying.value = false
                }
            },
            enabled = !verifying.value,
        ) { Text(if (verifying.value) "…" else clickTtString(language, "mobile.clickTt.verifyAgain", "Login erneut testen")) }
        // This button only sets confirmDelete. It makes no API call itself.
        OutlinedButton(
            modifier = Modifier.fillMaxWidth().heightIn(min = PersonalHubTouchMin).padding(top = 8.dp),
            onClick = { confirmDelete.value = true },
        ) { Text(clickTtString(language, "mobile.clickTt.delete", "Account löschen")) }
    }
}
