/*
 * Shows the linked myTischtennis account and lets the user link, edit, verify or remove it. A
 * LaunchedEffect keyed on reloadKey loads the account and the status from the API. The column then
 * shows a spinner, an account card, or a prompt to link an account. The editor and delete dialogs
 * are drawn outside the column and are switched by boolean state flags. Their success paths
 * increment reloadKey to refetch and set infoMessage, and all texts go through
 * myTischtennisAccountTr so missing translations fall back to German defaults.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisAccountDto
import de.elronex.tt_tagebuch.shared.api.models.MyTischtennisStatusDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private val PersonalHubPad = 20.dp

/**
 * Minimum height for the link button, applied through heightIn so the button can still grow.
 */
private val PersonalHubTouchMin = 48.dp

@Composable
internal fun MyTischtennisAccountScreen(
    dependencies: AppDependencies,
    onBack: () -> Unit,
) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val account = remember { mutableStateOf<MyTischtennisAccountDto?>(null) }
    val status = remember { mutableStateOf<MyTischtennisStatusDto?>(null) }
    // Incremented to trigger a reload of account and status.
    val reloadKey = remember { mutableIntStateOf(0) }
    val showEditor = remember { mutableStateOf(false) }
    val editorExisting = remember { mutableStateOf(false) }
    // Set only by verifyMyTischtennisLogin on a 400: the editor then asks for the password alone.
    val loginMode = remember { mutableStateOf(false) }
    val verifyBusy = remember { mutableStateOf(false) }
    val showDelete = remember { mutableStateOf(false) }
    val showInitialLoadProgress = remember { mutableStateOf(false) }
    val infoMessage = remember { mutableStateOf<String?>(null) }

    // Each increment of reloadKey cancels a load still in progress and starts a new one. Account
    // and status are fetched one after the other, so if getAccount throws, getStatus is skipped
    // and the previous account and status values stay shown.
    LaunchedEffect(reloadKey.intValue) {
        isLoading.value = true
        loadError.value = null
        try {
            val accountResponse = dependencies.myTischtennisApi.getAccount()
            val statusResponse = dependencies.myTischtennisApi.getStatus()
            account.value = accountResponse.account
            status.value = statusResponse
        } catch (e: Throwable) {
            // Cancellation is rethrown so that a key change or leaving the screen is not shown as
            // a load error.
            if (e is CancellationException) throw e
            loadError.value = e.message
        } finally {
            // When a newer load has cancelled this one, the newer load owns isLoading, and
            // clearing it here would hide its spinner too early.
            if (isActive) isLoading.value = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(PersonalHubPad),
    ) {
        PersonalHubTopBar(
            myTischtennisAccountTr(lang, "myTischtennisAccount.title", "myTischtennis-Account"),
            onBack,
        )
        // The info and error messages are separate states, so both can be visible at once; the
        // delete confirm clears both before it starts.
        infoMessage.value?.let { Text(it, Modifier.padding(bottom = 8.dp), color = MaterialTheme.colors.primary) }

        loadError.value?.let { Text(it, Modifier.padding(bottom = 8.dp), color = MaterialTheme.colors.error) }

        // The spinner takes precedence over everything else. If loading fails while no account was
        // ever loaded, the error text appears above the link prompt.
        if (isLoading.value) {
            CircularProgressIndicator(Modifier.padding(top = 24.dp))
        } else if (account.value != null) {
            val current = account.value!!
            Card(modifier = Modifier.fillMaxWidth(), elevation = 1.dp) {
                MyTischtennisAccountColumnContent(
                    current, scope, dependencies, lang, status, loginMode, showEditor, verifyBusy, loadError, reloadKey,
                    infoMessage, showDelete,
                )
            }
        } else {
            Text(myTischtennisAccountTr(lang, "myTischtennisAccount.noAccountLinked", "Kein myTischtennis-Account verkn\u00fcpft."))
            // Opens the editor for a new link: with both flags false, the editor starts as a full
            // entry form rather than a password-only login.
            Button(
                onClick = {
                    editorExisting.value = false
                    loginMode.value = false
                    showEditor.value = true
                },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp).heightIn(min = PersonalHubTouchMin),
            ) { Text(myTischtennisAccountTr(lang, "add", "myTischtennis-Account verknuepfen")) }
        }

        androidx.compose.foundation.layout.Spacer(Modifier.height(16.dp))
        Card(modifier = Modifier.fillMaxWidth(), elevation = 1.dp) {
            Column(Modifier.padding(PersonalHubPad), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(myTischtennisAccountTr(lang, "infoTitle", "Hinweis"), style = MaterialTheme.typography.subtitle1)
                Text(myTischtennisAccountTr(lang, "infoText", "Die Zugangsdaten werden fuer den Abruf von Ergebnissen verwendet."))
            }
        }
    }

    // The editor is handed account.value, which is null when nothing is linked. Its callbacks are,
    // in order, cancel, saved and login succeeded. Cancel only closes the dialog, while the other
    // two also increment reloadKey so the card shows the new data.
    if (showEditor.value) {
        MyTischtennisEditorDialog(
            account.value,
            loginMode.value,
            { key, fallback -> myTischtennisAccountTr(lang, key, fallback) },
            {
                showEditor.value = false
                editorExisting.value = false
            },
            {
                showEditor.value = false
                editorExisting.value = false
                reloadKey.intValue += 1
                infoMessage.value = myTischtennisAccountTr(
                    lang,
                    "saved",
                    "myTischtennis-Account wurde gespeichert.",
                )
            },
            {
                showEditor.value = false
                editorExisting.value = false
                reloadKey.intValue += 1
                // This uses tr with a fallback directly instead of myTischtennisAccountTr, so the
                // blank-or-key check below is not applied to this text.
                infoMessage.value = tr(lang, "myTischtennisAccount.loginSuccessful", "Login erfolgreich")
            },
            scope,
            dependencies.myTischtennisApi,
        )
    }

    if (showDelete.value) {
        StableAlertDialog(
            onDismissRequest = { showDelete.value = false },
            title = { Text(myTischtennisAccountTr(lang, "confirmRemove", "myTischtennis-Account entfernen?")) },
            text = { Text(myTischtennisAccountTr(lang, "confirmRemoveText", "Die Zugangsdaten werden geloescht. Bestehende gespeicherte Ergebnisse bleiben erhalten.")) },
            confirmButton = {
                TextButton(
                    onClick = {
                        infoMessage.value = null
                        loadError.value = null
                        scope.launch {
                            // The deletion runs in the composition's coroutine scope. It receives
                            // the same state holders as the screen, so its results reach the UI
                            // through those states.
                            deleteMyTischtennisAccount(
                                dependencies, account, status, showDelete, reloadKey, lang, infoMessage, loadError,
                            )
                        }
                    },
                ) { Text(myTischtennisAccountTr(lang, "remove", "Entfernen"), color = MaterialTheme.colors.error) }
            },
            dismissButton = { TextButton(onClick = { showDelete.value = false }) { Text(myTischtennisAccountTr(lang, "cancel", "Abbrechen")) } },
        )
    }
}

/**
 * A translation counts as missing when tr returns blank text or the key itself after trimming. For
 * example, if tr("de", "infoTitle") returns "infoTitle", the caller gets "Hinweis".
 */
private fun myTischtennisAccountTr(languageCode: String, key: String, fallback: String): String {
    val value = tr(languageCode, key).trim()
    return if (value.isBlank() || value == key) fallback else value
}
