/*
 * Provides two member-related Compose screens for one club: managing the club's group photos, and
 * running a member transfer based on a stored transfer configuration. Each screen loads its data
 * in a LaunchedEffect keyed by clubId and keeps loading, busy and error state in Compose state
 * holders. Uploads, deletes and transfers run as coroutines in dependencies.applicationScope and
 * write their results back into that state, which recomposes the screen. Every visible text goes
 * through mobileString with a German fallback, and both screens share the same horizontal padding
 * and minimum touch height.
 */
package de.elronex.tt_tagebuch.app.ui

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferConfigEnvelope
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferConfigRunRequest
import de.elronex.tt_tagebuch.shared.api.models.MemberTransferLoginPayload
import de.elronex.tt_tagebuch.shared.api.toAbsoluteUrl
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.launch

/**
 * Horizontal padding shared by the outer column of both screens.
 */
private val MembersExtraHorizontalPadding = 20.dp
/**
 * Minimum height for the full-width buttons, applied through heightIn so that larger fonts can
 * still grow the button.
 */
private val MembersExtraTouchMin = 48.dp

/**
 * Looks up a localized string for the given language and key, returning the supplied fallback when
 * MobileStrings has none; every label on both screens is resolved this way.
 */
private fun mobileString(
    languageCode: String,
    key: String,
    fallback: String,
): String = MobileStrings.get(languageCode, key, fallback)

/**
 * Group photo screen: lists the club's photos, and with write permission lets the user pick an
 * image from the system photo picker, upload it with a title and description, and delete photos.
 * Each operation sets groupPhotoBusy, clears the error, runs, stores any failure message and then
 * clears the busy flag. onOpenPortraitCrop only hands navigation to the caller.
 */
