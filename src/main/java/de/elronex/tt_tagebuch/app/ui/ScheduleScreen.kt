package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.canReadSchedule
import kotlinx.coroutines.launch

private val SchedulePad = 20.dp

private val ScheduleTouchMin = 48.dp

// ---------------------------------------------------------------------------
// Screen
// ---------------------------------------------------------------------------

@Composable
fun ScheduleScreen(
    dependencies: AppDependencies,
    /** Lädt nur Testspiele statt der Vereinsmannschaften. */
    friendlyOnly: Boolean = false,
) {
    val clubState by dependencies.clubManager.state.collectAsState()
    val scheduleState by dependencies.scheduleManager.state.collectAsState()
    val membersState by dependencies.membersManager.state.collectAsState()
    // Without a selected club nothing is rendered at all.
    val currentClubId = clubState.currentClubId ?: return
    val permissions = clubState.currentPermissions
    val s = LocalLanguageCode.current

    // Übersetzung in der aktuellen Sprache, sonst der deutsche Standardtext.
    fun tr(key: String, fallback: String): String = AppStrings.tr(s, key, fallback)

    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Remembered per context so the same lambda instance is handed to the dialog across
    // recompositions.
    val showToast = remember(context) { { msg: String -> scheduleShowToast(context, msg) } }

    // Missing permissions count as readable; only a known permission set that lacks schedule
    // access blocks the screen below.
    val canReadSchedule = permissions == null || permissions.canReadSchedule()
    var friendlyMatchesReady by remember { mutableStateOf(false) }
    var showFriendlyDialog by remember { mutableStateOf(false) }
    var infoDialogMatch by remember { mutableStateOf<ScheduleMatchDto?>(null) }
    var playersDialogMatch by remember { mutableStateOf<ScheduleMatchDto?>(null) }
    var editMatch by remember { mutableStateOf<ScheduleMatchDto?>(null) }
    var createMatchOpen by remember { mutableStateOf(false) }
    var resultMatch by remember { mutableStateOf<ScheduleMatchDto?>(null) }
    var friendlyHomeOptions by remember { mutableStateOf<List<FriendlyMemberOption>>(emptyList()) }
    var friendlyGuestOptions by remember { mutableStateOf<List<FriendlyMemberOption>>(emptyList()) }
    var statusMessage by remember { mutableStateOf<String?>(null) }
    var playersSaving by remember { mutableStateOf(false) }
    var playersDialogMembers by remember { mutableStateOf<List<Member>>(emptyList()) }
    var playerDraftReady by remember { mutableStateOf<List<Int>>(emptyList()) }
    var playerDraftPlanned by remember { mutableStateOf<List<Int>>(emptyList()) }
    var playerDraftPlayed by remember { mutableStateOf<List<Int>>(emptyList()) }

    // Lädt Heim- und Gastspieler für das Testspiel-Formular.
    suspend fun loadFriendlyMembersFor(match: ScheduleMatchDto?) {
        val options = dependencies.scheduleManager.loadFriendlyMemberOptions(currentClubId, match)
        friendlyHomeOptions = options.first
        friendlyGuestOptions = options.second
    }

    // Lädt die Mitglieder, die im Spieler-Dialog zur Auswahl stehen.
    suspend fun loadPlayerDialogMembersFor(match: ScheduleMatchDto) {
        playersDialogMembers = dependencies.membersManager.loadMembersForMatch(currentClubId, match)
    }

    // Keyed on the match id, so the drafts are copied only when a different match is opened or the
    // dialog is reopened, not when the same match recomposes with new data.
    LaunchedEffect(playersDialogMatch?.id) {
        val m = playersDialogMatch ?: return@LaunchedEffect
        playerDraftReady = m.playersReady
        playerDraftPlanned = m.playersPlanned
        playerDraftPlayed = m.playersPlayed
    }

    // Clearing first keeps the previous club's matches from showing while the new club's data
    // loads; reruns on every club change.
    LaunchedEffect(currentClubId) {
        dependencies.scheduleManager.clear()
        if (friendlyOnly) {
            dependencies.scheduleManager.loadFriendlyMatches(clubId = currentClubId)
        } else {
            dependencies.scheduleManager.loadClubTeams(clubId = currentClubId)
        }
    }

    if (permissions != null && !canReadSchedule) {
        Column(
            modifier = Modifier.fillMaxSize().padding(SchedulePad).imePadding().navigationBarsPadding()
        ) {
            Text(
                tr("schedule.noPermission", "Keine Berechtigung für den Spielplan."),
                style = MaterialTheme.typography.body1,
            )
        }
        // Stops here so that neither the list nor any dialog is composed without permission.
        return
    }

    val matches = scheduleState.displayedMatches

    LazyColumn(
        modifier =
            Modifier.fillMaxSize().imePadding().navigationBarsPadding().padding(horizontal = SchedulePad, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        scheduleListContent(
            matches = matches,
            friendlyOnly = friendlyOnly,
            scope = scope,
            dependencies = dependencies,
            currentClubId = currentClubId,
            s = s,
            scheduleState = scheduleState,
            friendlyMatchesReady = friendlyMatchesReady,
            onFriendlyMatchesReadyChange = { friendlyMatchesReady = it },
            showFriendlyDialog = showFriendlyDialog,
            onShowFriendlyDialogChange = { showFriendlyDialog = it },
            permissions = permissions,
            onCreateFriendly = { createMatchOpen = true },
            clubState = clubState,
            onMatchClick = { infoDialogMatch = it },
        )
    }

    infoDialogMatch?.let { m ->
        StableAlertDialog(
            onDismissRequest = { infoDialogMatch = null },
            title = { scheduleMatchInfoDialogTitle(m) },
            text = {
                scheduleMatchInfoDialogContent(
                    match = m,
                    permissions = permissions,
                    s = s,
                    showToast = showToast,
                    context = context,
                    onOpenPlayers = {
                        statusMessage = null
                        playersDialogMatch = m
                        infoDialogMatch = null
                    },
                    onOpenResult = {
                        resultMatch = m
                        infoDialogMatch = null
                    },
                    onEditFriendly = {
                        editMatch = m
                        infoDialogMatch = null
                    },
                )
            },
            confirmButton = {
                TextButton(onClick = { infoDialogMatch = null }) {
                    Text(tr("common.close", "Schließen"))
                }
            },
        )
    }

    val friendlyEditActive = createMatchOpen || editMatch != null
    if (friendlyEditActive) {
        // Keyed on both values, so member options reload when switching between creating and
        // editing or between matches.
        LaunchedEffect(editMatch?.id, createMatchOpen) {
            loadFriendlyMembersFor(editMatch)
        }
        // An empty name is passed if the current club is not in the loaded list.
        val clubName = clubState.clubs.find { it.id == currentClubId }?.name.orEmpty()
        val homeOpts = friendlyFilteredMembers(editMatch, friendlyHomeOptions)
        val guestOpts = friendlyFilteredMembers(editMatch, friendlyGuestOptions)
        val locked = isFriendlyMatchLocked(editMatch)
        FriendlyMatchEditDialog(
            match = editMatch,
            clubName = clubName,
            homeOptions = homeOpts,
            guestOptions = guestOpts,
            isLocked = locked,
            onReloadMembers = {
                scope.launch { loadFriendlyMembersFor(editMatch) }
            },
            onDismiss = {
                createMatchOpen = false
                editMatch = null
            },
            onSave = { body ->
                scope.launch {
                    // The dialog stays open until the save call returns; it uses the edited match
                    // id, or null when creating.
                    dependencies.scheduleManager.saveFriendlyMatch(currentClubId, editMatch?.id, body)
                    createMatchOpen = false
                    editMatch = null
                }
            },
            onDelete = if (editMatch != null) {
                {
                    scope.launch {
                        // Reads editMatch when the coroutine runs, so if the dialog was closed in
                        // the meantime, nothing is deleted.
                        val match = editMatch ?: return@launch
                        dependencies.scheduleManager.deleteFriendlyMatch(currentClubId, match.id)
                        editMatch = null
                    }
                }
            } else {
                null
            },
        )
    }

    resultMatch?.let { m ->
        LaunchedEffect(m.id) {
            loadFriendlyMembersFor(m)
        }
        // The result dialog picks from both sides in one list, home players first.
        val opts = friendlyHomeOptions + friendlyGuestOptions
        val locked = isFriendlyMatchLocked(m)
        FriendlyResultDialog(
            match = m,
            options = opts,
            isLocked = locked,
            onDismiss = { resultMatch = null },
            onSaveMatch = { body ->
                scope.launch {
                    dependencies.scheduleManager.saveFriendlyMatch(currentClubId, m.id, body)
                    resultMatch = null
                }
            },
            onSaveResult = { body ->
                scope.launch {
                    dependencies.scheduleManager.saveFriendlyResult(currentClubId, m.id, body)
                    resultMatch = null
                }
            },
        )
    }

    playersDialogMatch?.let { m ->
        LaunchedEffect(m.id, currentClubId) {
            loadPlayerDialogMembersFor(m)
        }
        val configuration = LocalConfiguration.current
        // Caps the dialog at 82 % of the screen height, e.g. 800 dp gives 656 dp.
        val maxHeight = (configuration.screenHeightDp * 0.82f).dp
        // Tapping outside cannot close the dialog while players are being saved.
        Dialog(onDismissRequest = { if (!playersSaving) playersDialogMatch = null }) {
            scheduleMatchPlayersDialogBody(
                maxHeight = maxHeight,
                s = s,
                statusMessage = statusMessage,
                members = playersDialogMembers,
                membersState = membersState,
                readyIds = playerDraftReady,
                plannedIds = playerDraftPlanned,
                playedIds = playerDraftPlayed,
                onReadyChange = { playerDraftReady = it },
                onPlannedChange = { playerDraftPlanned = it },
                onPlayedChange = { playerDraftPlayed = it },
                isSaving = playersSaving,
                onSave = {
                    scope.launch {
                        // Set before the save call so the dismiss guard above holds for the whole
                        // request.
                        playersSaving = true
                        statusMessage = null
                        dependencies.scheduleManager.saveMatchPlayers(
                            currentClubId,
                            m.id,
                            playerDraftReady,
                            playerDraftPlanned,
                            playerDraftPlayed,
                        )
                        // The dialog closes only after the save call has returned.
                        playersSaving = false
                        playersDialogMatch = null
                    }
                },
                onDismiss = { playersDialogMatch = null },
            )
        }
    }
}
