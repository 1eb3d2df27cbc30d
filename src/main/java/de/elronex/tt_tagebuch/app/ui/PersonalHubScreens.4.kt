/*
 * Small composables and state helpers for a myTischtennis account screen, where link, login and
 * unlink dialogs are shown or hidden through MutableState flags that the caller owns and passes
 * in. The flag helpers switch between the login, link and unlink dialogs. The success handlers
 * also increment a shared refresh key and set a translated status message. The unlink confirm
 * button runs the server delete on the given coroutine scope. On success it closes every dialog
 * and refreshes; on failure it reports the exception message as an error. Each visible text is
 * resolved through tr with the current language.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Clears the login flag before setting the link flag, so the login dialog gives way to the link
 * dialog and the two are never both shown.
 */
private fun showLinkDialog(loginDialogFlag: MutableState<Boolean>, linkDialogFlag: MutableState<Boolean>) {
    loginDialogFlag.value = false
    linkDialogFlag.value = true
}

@Composable
internal fun RowScope.outlinedUnlinkLabel(language: String) {
    Text(tr(language, "myTischtennisAccount.unlinkAccount", "Account trennen"))
}

@Composable
private fun RowScope.linkLabel(language: String) {
    Text(tr(language, "myTischtennisAccount.linkAccount", "Account verknüpfen"))
}

@Composable
private fun accountInfoColumn(language: String) {
    // A static info card: the Text calls render in this order, with top spacing of 6, 4, 2, 2 and
    // then 8 dp before the hint.
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            tr(language, "myTischtennisAccount.aboutMyTischtennis", "Über myTischtennis"),
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            tr(language, "myTischtennisAccount.aboutDescription", ""),
            modifier = Modifier.padding(top = 6.dp),
        )
        Text(
            "• " + tr(language, "myTischtennisAccount.aboutFeature1", ""),
            modifier = Modifier.padding(top = 4.dp),
        )
        Text(
            "• " + tr(language, "myTischtennisAccount.aboutFeature2", ""),
            modifier = Modifier.padding(top = 2.dp),
        )
        Text(
            "• " + tr(language, "myTischtennisAccount.aboutFeature3", ""),
            modifier = Modifier.padding(top = 2.dp),
        )
        // Joins the translated info label and the hint into one caption line shaped as "label:
        // hint".
        Text(
            "${tr(language, "messages.info", "Hinweis")}: ${tr(language, "myTischtennisAccount.aboutHint", "")}",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.caption,
        )
    }
}

/**
 * Closes both the link and the login dialog, whichever was open; the unlink confirm path reuses it
 * as well.
 */
private fun handleLinkDialogClose(
    linkDialogFlag: MutableState<Boolean>,
    loginDialogFlag: MutableState<Boolean>,
) {
    linkDialogFlag.value = false
    loginDialogFlag.value = false
}

/**
 * Same steps as handleLoginSuccess except for the message key: it closes both dialogs, increments
 * refreshKey (for example from 3 to 4) and sets the saved message, leaving statusError as it was.
 */
private fun handleLinkSuccess(
    linkDialogFlag: MutableState<Boolean>,
    loginDialogFlag: MutableState<Boolean>,
    refreshKey: MutableIntState,
    language: String,
    statusMessage: MutableState<String>,
) {
    linkDialogFlag.value = false
    loginDialogFlag.value = false
    refreshKey.intValue += 1
    statusMessage.value = tr(language, "myTischtennisAccount.accountSaved", "Gespeichert")
}

/**
 * The login counterpart: it closes both dialogs, increments refreshKey and shows the login-success
 * message.
 */
private fun handleLoginSuccess(
    linkDialogFlag: MutableState<Boolean>,
    loginDialogFlag: MutableState<Boolean>,
    refreshKey: MutableIntState,
    language: String,
    statusMessage: MutableState<String>,
) {
    linkDialogFlag.value = false
    loginDialogFlag.value = false
    refreshKey.intValue += 1
    statusMessage.value = tr(language, "myTischtennisAccount.loginSuccessful", "Login erfolgreich")
}

private fun hideUnlinkDialog(unlinkDialogFlag: MutableState<Boolean>) {
    unlinkDialogFlag.value = false
}

@Composable
private fun unlinkDialogTitle(language: String) {
    Text(tr(language, "myTischtennisAccount.unlinkAccountTitle", "Account trennen"))
}

@Composable
private fun unlinkDialogBody(language: String) {
    Text(tr(language, "myTischtennisAccount.unlinkAccountConfirm", "Wirklich trennen?"))
}

@Composable
private fun unlinkDialogConfirmButton(
    scope: CoroutineScope,
    env: AppDependencies,
    language: String,
    unlinkDialogFlag: MutableState<Boolean>,
    linkDialogFlag: MutableState<Boolean>,
    loginDialogFlag: MutableState<Boolean>,
    refreshKey: MutableIntState,
    statusMessage: MutableState<String>,
    statusError: MutableState<Boolean>,
) {
    // onClick only starts the coroutine, so the dialog stays open until deleteAccount returns or
    // throws.
    TextButton(
        onClick = {
            scope.launch {
                // The same server call as deleteMyTischtennisAccount, reported in this dialog's states.
                runCatching { env.myTischtennisApi.deleteAccount() }
                    .onSuccess {
                        // Closes the unlink dialog and then the link and login dialogs, so no
                        // dialog stays open after unlinking; the refresh increment follows.
                        hideUnlinkDialog(unlinkDialogFlag)
                        handleLinkDialogClose(linkDialogFlag, loginDialogFlag)
                        refreshKey.intValue += 1
                        statusMessage.value = tr(language, "myTischtennisAccount.accountUnlinked", "Getrennt")
                        statusError.value = false
                    }
                    .onFailure {
                        // A throwable without a message yields an empty status text that is still
                        // flagged as an error.
                        statusMessage.value = it.message.orEmpty()
                        statusError.value = true
                    }
            }
        },
    ) {
        Text(tr(language, "myTischtennisAccount.unlinkAccount", "Trennen"))
    }
}

/**
 * The tr parameter is label text that is already translated, and it shadows the tr function inside
 * this composable.
 */
@Composable
private fun unlinkDialogDismissButton(unlinkDialogFlag: MutableState<Boolean>, tr: String) {
    TextButton(onClick = { hideUnlinkDialog(unlinkDialogFlag) }) {
        Text(tr)
    }
}