@Composable
fun MemberGroupPhotoManageRoute(
    clubId: Int,
    dependencies: AppDependencies,
    canReadMembers: Boolean,
    canWriteMembers: Boolean,
    onBack: () -> Unit,
    onOpenPortraitCrop: () -> Unit = {},
) {
    val languageCode = LocalLanguageCode.current
    // Routes the system back gesture to the same onBack callback as the on-screen back button.
    BackHandler(onBack = onBack)
    val appContext = LocalContext.current
    // List, busy flag and error use remember and are rebuilt on recreation; only the two text
    // inputs use rememberSaveable and survive a configuration change.
    val groupPhotos = remember { mutableStateOf<List<MemberGroupPhotoDto>>(emptyList()) }
    val groupPhotoBusy = remember { mutableStateOf(false) }
    val groupPhotoTitleInput = rememberSaveable { mutableStateOf("") }
    val groupPhotoDescInput = rememberSaveable { mutableStateOf("") }
    val groupPhotoLoadError = remember { mutableStateOf<String?>(null) }

    // Keyed by clubId, so the list is reloaded whenever the club changes. On failure the list
    // becomes empty and the exception message is stored; a null message leaves no error text
    // visible.
    LaunchedEffect(clubId) {
        groupPhotoBusy.value = true
        groupPhotoLoadError.value = null
        groupPhotos.value = runCatching { dependencies.diaryManager.listMemberGroupPhotos(clubId) }
            .getOrElse { e ->
                groupPhotoLoadError.value = e.message
                emptyList()
            }
        groupPhotoBusy.value = false
    }

    // The picker returns null when the user cancels, and nothing happens then. Permission is
    // checked again here because the callback runs outside the composition that hid the button.
    val pickGroupPhotoMembersLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            if (uri == null || !canWriteMembers) return@rememberLauncherForActivityResult
            // A blank or whitespace-only title such as "   " trims to "" and becomes
            // "Gruppenfoto".
            val title = groupPhotoTitleInput.value.trim().ifBlank { "Gruppenfoto" }
            // The upload runs in dependencies.applicationScope rather than in a scope bound to
            // this composable, so it does not depend on this screen staying composed.
            dependencies.applicationScope.launch {
                groupPhotoBusy.value = true
                groupPhotoLoadError.value = null
                // Order matters: the inputs are cleared and the list reloaded only after
                // uploadMemberGroupPhoto returns. If the read or upload throws, the title and
                // description stay filled for a retry and the old list is kept.
                runCatching {
                    val raw = readMemberImageUploadBytes(appContext, uri)
                    dependencies.diaryManager.uploadMemberGroupPhoto(
                        clubId = clubId,
                        imageBytes = raw.bytes,
                        title = title,
                        description = groupPhotoDescInput.value.trim(),
                    )
                    // Cleared before the reload, so if the reload fails after a successful upload
                    // the inputs are already empty and the error shows beside a stale list.
                    groupPhotoTitleInput.value = ""
                    groupPhotoDescInput.value = ""
                    groupPhotos.value = dependencies.diaryManager.listMemberGroupPhotos(clubId)
                }.onFailure { e -> groupPhotoLoadError.value = e.message ?: e.toString() }
                // Reached after success and failure alike, because runCatching swallows the
                // exception, so the controls are always re-enabled.
                groupPhotoBusy.value = false
            }
        }

    // imePadding keeps the text fields above the soft keyboard, and verticalScroll lets a long
    // photo list scroll with the whole form.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = MembersExtraHorizontalPadding, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = mobileString(languageCode, "members.groupPhotoTitle", "Gruppenfoto"),
                style = MaterialTheme.typography.h6,
            )
            TextButton(onClick = onBack) {
                Text(mobileString(languageCode, "mobile.back", "Zurück"))
            }
        }
        Text(
            text = mobileString(
                languageCode,
                "members.groupPhotoMobileHint",
                "Gruppenfotos werden im Verein gespeichert (wie im Tagebuch). Einzelportraits legst du pro Mitglied unter „Profilbild“ fest.",
            ),
            modifier = Modifier.padding(bottom = 12.dp),
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
            style = MaterialTheme.typography.body2,
        )
        // This button sits before the read-permission check, so a user who can write but not read
        // still sees it.
        if (canWriteMembers) {
            OutlinedButton(
                onClick = onOpenPortraitCrop,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp)
                    .heightIn(min = MembersExtraTouchMin),
            ) {
                Text(
                    mobileString(
                        languageCode,
                        "members.openPortraitCrop",
                        "Portrait aus Bild zuschneiden",
                    ),
                )
            }
        }
        // Read into a local value so the null check smart-casts for the Text below.
        val groupPhotoLoadErrorText = groupPhotoLoadError.value
        if (groupPhotoLoadErrorText != null) {
            Text(
                groupPhotoLoadErrorText,
                modifier = Modifier.padding(bottom = 8.dp),
                color = MaterialTheme.colors.error,
            )
        }
        // Without read permission neither the list nor the upload controls are shown, whatever
        // canWriteMembers is.
        if (!canReadMembers) {
            Text(mobileString(languageCode, "members.noReadPermission", "Keine Berechtigung."))
        } else {
            // Every input and action is disabled while groupPhotoBusy is true, so this screen
            // starts at most one upload or delete at a time.
            if (canWriteMembers) {
                OutlinedTextField(
                    value = groupPhotoTitleInput.value,
                    onValueChange = { groupPhotoTitleInput.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(mobileString(languageCode, "diary.groupPhotoTitle", "Titel")) },
                    singleLine = true,
                    enabled = !groupPhotoBusy.value,
                )
                OutlinedButton(
                    onClick = {
                        pickGroupPhotoMembersLauncher.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .heightIn(min = MembersExtraTouchMin),
                    enabled = !groupPhotoBusy.value,
                ) {
                    Text(mobileString(languageCode, "diary.uploadGroupPhoto", "Foto wählen"))
                }
                OutlinedTextField(
                    value = groupPhotoDescInput.value,
                    onValueChange = { groupPhotoDescInput.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    label = {
                        Text(
                            mobileString(
                                languageCode,
                                "diary.groupPhotoDescription",
                                "Beschreibung (optional)",
                            ),
                        )
                    },
                    singleLine = false,
                    maxLines = 3,
                    enabled = !groupPhotoBusy.value,
                )
            }
            // The spinner is drawn above the list without hiding it, so during a reload the old
            // photos stay visible.
            if (groupPhotoBusy.value) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(16.dp)
                        .align(Alignment.CenterHorizontally),
                )
            }
            // While the first load runs, the list is empty but busy is true, so the else branch
            // iterates over nothing and only the spinner shows; the empty-text appears only once
            // loading ends with no photos.
            if (groupPhotos.value.isEmpty() && !groupPhotoBusy.value) {
                Text(
                    mobileString(languageCode, "diary.noGroupPhotos", "Keine Gruppenfotos."),
                    modifier = Modifier.padding(top = 12.dp),
                )
            } else {
                // Headers are fetched once per recomposition and shared by every image in the
                // list.
                val authHeaders = dependencies.diaryAuthHeaders()
                groupPhotos.value.forEach { gp ->
                    val href = gp.imageUrl
                    // Server paths are resolved against apiConfig; a photo with no imageUrl still
                    // gets a card with its title and description but no image.
                    val absUrl = if (href != null) {
                        dependencies.apiConfig.toAbsoluteUrl(href)
                    } else {
                        null
                    }
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        elevation = 1.dp,
                    ) {
                        Column(
                            modifier = Modifier.padding(8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // A null title renders as an empty line rather than being skipped.
                            Text(gp.title ?: "", fontWeight = FontWeight.SemiBold)
                            // Both null and whitespace-only descriptions are left out.
                            if (!gp.description.isNullOrBlank()) {
                                Text(gp.description ?: "", style = MaterialTheme.typography.caption)
                            }
                            if (absUrl != null) {
                                AuthenticatedAsyncImage(
                                    url = absUrl,
                                    headers = authHeaders,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(200.dp)
                                        .padding(top = 6.dp),
                                    contentDescription = gp.title,
                                )
                            }
                            // Each card's lambda captures its own gp, so the delete targets that
                            // photo's id. There is no confirmation step before deleting.
                            if (canWriteMembers) {
                                TextButton(
                                    onClick = {
                                        dependencies.applicationScope.launch {
                                            groupPhotoBusy.value = true
                                            groupPhotoLoadError.value = null
                                            // The list is reloaded only after the delete succeeds;
                                            // if the delete throws, the list stays unchanged and
                                            // the error is shown.
                                            runCatching {
                                                dependencies.diaryManager.deleteMemberGroupPhoto(clubId, gp.id)
                                                groupPhotos.value =
                                                    dependencies.diaryManager.listMemberGroupPhotos(clubId)
                                            }.onFailure { e -> groupPhotoLoadError.value = e.message ?: e.toString() }
                                            groupPhotoBusy.value = false
                                        }
                                    },
                                    enabled = !groupPhotoBusy.value,
                                ) {
                                    Text(mobileString(languageCode, "common.delete", "Löschen"))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Member transfer screen: loads the club's transfer configuration, shows its server, endpoint,
 * method and mode, and lets the user start a transfer. Optional login fields are offered when the
 * configuration has a login endpoint. The server's reply or the error message is shown in the same
 * text slot.
 */
@Composable
fun MemberTransferRunRoute(
    clubId: Int,
    dependencies: AppDependencies,
    canWriteMembers: Boolean,
    onBack: () -> Unit,
) {
    val languageCode = LocalLanguageCode.current
    BackHandler(onBack = onBack)
    val loading = remember { mutableStateOf(true) }
    val configEnvelope = remember { mutableStateOf<MemberTransferConfigEnvelope?>(null) }
    val transferring = remember { mutableStateOf(false) }
    // Username and password use rememberSaveable, so both survive a configuration change along
    // with the rest of the saved state.
    var loginUsername by rememberSaveable { mutableStateOf("") }
    var loginPassword by rememberSaveable { mutableStateOf("") }
    // Holds either the failure message or the success summary; both are shown in the primary color
    // below the login fields.
    val transferError = remember { mutableStateOf<String?>(null) }
    val configLoadError = remember { mutableStateOf<String?>(null) }

    // Keyed by clubId, so switching clubs reloads the configuration and shows the spinner again.
    LaunchedEffect(clubId) {
        loading.value = true
        configLoadError.value = null
        // A failed config request becomes null, and its error text is shown in place of the
        // missing configuration hint.
        configEnvelope.value = runCatching { dependencies.memberTransferConfigApi.get(clubId) }.getOrElse { e ->
            configLoadError.value = e.message ?: e.toString()
            null
        }
        loading.value = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = MembersExtraHorizontalPadding, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = mobileString(languageCode, "members.transferMembers", "Mitgliedstransfer"),
                style = MaterialTheme.typography.h6,
            )
            TextButton(onClick = onBack) {
                Text(mobileString(languageCode, "mobile.back", "Zurück"))
            }
        }
        // Checks run in order: missing write permission wins over loading, and loading wins over
        // the configuration checks.
        if (!canWriteMembers) {
            Text(
                mobileString(languageCode, "members.transferNoWrite", "Keine Schreibberechtigung für Mitglieder."),
            )
        } else if (loading.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(24.dp)
                    .align(Alignment.CenterHorizontally),
            )
        } else {
            val cfg = configEnvelope.value?.config
            // All three of endpoint, template and server must be non-blank. For example, a
            // configuration with an endpoint and template but a blank server still shows the
            // missing-configuration hint.
            if (cfg == null || cfg.transferEndpoint.isNullOrBlank() || cfg.transferTemplate.isNullOrBlank() || cfg.server.isNullOrBlank()) {
                Text(
                    configLoadError.value ?: mobileString(
                        languageCode,
                        "members.transferConfigMissing",
                        "Es ist keine Transfer-Konfiguration hinterlegt. Lege sie unter „Mehr“ → Vereinsstammdaten → Mitgliedstransfer an.",
                    ),
                    modifier = Modifier.padding(top = 8.dp),
                )
            } else {
                Text(
                    mobileString(
                        languageCode,
                        "members.transferActiveOnlyHint",
                        "Es werden nur aktive Mitglieder übertragen (serverseitig).",
                    ),
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.caption,
                )
                Text(
                    "${mobileString(languageCode, "memberTransferDialog.server", "Server")}: ${cfg.server}",
                    style = MaterialTheme.typography.body2,
                )
                Text(
                    "${mobileString(languageCode, "memberTransferDialog.endpoint", "Endpoint")}: ${cfg.transferEndpoint}",
                    style = MaterialTheme.typography.body2,
                )
                // "POST" is only the displayed default when transferMethod is null; the request
                // below does not send a method.
                Text(
                    "${mobileString(languageCode, "memberTransferDialog.method", "Methode")}: ${cfg.transferMethod ?: "POST"}",
                    style = MaterialTheme.typography.body2,
                )
                // Only an explicit true shows bulk mode; false and null both display single mode.
                Text(
                    "${mobileString(languageCode, "memberTransferDialog.mode", "Modus")}: " +
                        if (cfg.useBulkMode == true) {
                            mobileString(languageCode, "memberTransferDialog.bulkImport", "Bulk")
                        } else {
                            mobileString(languageCode, "memberTransferDialog.single", "Einzeln")
                        },
                    modifier = Modifier.padding(bottom = 12.dp),
                    style = MaterialTheme.typography.body2,
                )
                // The login fields appear only when the configuration defines a login endpoint.
                if (!cfg.loginEndpoint.isNullOrBlank()) {
                    Text(
                        mobileString(
                            languageCode,
                            "memberTransferDialog.loginDataOverride",
                            "Login (optional)",
                        ),
                        fontWeight = FontWeight.SemiBold,
                    )
                    OutlinedTextField(
                        value = loginUsername,
                        onValueChange = { loginUsername = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp),
                        label = {
                            Text(
                                mobileString(
                                    languageCode,
                                    "memberTransferDialog.usernameEmail",
                                    "Benutzername / E-Mail",
                                ),
                            )
                        },
                        singleLine = true,
                        enabled = !transferring.value,
                    )
                    OutlinedTextField(
                        value = loginPassword,
                        onValueChange = { loginPassword = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp),
                        label = {
                            Text(
                                mobileString(
                                    languageCode,
                                    "memberTransferDialog.passwordPlaceholder",
                                    "Passwort",
                                ),
                            )
                        },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        enabled = !transferring.value,
                    )
                }
                // Shown only while the value is non-null; it is cleared at the start of each run.
                transferError.value?.let { msg ->
                    Text(msg, modifier = Modifier.padding(top = 12.dp), color = MaterialTheme.colors.primary)
                }
                // The click lambda captures cfg and the current input values from this
                // recomposition, so the request uses what the fields showed when it was tapped.
                Button(
                    onClick = {
                        dependencies.applicationScope.launch {
                            transferring.value = true
                            transferError.value = null
                            try {
                                val result = dependencies.memberTransferConfigApi.transferMembers(
                                    clubId,
                                    MemberTransferConfigRunRequest(
                                        // Both fields blank send no login, so the stored credentials are used.
                                        loginData = if (!cfg.loginEndpoint.isNullOrBlank() &&
                                            (loginUsername.isNotBlank() || loginPassword.isNotBlank())
                                        ) {
                                            // Only the username is trimmed, so " a@b " is sent as
                                            // "a@b" while spaces in the password are kept.
                                            MemberTransferLoginPayload(
                                                username = loginUsername.trim(),
                                                password = loginPassword,
                                            )
                                        } else {
                                            null
                                        },
                                    ),
                                )
                                // Resolved inside the coroutine with the languageCode captured
                                // when the button was tapped.
                                val detailPrefix = mobileString(
                                    languageCode,
                                    "memberTransferDialog.transferDetailPrefix",
                                    "Antwort vom Server:",
                                )
                                val doneText = mobileString(
                                    languageCode,
                                    "memberTransferDialog.transferCompleted",
                                    "Transfer abgeschlossen.",
                                )
                                // Builds the completion text, then " " plus the server message if
                                // present, then a blank line, the prefix and details.toString() if
                                // details are present. For example, with message "ok" and no
                                // details, the result is "Transfer abgeschlossen. ok".
                                transferError.value = buildString {
                                    append(doneText)
                                    if (result.message != null) append(" ").append(result.message)
                                    result.details?.let { details ->
                                        append("\n\n").append(detailPrefix).append(" ").append(details.toString())
                                    }
                                }
                            } catch (e: Exception) {
                                // Any exception replaces the text with its message; an exception
                                // with a null message leaves transferError null, so no text is
                                // shown.
                                transferError.value = e.message
                            } finally {
                                // Runs after success, failure and cancellation alike, so the
                                // button and fields are always re-enabled.
                                transferring.value = false
                            }
                        }
                    },
                    enabled = !transferring.value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .heightIn(min = MembersExtraTouchMin),
                ) {
                    // The label tracks the transferring flag, which also disables the button, so a
                    // second transfer cannot be started from here while one is running.
                    Text(
                        if (transferring.value) {
                            mobileString(languageCode, "memberTransferDialog.transferring", "Übertrage…")
                        } else {
                            mobileString(languageCode, "memberTransferDialog.transfer", "Transfer starten")
                        },
                    )
                }
            }
        }
    }
}
