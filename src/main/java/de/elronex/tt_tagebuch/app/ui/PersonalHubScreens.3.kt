/*
 * Shows the details of a linked myTischtennis account, followed by three actions. The rows are
 * filled from the account DTO and from the caller's status state. Each label is looked up through
 * MobileStrings with the caller's locale and a German fallback. None of the buttons does the work
 * itself. Edit switches the caller's mode flags, re-login starts verifyMyTischtennisLogin in the
 * given coroutine scope using the caller's state holders, and unlink only raises
 * secondaryActionRequested. All shared state arrives as MutableState parameters owned by the
 * caller, so the effects of these actions show up wherever the caller observes those holders.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisAccountDto
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisStatusDto
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Minimum height for touch targets on the personal hub screens.
private val PersonalHubTouchMin = 48.dp

/**
 * Sends every label lookup through MobileStrings.get, passing the current locale and the key
 * together with its German fallback text.
 */
private fun myTischtennisAccountTr(locale: String, key: String, fallback: String): String =
    MobileStrings.get(locale, key, fallback)

@Composable
internal fun MyTischtennisAccountColumnContent(
    dto: MyTischtennisAccountDto,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    locale: String,
    statusState: MutableState<MyTischtennisStatusDto?>,
    isLoginMode: MutableState<Boolean>,
    isEditing: MutableState<Boolean>,
    isLoginInProgress: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    refresh: MutableIntState,
    infoMessage: MutableState<String?>,
    secondaryActionRequested: MutableState<Boolean>,
) {
    Column(Modifier.padding(16.dp), Arrangement.Top, Alignment.Start) {
        // Aktueller Account
        Text(
            myTischtennisAccountTr(locale, "myTischtennisAccount.linkedAccount", "Verknüpfter Account"),
            fontWeight = FontWeight.SemiBold,
        )
        detailRow(myTischtennisAccountTr(locale, "myTischtennisAccount.email", "E-Mail"), dto.email ?: "–")
        // The password flag comes from the separately held status rather than the account DTO, so
        // while statusState is still null the row shows "No" rather than being hidden.
        detailRow(
            myTischtennisAccountTr(locale, "myTischtennisAccount.passwordSaved", "Passwort gespeichert"),
            if (statusState.value?.hasPassword == true) {
                myTischtennisAccountTr(locale, "myTischtennisAccount.yes", "Ja")
            } else {
                myTischtennisAccountTr(locale, "myTischtennisAccount.no", "Nein")
            },
        )
        // The club row appears only when clubId is non-blank. For example, club name "A", id "7"
        // and nickname "B" give "A (7 - B)", while a null club name with a blank nickname gives "
        // (7)".
        if (!dto.clubId.isNullOrBlank()) {
            detailRow(
                myTischtennisAccountTr(locale, "myTischtennisAccount.club", "Verein"),
                buildString {
                    append(dto.clubName ?: "")
                    append(" (")
                    append(dto.clubId)
                    if (!dto.fedNickname.isNullOrBlank()) append(" - ${dto.fedNickname}")
                    append(")")
                },
            )
        }
        // Each timestamp row is optional: it is skipped when the value is null and otherwise
        // formatted through formatDateTimeUi.
        dto.lastLoginSuccess?.let { detailRow(myTischtennisAccountTr(locale, "myTischtennisAccount.lastSuccessfulLogin", "Letzter erfolgreicher Login"), formatDateTimeUi(it)) }
        dto.lastLoginAttempt?.let { detailRow(myTischtennisAccountTr(locale, "myTischtennisAccount.lastLoginAttempt", "Letzter Login-Versuch"), formatDateTimeUi(it)) }

        Spacer(Modifier.height(12.dp))
        // Edit opens the editor in edit mode, not in the password-only login mode.
        Button(
            onClick = {
                isLoginMode.value = false
                isEditing.value = true
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = PersonalHubTouchMin),
        ) {
            Text(myTischtennisAccountTr(locale, "myTischtennisAccount.editAccount", "Account bearbeiten"))
        }
        // The button is disabled while isLoginInProgress is true, so repeated taps cannot start
        // overlapping verifications, and its label shows an ellipsis in the meantime.
        OutlinedButton(
            onClick = {
                scope.launch {
                    // The caller's progress, error, info, refresh and mode states are handed on
                    // unchanged, so any updates the verification makes reach the caller's screen
                    // directly.
                    verifyMyTischtennisLogin(
                        isLoginInProgress, errorMessage, dependencies, refresh, locale, infoMessage, isLoginMode, isEditing,
                    )
                }
            },
            enabled = !isLoginInProgress.value,
            modifier = Modifier.fillMaxWidth().heightIn(min = PersonalHubTouchMin).padding(top = 8.dp),
        ) {
            Text(
                if (isLoginInProgress.value) {
                    "…"
                } else {
                    myTischtennisAccountTr(locale, "myTischtennisAccount.loginAgain", "Erneut einloggen")
                },
            )
        }
        // Unlinking does not happen here; the button only sets the request flag to true, and
        // whatever observes secondaryActionRequested decides what follows.
        OutlinedButton(
            onClick = { secondaryActionRequested.value = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = PersonalHubTouchMin).padding(top = 8.dp),
        ) {
            outlinedUnlinkLabel(locale)
        }
    }
}
