/*
 * Shows the user's stored HTTV / click-TT account and lets them add, edit, check or delete it. On
 * entry, and again whenever reloadKey is bumped, a LaunchedEffect fetches the account and its
 * status through dependencies.clickTtAccountApi. The main column then shows one of three branches:
 * a spinner, an account card or an empty-state button. Boolean flags in remembered state open the
 * editor, status and delete dialogs. Saving, logging in or deleting bumps reloadKey so the effect
 * fetches fresh data, and sets message for the user.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountDto
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountStatusDto
import kotlinx.coroutines.launch

/**
 * Outer padding applied around the whole scrolling column.
 */
private val PersonalHubPad = 20.dp
/**
 * Minimum height given to every action button through heightIn, so short labels still get a
 * full-size tap area.
 */
private val PersonalHubTouchMin = 48.dp

@Composable
internal fun ClickTtAccountScreen(
    dependencies: AppDependencies,
    onBack: () -> Unit,
) {
    // Read once per composition and captured by the local tr/ct helpers and by
    // personalClickTtStatusMessage.
    val languageCode = LocalLanguageCode.current
    // tr and ct have identical bodies, both forwarding to the package-level ct with this screen's
    // languageCode; ct is the one passed as a function reference to the editor dialog.
    fun tr(key: String, fallback: String): String = de.elronex.tt_tagebuch.app.ui.ct(languageCode, key, fallback)
    fun ct(key: String, fallback: String): String = de.elronex.tt_tagebuch.app.ui.ct(languageCode, key, fallback)
    // Tied to this composable; coroutines launched from it, such as the delete call, are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Starts true so the first frame shows the spinner instead of the empty-state branch before
    // the effect has fetched anything.
    var loading by remember { mutableStateOf(true) }
    var account by remember { mutableStateOf<ClickTtAccountDto?>(null) }
    // Several values keep their MutableState holder as well as a delegated var because the holders
    // themselves are handed to clickTtAccountContent below.
    val statusState = remember { mutableStateOf<ClickTtAccountStatusDto?>(null) }
    var status by statusState
    var error by remember { mutableStateOf<String?>(null) }
    // Used only as a trigger: each += 1 restarts the LaunchedEffect keyed on it.
    val reloadKeyState = remember { mutableIntStateOf(0) }
    var reloadKey by reloadKeyState
    val editorOpenState = remember { mutableStateOf(false) }
    var editorOpen by editorOpenState
    var editorFlagState by remember { mutableStateOf(false) }
    // Set by the status dialog's login test on a 400: the editor then asks for the password alone.
    val loginModeState = remember { mutableStateOf(false) }
    val statusOpenState = remember { mutableStateOf(false) }
    var statusOpen by statusOpenState
    val deleteOpenState = remember { mutableStateOf(false) }
    var deleteOpen by deleteOpenState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    val verifying = remember { mutableStateOf(false) }
    val pendingDelete = remember { mutableStateOf(false) }
    // Reloads account and status whenever reloadKey changes.
    LaunchedEffect(reloadKey) {
        loading = true
        error = null
        // The two calls run one after the other, and account and status are assigned only after
        // both return; if either throws, both keep their previous values and error takes the
        // exception message.
        runCatching {
            val accountEn = dependencies.clickTtAccountApi.getAccount()
            val statusEn = dependencies.clickTtAccountApi.getStatus()
            account = accountEn.account
            status = statusEn
        }.onFailure { error = it.message }
        // Reached on success and on caught failure alike, so the spinner never stays after a
        // failed fetch.
        loading = false
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(PersonalHubPad),
    ) {
        PersonalHubTopBar(
            title = tr("navigation.clickTtAccount", "HTTV / click-TT-Account"),
            onBack = onBack,
        )
        message?.let { Text(it, color = MaterialTheme.colors.primary, modifier = Modifier.padding(bottom = 8.dp)) }
        error?.let { Text(it, color = MaterialTheme.colors.error, modifier = Modifier.padding(bottom = 8.dp)) }
        // Branch order matters: while loading, the spinner hides the card even if an older account
        // is still held from a previous fetch.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.padding(top = 24.dp))
        } else if (account != null) {
            // account is a delegated var, so Kotlin cannot smart-cast it; the !! relies on the
            // null check just above in the same pass.
            val dto = account!!
            Card(modifier = Modifier.fillMaxWidth(), elevation = 1.dp) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(ct("mobile.clickTt.account", "HTTV / click-TT"), style = MaterialTheme.typography.h6)
                    // Prefers the freshly fetched status DTO and falls back to the status stored
                    // on the account itself.
                    Text(ct("mobile.clickTt.status", "Status") + ": " + personalClickTtStatusMessage(languageCode, status, dto.status), modifier = Modifier.padding(top = 8.dp))
                    Row(modifier = Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The edit button clears editorFlagState and the empty-state button sets
                        // it; in both cases editorOpen decides whether the dialog appears.
                        OutlinedButton(onClick = { editorFlagState = false; editorOpen = true }, modifier = Modifier.heightIn(min = PersonalHubTouchMin).semantics { contentDescription = "Zugangsdaten bearbeiten" }) {
                            Text(ct("mobile.clickTt.editCredentials", "Zugangsdaten bearbeiten"))
                        }
                        OutlinedButton(onClick = { statusOpen = true }, modifier = Modifier.heightIn(min = PersonalHubTouchMin).semantics { contentDescription = "Abmelde-Status öffnen" }) {
                            Text(ct("mobile.clickTt.status", "Status"))
                        }
                        TextButton(onClick = { deleteOpen = true }, modifier = Modifier.heightIn(min = PersonalHubTouchMin).semantics { contentDescription = "HTTV-Account löschen" }) {
                            Text(ct("mobile.clickTt.deleteAccount", "Löschen"), color = MaterialTheme.colors.error)
                        }
                    }
                }
            }
        } else {
            Text(ct("mobile.clickTt.none", "Es ist noch kein HTTV-/click-TT-Account hinterlegt."))
            Button(
                onClick = {
                    editorFlagState = true
                    editorOpen = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .heightIn(min = PersonalHubTouchMin),
            ) { Text(ct("mobile.clickTt.addCredentials", "Zugangsdaten hinterlegen")) }
        }
    }
    // Receives account, which is null when the user came from the empty-state button. onSaved and
    // onLoggedIn both close the editor and bump reloadKey, so the card shows refetched data.
    if (editorOpen) {
        ClickTtEditorDialog(
            dto = account,
            loginMode = loginModeState.value,
            tr = ::ct,
            onDismiss = {
                editorOpen = false
                editorFlagState = false
                loginModeState.value = false
            },
            onSaved = {
                editorOpen = false
                editorFlagState = false
                reloadKey += 1
                message = ct("mobile.clickTt.saved", "HTTV-/click-TT-Zugangsdaten gespeichert.")
            },
            onLoggedIn = {
                editorOpen = false
                editorFlagState = false
                loginModeState.value = false
                reloadKey += 1
                message = ct("mobile.clickTt.verifyOk", "Login erfolgreich")
            },
            scope = scope,
            api = dependencies.clickTtAccountApi,
        )
    }
    // The Status button shows the account's details with the login test (PersonalHubScreens.8).
    val statusAccount = account
    // The local copy of account lets the lambdas below use it as non-null; the dialog only shows
    // while an account is loaded.
    if (statusOpen && statusAccount != null) {
        StableAlertDialog(
            onDismissRequest = { statusOpen = false },
            title = { Text(ct("mobile.clickTt.status", "Status") + ": " + personalClickTtStatusMessage(languageCode, status, statusAccount.status)) },
            text = {
                clickTtAccountContent(
                    statusAccount, scope, dependencies, languageCode, reloadKeyState, messageState, statusState,
                    statusOpenState, editorOpenState, loginModeState, verifying, deleteOpenState, pendingDelete,
                )
            },
            confirmButton = { TextButton(onClick = { statusOpen = false }) { Text(ct("common.close", "Schließen")) } },
        )
    }
    // The confirm button closes the dialog first. It then starts a delete only if the loaded
    // account has a non-null id; otherwise nothing is sent.
    if (deleteOpen) {
        StableAlertDialog(
            onDismissRequest = { deleteOpen = false },
            title = { Text(ct("mobile.clickTt.deleteAccount", "Löschen")) },
            text = { Text(ct("mobile.clickTt.deleteConfirm", "HTTV-/click-TT-Zugangsdaten löschen?")) },
            confirmButton = {
                TextButton(onClick = {
                    deleteOpen = false
                    account?.id?.let { accountId ->
                        scope.launch {
                            // deleteAccount takes no id; accountId only gates whether the call is
                            // made.
                            runCatching { dependencies.clickTtAccountApi.deleteAccount() }
                                .onSuccess {
                                    // Clears local state at once so the empty-state branch shows
                                    // even before the reload triggered next finishes.
                                    account = null
                                    status = null
                                    reloadKey += 1
                                    message = ct("mobile.clickTt.deleted", "HTTV-/click-TT-Zugangsdaten gelöscht.")
                                }
                                .onFailure { error = it.message }
                        }
                    }
                }) { Text(ct("mobile.clickTt.deleteAccount", "Löschen"), color = MaterialTheme.colors.error) }
            },
            dismissButton = { TextButton(onClick = { deleteOpen = false }) { Text(ct("mobile.common.cancel", "Abbrechen")) } },
        )
    }
}

/**
 * Picks the live status code, or else the account's own status, and trims it. Known codes map to
 * their own keys and anything else maps to the unknown key. Examples: " blocked " trims to
 * "blocked" and maps to the blocked key; "paused" maps to the unknown key with the fallback
 * "Status: paused"; when both inputs are null the code is "" and the fallback is "".
 */
private fun personalClickTtStatusMessage(languageCode: String, status: ClickTtAccountStatusDto?, accountStatus: String?): String {
    val code = (status?.status ?: accountStatus)?.trim().orEmpty()
    return de.elronex.tt_tagebuch.app.ui.ct(languageCode, when (code) {
        "pending" -> "mobile.clickTt.status.pending"
        "logging_in" -> "mobile.clickTt.status.loggingIn"
        "ok" -> "mobile.clickTt.status.ok"
        "blocked" -> "mobile.clickTt.status.blocked"
        "auth_failed" -> "mobile.clickTt.status.authFailed"
        "two_factor_required" -> "mobile.clickTt.status.twoFactorRequired"
        else -> "mobile.clickTt.status.unknown"
    }, if (code.isBlank()) "" else "Status: $code")
}
