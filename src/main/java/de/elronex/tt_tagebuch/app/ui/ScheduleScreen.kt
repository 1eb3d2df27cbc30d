/*
 * Renders the club schedule screen in Jetpack Compose and hosts the dialogs for match details,
 * player selection and friendly matches. ScheduleScreen collects the club, schedule and members
 * manager states, loads team or friendly data when the club changes, and feeds a LazyColumn built
 * by scheduleListContent. Tapping a match card stores it in screen-level state, which opens the
 * details dialog; that dialog's buttons hand the match on to the player, edit or result dialog.
 * Those dialogs edit local drafts and send them back through the schedule manager, while the lower
 * half holds plain functions for locking, result templates, set parsing and scoring.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.app.stats.TrainingStatsDerived
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.FriendlyParticipantDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchScope
import de.elronex.tt_tagebuch.shared.api.models.ScheduleViewMode
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions
import de.elronex.tt_tagebuch.shared.api.models.canReadSchedule
import de.elronex.tt_tagebuch.shared.api.models.canWriteSchedule
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import de.elronex.tt_tagebuch.shared.state.ClubState
import de.elronex.tt_tagebuch.shared.state.MembersState
import de.elronex.tt_tagebuch.shared.state.ScheduleState
import de.elronex.tt_tagebuch.shared.state.toUserMessage
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max

/**
 * Outer padding of the list and of the no-permission message.
 */
private val SchedulePad = 20.dp

/**
 * Minimum height for the screen's buttons, so each stays at least the common 48dp Material touch
 * target even when its label is short.
 */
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
    // Each collectAsState call subscribes to a manager's state flow, so any change there
    // recomposes the whole screen, dialogs included.
    val clubState by dependencies.clubManager.state.collectAsState()
    val scheduleState by dependencies.scheduleManager.state.collectAsState()
    val membersState by dependencies.membersManager.state.collectAsState()
    // Without a selected club the composable returns before drawing anything or starting any load;
    // every later call relies on this non-null club id.
    val currentClubId = clubState.currentClubId ?: return
    val permissions = clubState.currentPermissions
    // Language code passed to every translation lookup in this file.
    val s = LocalLanguageCode.current

    // Übersetzung in der aktuellen Sprache, sonst der deutsche Standardtext.
    fun tr(key: String, fallback: String): String = MobileStrings.get(s, key, fallback)

    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Remembered per context, so the same lambda instance is reused across recompositions and
    // handed to the dialogs.
    val showToast = remember(context) { { msg: String -> scheduleShowToast(context, msg) } }

    // Null permissions count as readable here, while writing needs loaded permissions; so the
    // schedule can appear before permissions arrive, but edit actions stay hidden until then.
    val canReadSchedule = permissions == null || permissions.canReadSchedule()
    // Dialogs are driven by nullable state: infoDialogMatch, playersDialogMatch, editMatch and
    // resultMatch each open their dialog while non-null, and createMatchOpen opens the editor for
    // a new friendly.
    var friendlyMatchesReady by remember { mutableStateOf(false) }
    var showFriendlyDialog by remember { mutableStateOf(false) }
    var infoDialogMatch by remember { mutableStateOf<ScheduleMatchDto?>(null) }
    var playersDialogMatch by remember { mutableStateOf<ScheduleMatchDto?>(null) }
    var editMatch by remember { mutableStateOf<ScheduleMatchDto?>(null) }
    var createMatchOpen by remember { mutableStateOf(false) }
    var resultMatch by remember { mutableStateOf<ScheduleMatchDto?>(null) }
    // Member options for the friendly dialogs; filled by loadFriendlyMembersFor and shared by the
    // edit and the result dialog.
    var friendlyHomeOptions by remember { mutableStateOf<List<FriendlyMemberOption>>(emptyList()) }
    var friendlyGuestOptions by remember { mutableStateOf<List<FriendlyMemberOption>>(emptyList()) }
    // Error text shown inside the players dialog; it is cleared when that dialog opens and again
    // before each save.
    var statusMessage by remember { mutableStateOf<String?>(null) }
    var playersSaving by remember { mutableStateOf(false) }
    var playersDialogMembers by remember { mutableStateOf<List<Member>>(emptyList()) }
    // Working copies of the three id lists for the match in the players dialog; they are seeded
    // from the match and only reach the server when the user saves.
    var playerDraftReady by remember { mutableStateOf<List<Int>>(emptyList()) }
    var playerDraftPlanned by remember { mutableStateOf<List<Int>>(emptyList()) }
    var playerDraftPlayed by remember { mutableStateOf<List<Int>>(emptyList()) }

    // Lädt Heim- und Gastspieler für das Testspiel-Formular.
    suspend fun loadFriendlyMembersFor(match: ScheduleMatchDto?) {
        try {
            // Both lists are replaced only after both loads succeed; a failure keeps the previous
            // options and shows a toast instead.
            val options = loadFriendlyMemberOptions(dependencies, currentClubId, match)
            friendlyHomeOptions = options.first
            friendlyGuestOptions = options.second
        } catch (e: Exception) {
            showToast(e.toUserMessage(tr("schedule.errorLoadingMembers", "Mitglieder konnten nicht geladen werden")))
        }
    }

    // Lädt die Mitglieder, die im Spieler-Dialog zur Auswahl stehen.
    suspend fun loadPlayerDialogMembersFor(match: ScheduleMatchDto) {
        try {
            // Errors go to statusMessage rather than a toast, so they appear inside the players
            // dialog that asked for the members.
            playersDialogMembers = loadMembersForMatch(currentClubId, dependencies, match)
        } catch (e: Exception) {
            statusMessage = e.toUserMessage(tr("schedule.errorLoadingMembers", "Mitglieder konnten nicht geladen werden"))
        }
    }

    // Runs a save or delete; a failure shows its message as a toast and leaves the dialog open.
    fun launchGuarded(block: suspend () -> Unit) {
        // The coroutine belongs to rememberCoroutineScope, which is cancelled when ScheduleScreen
        // leaves composition, so pending saves and deletes stop with the screen.
        scope.launch {
            try {
                block()
            } catch (e: Exception) {
                showToast(e.toUserMessage(tr("common.saveFailed", "Speichern fehlgeschlagen")))
            }
        }
    }

    // Keyed on the match id: opening the dialog for another match reseeds the drafts, while
    // recompositions for the same match keep the user's edits. Closing sets the key to null and
    // returns early, so reopening even the same match reseeds from its saved lists.
    LaunchedEffect(playersDialogMatch?.id) {
        val m = playersDialogMatch ?: return@LaunchedEffect
        playerDraftReady = m.playersReady
        playerDraftPlanned = m.playersPlanned
        playerDraftPlayed = m.playersPlayed
    }

    // Runs on first composition and whenever the club changes; the previous club's data is cleared
    // first so it never shows under the new club, then friendlyOnly picks between loading friendly
    // matches and loading club teams.
    LaunchedEffect(currentClubId) {
        dependencies.scheduleManager.clear()
        if (friendlyOnly) {
            dependencies.scheduleManager.loadFriendlyMatches(clubId = currentClubId)
        } else {
            dependencies.scheduleManager.loadClubTeams(clubId = currentClubId)
        }
    }

    // Only an explicit denial blocks the screen; the early return also skips the list and all
    // dialogs.
    if (permissions != null && !canReadSchedule) {
        Column(
            modifier = Modifier.fillMaxSize().padding(SchedulePad).imePadding().navigationBarsPadding()
        ) {
            Text(
                tr("schedule.noPermission", "Keine Berechtigung für den Spielplan."),
                style = MaterialTheme.typography.body1,
            )
        }
        return
    }

    // The list shows displayedMatches exactly as the schedule manager prepares it for the current
    // view and scope; no filtering happens in this composable.
    val matches = scheduleState.displayedMatches

    // imePadding and navigationBarsPadding keep the last items above the keyboard and the system
    // navigation bar.
    LazyColumn(
        modifier =
            Modifier.fillMaxSize().imePadding().navigationBarsPadding().padding(horizontal = SchedulePad, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Screen state goes in as values plus change callbacks, so the flags stay owned by
        // ScheduleScreen while the list builder only reads and reports them.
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

    // In the normal flow only one dialog is open at a time: each action button sets its target
    // dialog's state and clears infoDialogMatch in the same callback.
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
                    onDeleteFriendly = {
                        launchGuarded {
                            // infoDialogMatch is cleared only after the suspend call returns, so
                            // the details stay on screen until the delete has gone through.
                            dependencies.scheduleManager.deleteFriendlyMatch(currentClubId, m.id)
                            infoDialogMatch = null
                        }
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

    // Creating and editing share one dialog; editMatch null with createMatchOpen true means a new
    // friendly is being created.
    val friendlyEditActive = createMatchOpen || editMatch != null
    if (friendlyEditActive) {
        // Declared inside the if, so it starts when the editor opens and is cancelled when it
        // closes; its keys reload members when switching between matches or between create and
        // edit.
        LaunchedEffect(editMatch?.id, createMatchOpen) {
            loadFriendlyMembersFor(editMatch)
        }
        // Default home team name for a new friendly; empty when the current club is missing from
        // the club list.
        val clubName = clubState.clubs.find { it.id == currentClubId }?.name.orEmpty()
        // For an existing match the options are narrowed to members that are both ready and
        // planned, when both lists are set; see friendlyEligibleMemberIds.
        val homeOpts = friendlyFilteredMembers(editMatch, friendlyHomeOptions)
        val guestOpts = friendlyFilteredMembers(editMatch, friendlyGuestOptions)
        // A locked match opens the same dialog, only read-only.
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
                launchGuarded {
                    // editMatch?.id is null for a new friendly and the match id when editing; both
                    // flags are reset only after the call returns, which closes the dialog.
                    dependencies.scheduleManager.saveFriendlyMatch(currentClubId, editMatch?.id, body)
                    createMatchOpen = false
                    editMatch = null
                }
            },
            onDelete = if (editMatch != null) {
                {
                    launchGuarded {
                        // editMatch is read again when the coroutine runs; if the dialog was
                        // dismissed in the meantime, nothing is deleted.
                        val match = editMatch ?: return@launchGuarded
                        dependencies.scheduleManager.deleteFriendlyMatch(currentClubId, match.id)
                        editMatch = null
                    }
                }
            } else {
                // A null handler tells friendlyMatchFooter to hide the delete button, which is the
                // case for a new friendly.
                null
            },
        )
    }

    // Opens the result dialog for one friendly; members are loaded once per match id so that
    // member participants show by name.
    resultMatch?.let { m ->
        LaunchedEffect(m.id) {
            loadFriendlyMembersFor(m)
        }
        // Home and guest options are merged because participantLabel only needs an id-to-name
        // lookup, whatever the side.
        val opts = friendlyHomeOptions + friendlyGuestOptions
        val locked = isFriendlyMatchLocked(m)
        FriendlyResultDialog(
            match = m,
            options = opts,
            isLocked = locked,
            onDismiss = { resultMatch = null },
            onSaveMatch = { body ->
                launchGuarded {
                    // The Zwischenstand path saves the full match body through saveFriendlyMatch,
                    // while finishing goes through saveFriendlyResult; both close the dialog only
                    // after their call returns.
                    dependencies.scheduleManager.saveFriendlyMatch(currentClubId, m.id, body)
                    resultMatch = null
                }
            },
            onSaveResult = { body ->
                launchGuarded {
                    dependencies.scheduleManager.saveFriendlyResult(currentClubId, m.id, body)
                    resultMatch = null
                }
            },
        )
    }

    playersDialogMatch?.let { m ->
        LaunchedEffect(m.id, currentClubId) {
            // Keyed on match and club, so the member list reloads when either changes while the
            // dialog is open.
            loadPlayerDialogMembersFor(m)
        }
        val configuration = LocalConfiguration.current
        // Caps the dialog at 82% of the screen height; on an 800dp tall screen that is 656dp,
        // leaving a margin around the card.
        val maxHeight = (configuration.screenHeightDp * 0.82f).dp
        // Tapping outside is ignored while a save runs, so the drafts cannot be dropped in the
        // middle of a request.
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
                        // The saving flag disables both dialog buttons and outside dismissal until
                        // the request ends.
                        playersSaving = true
                        statusMessage = null
                        // Members not shown in the dialog keep their saved flags; the request goes
                        // to the league, friendly or shared-friendly endpoint as the match is.
                        val visible = playersDialogMembers.map { it.id }.toSet()
                        try {
                            dependencies.scheduleManager.updateMatchPlayersForMatch(
                                currentClubId,
                                m,
                                mergeVisible(visible, m.playersReady, playerDraftReady),
                                mergeVisible(visible, m.playersPlanned, playerDraftPlanned),
                                mergeVisible(visible, m.playersPlayed, playerDraftPlayed),
                            )
                            // The dialog closes only after a successful save; on failure the error
                            // shows inside it and the drafts stay for another attempt.
                            playersDialogMatch = null
                        } catch (e: Exception) {
                            statusMessage = e.toUserMessage(
                                tr("schedule.errorSavingPlayerSelection", "Speichern fehlgeschlagen")
                            )
                        }
                        // Reached after success and after a caught failure alike, so the buttons
                        // become usable again in either case.
                        playersSaving = false
                    }
                },
                onDismiss = { playersDialogMatch = null },
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Helpers
// ---------------------------------------------------------------------------

/** A member offered in the friendly-match dialogs. */
data class FriendlyMemberOption(val id: Int, val name: String)

private fun scheduleShowToast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

private fun copyToClipboard(
    context: Context,
    text: String,
) {
    // The label given to newPlainText only describes the clip; pasting inserts the text alone.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("tt_tagebuch", text))
}

// Home and guest options with the active members, sorted by name.
// Shared friendly matches load both sides from the match; otherwise only the home list
// is filled from the club's friendly members and the guest list stays empty.
internal suspend fun loadFriendlyMemberOptions(
    dependencies: AppDependencies,
    clubId: Int,
    selectedMatch: ScheduleMatchDto?,
): Pair<List<FriendlyMemberOption>, List<FriendlyMemberOption>> {
    // Shared friendlies ask the match endpoint once per side, passing the side as "home" or
    // "guest".
    if (selectedMatch?.isSharedFriendly == true) {
        val home = dependencies.matchesApi.listSharedFriendlyMembers(clubId, selectedMatch.id, "home")
            .filter { it.active }
            .map { it.toOption() }
            .sortedBy { it.name.lowercase() }
        val guest = dependencies.matchesApi.listSharedFriendlyMembers(clubId, selectedMatch.id, "guest")
            .filter { it.active }
            .map { it.toOption() }
            .sortedBy { it.name.lowercase() }
        return home to guest
    }
    dependencies.membersManager.loadMembers(clubId)
    // Sorting on the lowercased name keeps names that differ only in letter case next to each
    // other.
    val home = dependencies.matchesApi.listFriendlyMembers(clubId)
        .filter { it.active }
        .map { it.toOption() }
        .sortedBy { it.name.lowercase() }
    // An empty guest list keeps guests from a previously selected shared match out of the state.
    return home to emptyList()
}

internal suspend fun loadFriendlyMembersFor(
    dependencies: AppDependencies,
    clubId: Int,
    homeMembersState: MutableState<List<FriendlyMemberOption>>,
    guestMembersState: MutableState<List<FriendlyMemberOption>>,
    selectedMatch: ScheduleMatchDto?,
) {
    // Same lookup as the screen-local helper, but it writes into caller-owned states and lets any
    // exception reach the caller.
    val (home, guest) = loadFriendlyMemberOptions(dependencies, clubId, selectedMatch)
    homeMembersState.value = home
    guestMembersState.value = guest
}

/**
 * trim removes the joining space when either part is empty, so a member with only a first name
 * gets that name alone.
 */
private fun Member.toOption(): FriendlyMemberOption =
    FriendlyMemberOption(id = id, name = "$firstName $lastName".trim())

// Loads the members offered in the player dialog for a match: shared friendlies ask for
// the members of our side, other friendlies for the friendly members, league matches use
// the club's member list. Only active members are kept, sorted by full name.
private suspend fun loadMembersForMatch(
    clubId: Int,
    dependencies: AppDependencies,
    match: ScheduleMatchDto,
): List<Member> {
    val members: List<Member> = if (match.isFriendly && match.isSharedFriendly) {
        // Our side is home when the match's home club is the current club; in every other case the
        // guest members are requested.
        val side = if (match.homeClubId == clubId) "home" else "guest"
        dependencies.matchesApi.listSharedFriendlyMembers(clubId, match.id, side)
    } else if (match.isFriendly) {
        dependencies.matchesApi.listFriendlyMembers(clubId)
    } else {
        // League matches load through the members manager and then read its state, so the list is
        // whatever that load stored.
        dependencies.membersManager.loadMembers(clubId)
        dependencies.membersManager.state.value.members
    }
    // Locale.ROOT keeps the lowercasing, and so the order, independent of the device language.
    return members
        .filter { it.active }
        .sortedBy { (it.firstName + " " + it.lastName).lowercase(Locale.ROOT) }
}

// ---------------------------------------------------------------------------
// List content
// ---------------------------------------------------------------------------

internal fun LazyListScope.scheduleListContent(
    matches: List<ScheduleMatchDto>,
    friendlyOnly: Boolean,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    currentClubId: Int,
    s: String,
    scheduleState: ScheduleState,
    friendlyMatchesReady: Boolean,
    onFriendlyMatchesReadyChange: (Boolean) -> Unit,
    showFriendlyDialog: Boolean,
    onShowFriendlyDialogChange: (Boolean) -> Unit,
    permissions: UserClubPermissions?,
    onCreateFriendly: () -> Unit,
    clubState: ClubState,
    onMatchClick: (ScheduleMatchDto) -> Unit,
) {
    // The title item is emitted first so it stays at the top of the list.
    ScheduleTitleItem(friendlyOnly, scope, dependencies, currentClubId, s)
    val friendlyView = scheduleState.viewMode == ScheduleViewMode.Friendly
    // Unlike reading, writing needs loaded permissions; null permissions hide every create action.
    val canWrite = permissions != null && permissions.canWriteSchedule()
    // In friendly-only mode without write access the whole panel is left out, because its only
    // possible button there is the create button.
    if (!friendlyOnly || canWrite) {
        item(key = "friendly-panel") {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (!friendlyOnly) {
                    // Loads the club's friendly matches; the view mode the manager then reports
                    // decides whether the create button appears next to this one.
                    OutlinedButton(
                        onClick = { scope.launch { dependencies.scheduleManager.loadFriendlyMatches(currentClubId) } },
                        modifier = Modifier.weight(1f).heightIn(min = ScheduleTouchMin),
                        content = ComposableSingletonsScheduleScreenKt.lambda_1631810923,
                    )
                }
                // New friendlies can be created in the friendly view by users who may write the
                // schedule.
                if ((friendlyOnly || friendlyView) && canWrite) {
                    OutlinedButton(
                        onClick = onCreateFriendly,
                        modifier = Modifier.weight(1f).heightIn(min = ScheduleTouchMin),
                        content = ComposableSingletonsScheduleScreenKt.lambda_1118638727,
                    )
                }
            }
        }
    }
    // The team picker stays reachable from the overall, adult and friendly views, so choosing a
    // team returns to the team schedule.
    if (!friendlyOnly && scheduleState.teams.isNotEmpty()) {
        // The expanded flag is remembered inside the item, so it belongs to this list entry and is
        // lost when the item leaves composition.
        item(key = "team-picker") {
            val expanded = remember { mutableStateOf(false) }
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                OutlinedButton(
                    onClick = { openDropdown(expanded) },
                    modifier = Modifier.fillMaxWidth().heightIn(min = ScheduleTouchMin),
                ) { teamLabel(scheduleState, s) }
                DropdownMenu(expanded = expanded.value, onDismissRequest = { closeDropdown(expanded) }) {
                    dropdownTeams(scheduleState, scope, dependencies, currentClubId, expanded)
                }
            }
        }
    }
    // Scope chips are shown only in the team view once a team is selected, since they narrow that
    // team's matches.
    if (scheduleState.viewMode == ScheduleViewMode.Team && scheduleState.selectedTeam != null) {
        item(key = "match-scope") { scheduleMatchScopeItem(s, dependencies, scheduleState) }
        // The other-team picker is added only while the Other scope is chosen.
        if (scheduleState.matchScope == ScheduleMatchScope.Other) {
            item(key = "other-team") {
                val expanded = remember { mutableStateOf(false) }
                scheduleItemContent(expanded, scheduleState, s, dependencies)
            }
        }
    }
    // Refresh button, loading spinner and error text form one item that is always present.
    item(key = "actions") { scheduleActionsItem(scope, dependencies, currentClubId, s, scheduleState) }
    if (scheduleState.viewMode == ScheduleViewMode.Team && scheduleState.leagueTable.isNotEmpty()) {
        item(key = "league-table") { leagueItem(s, scheduleState) }
    }
    // Wraps the three-argument translation lookup into the two-argument form that the header and
    // empty-state helpers take.
    val trS: (String, String) -> String = { key, fallback -> tr(s, key, fallback) }
    item(key = "games-header") { scheduleGamesHeader(trS) }
    // The empty-state text appears only once loading has finished.
    if (matches.isEmpty() && !scheduleState.isLoading) {
        item(key = "no-games") { scheduleNoGamesText(trS) }
    } else {
        // Own-club highlighting matches team names containing the club name; the name is empty
        // when the club is not in the list, which turns highlighting off in ScheduleMatchCard.
        val highlight = clubState.clubs.find { it.id == currentClubId }?.name.orEmpty()
        // League names are shown only in the overall and adult views; in the team view the team
        // picker already names the league.
        val showLeague = scheduleState.viewMode == ScheduleViewMode.Overall ||
            scheduleState.viewMode == ScheduleViewMode.Adult
        // Keys must be unique within the list, because LazyList throws on duplicate keys.
        items(matches, key = { it.matchKey() }) { match ->
            ScheduleMatchCard(
                match = match,
                highlightClubName = highlight,
                showLeagueColumn = showLeague,
                onClick = { onMatchClick(match) },
            )
        }
    }
}

// Title of the schedule list; outside friendly mode it also offers the overall and adult
// schedules.
private fun LazyListScope.ScheduleTitleItem(
    isFriendlyMode: Boolean,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    clubId: Int,
    language: String,
) {
    // Title and buttons form one list item, so they scroll as a single unit.
    item(key = "title") {
        // The friendly title is a fixed German string, while the schedule title goes through
        // translation.
        Text(
            text = if (isFriendlyMode) "Freundschaftsspiele" else tr(language, "navigation.schedule", "Terminplan"),
            style = MaterialTheme.typography.h5,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        if (!isFriendlyMode) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each button starts its load in the list's coroutine scope; the new matches
                // arrive later through the schedule state flow.
                OutlinedButton(
                    onClick = { scope.launch { dependencies.scheduleManager.loadOverallSchedule(clubId) } },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = ScheduleTouchMin),
                ) {
                    // maxLines = 2 lets a long translation wrap inside the half-width button
                    // instead of being cut after one line.
                    Text(tr(language, "schedule.overallSchedule", "Gesamtplan"), maxLines = 2)
                }
                OutlinedButton(
                    onClick = { scope.launch { dependencies.scheduleManager.loadAdultSchedule(clubId) } },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = ScheduleTouchMin),
                ) {
                    Text(tr(language, "schedule.adultSchedule", "Erwachsene"), maxLines = 2)
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

// Schedule screen: the team selector label, the team dropdown entries and the match scope chips.
@Composable
private fun RowScope.teamLabel(state: ScheduleState, language: String) {
    // Shows "team (league)" for the selected team, or only the team name when the league name is
    // missing or blank; with no team selected it falls back to the select prompt.
    val selected = state.selectedTeam
    Text(
        selected?.let { team ->
            val league = team.league?.name?.takeIf(String::isNotBlank)
            val base = team.name
            if (league == null) base else "$base ($league)"
        } ?: tr(language, "schedule.selectTeam", "Mannschaft wählen"),
        maxLines = 2,
    )
}

@Composable
private fun ColumnScope.dropdownTeams(
    state: ScheduleState,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    clubId: Int,
    expanded: MutableState<Boolean>,
) {
    // One menu entry per team; choosing one closes the menu and switches the team.
    state.teams.forEach { team ->
        val onSelect = remember<() -> Unit>(scope, dependencies, clubId, team) {
            { selectTeam(scope, expanded, dependencies, clubId, team) }
        }
        DropdownMenuItem(onClick = onSelect) { teamItemLabel(team) }
    }
}

private fun selectTeam(
    scope: CoroutineScope,
    expanded: MutableState<Boolean>,
    dependencies: AppDependencies,
    clubId: Int,
    team: ClubTeamDto,
) {
    // The menu closes synchronously before the load starts, so it does not stay open while the
    // team is fetched.
    expanded.value = false
    // The selection runs in `scope`, so cancelling that scope also cancels a selection still in
    // progress.
    scope.launch { dependencies.scheduleManager.selectTeam(clubId, team.id) }
}

@Composable
private fun RowScope.teamItemLabel(team: ClubTeamDto) {
    // Same label rule as teamLabel: a blank league name is dropped instead of producing empty
    // parentheses.
    val league = team.league?.name?.takeIf(String::isNotBlank)
    Text(if (league == null) team.name else "${team.name} ($league)")
}

/**
 * Caption and chips for choosing which matches the schedule shows.
 */
@Composable
private fun LazyItemScope.scheduleMatchScopeItem(
    language: String,
    dependencies: AppDependencies,
    state: ScheduleState,
) {
    Spacer(Modifier.height(8.dp))
    Text(
        text = tr(language, "schedule.matchScope", "Spiele anzeigen"),
        style = MaterialTheme.typography.caption,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each chip callback is remembered per dependencies object, so recompositions reuse the
        // same lambdas; ScheduleScopeChip marks the selected chip in bold.
        val scopeOwnSelected = state.matchScope == ScheduleMatchScope.Own
        val ownCallback = remember<() -> Unit>(dependencies) { { setOwnMatches(dependencies) } }
        ScheduleScopeChip(tr(language, "schedule.ownTeamMatches", "Eigene"), scopeOwnSelected, ownCallback)
        val allSelected = state.matchScope == ScheduleMatchScope.All
        val allCallback = remember<() -> Unit>(dependencies) { { setAllMatches(dependencies) } }
        ScheduleScopeChip(tr(language, "schedule.allLeagueMatches", "Alle"), allSelected, allCallback)
        val otherSelected = state.matchScope == ScheduleMatchScope.Other
        val otherCallback = remember<() -> Unit>(dependencies) { { setOtherMatches(dependencies) } }
        ScheduleScopeChip(tr(language, "schedule.otherTeamMatches", "Andere"), otherSelected, otherCallback)
    }
}

private fun closeDropdown(expanded: MutableState<Boolean>) {
    expanded.value = false
}

private fun openDropdown(expanded: MutableState<Boolean>) {
    expanded.value = true
}

private fun setOwnMatches(dependencies: AppDependencies) {
    // Called outside any coroutine, so setMatchScope is a plain, non-suspending call and the chip
    // takes effect within the click itself.
    dependencies.scheduleManager.setMatchScope(ScheduleMatchScope.Own)
}

private fun setAllMatches(dependencies: AppDependencies) {
    dependencies.scheduleManager.setMatchScope(ScheduleMatchScope.All)
}

private fun setOtherMatches(dependencies: AppDependencies) {
    dependencies.scheduleManager.setMatchScope(ScheduleMatchScope.Other)
}

// Other-team picker: the button opens a dropdown listing the league teams.
@Composable
private fun scheduleItemContent(teamMenuExpanded: MutableState<Boolean>, state: ScheduleState, language: String, dependencies: AppDependencies) {
    Box(modifier = Modifier.fillMaxWidth().padding(top = 6.dp), contentAlignment = Alignment.TopStart) {
        OutlinedButton(
            onClick = { openDropdown(teamMenuExpanded) },
            modifier = Modifier.fillMaxWidth().heightIn(min = ScheduleTouchMin)
        ) {
            // Shows the chosen other team, or the prompt while the stored name is blank.
            Text(
                state.otherTeamName.ifBlank { tr(language, "schedule.selectOtherTeam", "Mannschaft wählen") },
                maxLines = 2
            )
        }
        DropdownMenu(
            expanded = teamMenuExpanded.value,
            onDismissRequest = { closeDropdown(teamMenuExpanded) }
        ) {
            // Options are plain team names; the chosen one is stored by name through
            // setOtherTeamName, again without a coroutine.
            state.leagueTeamOptions.forEach { team ->
                DropdownMenuItem(
                    onClick = {
                        closeDropdown(teamMenuExpanded)
                        dependencies.scheduleManager.setOtherTeamName(team)
                    }
                ) { Text(team) }
            }
        }
    }
}

/**
 * Aktualisieren-Schaltfläche sowie Laden/Fehler; Daten kommen in den LazyColumn-Items.
 */
@Composable
private fun LazyItemScope.scheduleActionsItem(
    scope: CoroutineScope,
    dependencies: AppDependencies,
    currentClubId: Int,
    lang: String,
    state: ScheduleState,
) {
    Spacer(Modifier.height(8.dp))
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        OutlinedButton(
            onClick = {
                scope.launch {
                    // Refresh is delegated to the manager with the club id; the spinner and error
                    // below are read from the state it updates.
                    dependencies.scheduleManager.refresh(currentClubId)
                }
            },
            modifier = Modifier
                .weight(1f)
                .heightIn(min = ScheduleTouchMin),
        ) {
            Text(tr(lang, "mobile.refresh", "Aktualisieren"))
        }
    }
    // The spinner is shown next to existing content; matches already loaded stay listed below
    // while a reload runs.
    if (state.isLoading) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            CircularProgressIndicator()
        }
    }
    // A non-null error is shown as given, in the theme's error colour.
    state.error?.let { e ->
        Text(
            e,
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colors.error,
        )
    }
}

@Composable
private fun LazyItemScope.leagueItem(lang: String, state: ScheduleState) {
    Text(
        tr(lang, "schedule.leagueTable", "Tabelle"),
        modifier = Modifier.padding(top = 12.dp),
        style = MaterialTheme.typography.subtitle1,
        fontWeight = FontWeight.SemiBold,
    )
    // Only reached in the team view when the table has rows; see scheduleListContent.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        elevation = 1.dp,
    ) { scheduleLeagueTable({ key, fallback -> tr(lang, key, fallback) }, state) }
}

@Composable
private fun LazyItemScope.scheduleGamesHeader(tr: (String, String) -> String) {
    Text(
        text = tr("schedule.games", "Spiele"),
        style = MaterialTheme.typography.subtitle1,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 12.dp),
    )
}

@Composable
private fun LazyItemScope.scheduleNoGamesText(tr: (String, String) -> String) {
    Text(
        text = tr("schedule.noGames", "Keine Spiele"),
        modifier = Modifier.padding(top = 8.dp),
    )
}

@Composable
private fun scheduleLeagueTable(
    tr: (String, String) -> String,
    state: ScheduleState,
) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Header and rows share the same minimum widths (28dp position, 40dp points) and
            // weight 1 for the team, so the three columns line up.
            Text(
                text = "#",
                modifier = Modifier.widthIn(min = 28.dp),
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = tr("schedule.team", "Team"),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = tr("schedule.points", "Pkt"),
                modifier = Modifier.widthIn(min = 40.dp),
                fontWeight = FontWeight.Bold,
            )
        }
        Divider()
        state.leagueTable.forEachIndexed { i, row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Table position is 1-based.
                Text(
                    text = "${i + 1}",
                    modifier = Modifier.widthIn(min = 28.dp),
                )
                // Long team names wrap to at most two lines instead of pushing the points column
                // out.
                Text(
                    text = row.teamName,
                    modifier = Modifier.weight(1f),
                    maxLines = 2,
                )
                // tablePoints is shown as the text it arrives in, without any formatting.
                Text(
                    text = row.tablePoints,
                    modifier = Modifier.widthIn(min = 40.dp),
                )
            }
        }
    }
}

// Key for the match items of the lazy list. Own and shared friendlies may share an id, so the
// kind is part of the key.
private fun ScheduleMatchDto.matchKey(): Any =
    "${if (isSharedFriendly) "s" else if (isFriendly) "f" else "m"}-$id"

@Composable
private fun ScheduleMatchDto.matchTitle() {
    // Missing teams show as "?" so the title never shrinks to a bare " : ".
    val home = homeTeam?.name ?: "?"
    val guest = guestTeam?.name ?: "?"
    Text("$home : $guest")
}

private fun MutableState<ScheduleMatchDto?>.clearSelection() {
    value = null
}

// ---------------------------------------------------------------------------
// Match details dialog
// ---------------------------------------------------------------------------

@Composable
private fun scheduleMatchInfoDialogTitle(match: ScheduleMatchDto) {
    match.matchTitle()
}

// Scrollable details of one match: date, time, result, hall, league, code and pin buttons,
// report link and, for users allowed to write the schedule, the actions.
@Composable
private fun scheduleMatchInfoDialogContent(
    match: ScheduleMatchDto,
    permissions: UserClubPermissions?,
    s: String,
    showToast: (String) -> Unit,
    context: Context,
    onOpenPlayers: () -> Unit,
    onOpenResult: () -> Unit,
    onEditFriendly: () -> Unit,
    onDeleteFriendly: () -> Unit,
) {
    val dto = match
    val lang = s
    // Tapping a code or PIN copies it and confirms with a toast.
    val onValueClick: (String) -> Unit = { value ->
        copyToClipboard(context, value)
        showToast(tr(lang, "schedule.copied", "Kopiert") + ": " + value)
    }
    // Scrollable because a long address, code, pins and the action buttons together can exceed the
    // dialog's height.
    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        // With no date the weekday helper gets an empty string instead of null.
        Text(TrainingStatsDerived.formatDateGerman(dto.date) + " · " + TrainingStatsDerived.weekdayGerman(dto.date ?: ""))
        // Keeps the first five characters, so "18:30:00" becomes "18:30"; a missing or blank time
        // shows a dash.
        Text(tr(lang, "schedule.time", "Zeit") + ": " + (dto.time?.take(5)?.takeIf { it.isNotBlank() } ?: "—"))

        // The score appears only for completed matches, home points first.
        if (dto.isCompleted) {
            Text(
                tr(lang, "schedule.result", "Ergebnis") + ": " + dto.homeMatchPoints + ":" + dto.guestMatchPoints,
                fontWeight = FontWeight.SemiBold,
            )
        }

        val hall = dto.location
        // The placeholder hall name "Unbekannt" is hidden like a blank one, and the address lines
        // are shown only together with a real hall name.
        hall?.name?.takeIf { it.isNotBlank() && it != "Unbekannt" }?.let { name ->
            Text(tr(lang, "schedule.location", "Halle") + ": " + name)
            // Builds "address, zip city" and skips blank parts: address A with zip Z and city C
            // gives "A, Z C", while a hall with only city C gives "C".
            val address = listOfNotNull(
                hall.address.takeUnless { it.isBlank() },
                listOfNotNull(hall.zip.takeUnless { it.isBlank() }, hall.city.takeUnless { it.isBlank() })
                    .joinToString(" ")
                    .takeUnless { it.isBlank() },
            ).joinToString(", ")
            if (address.isNotBlank()) {
                Text(address, style = MaterialTheme.typography.caption)
            }
        }

        dto.leagueDetails?.name?.takeIf { it.isNotBlank() }?.let { league ->
            Text(
                tr(lang, "schedule.ageClass", "Liga") + ": " + league,
                style = MaterialTheme.typography.caption,
            )
        }

        // Code and pins are buttons so one tap copies them; blank values get no button.
        dto.code?.takeIf { it.isNotBlank() }?.let { code ->
            TextButton(onClick = { onValueClick(code) }) {
                Text(tr(lang, "schedule.code", "Code") + ": " + code)
            }
        }

        Row {
            dto.homePin?.takeIf { it.isNotBlank() }?.let { homePin ->
                TextButton(onClick = { onValueClick(homePin) }) {
                    Text(tr(lang, "schedule.homePin", "PIN Heim") + ": " + homePin)
                }
            }
            dto.guestPin?.takeIf { it.isNotBlank() }?.let { guestPin ->
                TextButton(onClick = { onValueClick(guestPin) }) {
                    Text(tr(lang, "schedule.guestPin", "PIN Gast") + ": " + guestPin)
                }
            }
        }

        // Only links starting with "http" (so https too) are offered; runCatching swallows any
        // exception from startActivity, such as when no app can open the link.
        dto.pdfUrl?.takeIf { it.startsWith("http") }?.let { pdfUrl ->
            TextButton(onClick = {
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl))) }
            }) {
                Text(tr(lang, "schedule.pdf", "PDF"))
            }
        }

        // Actions appear only when permissions are loaded and allow writing the schedule.
        // Friendly matches also get editing, result entry and deletion.
        if (permissions != null && permissions.canWriteSchedule()) {
            TextButton(onClick = onOpenPlayers) {
                Text(tr(lang, "schedule.players", "Aufstellung / Spieler"))
            }
            if (dto.isFriendly) {
                TextButton(onClick = onEditFriendly) {
                    Text(tr(lang, "schedule.edit", "Bearbeiten"))
                }
                TextButton(onClick = onOpenResult) {
                    // Both labels follow isCompleted: a finished match offers changing the result
                    // and deleting the game, an open one entering the result and deleting the
                    // fixture.
                    Text(if (dto.isCompleted) "Ergebnis ändern" else "Ergebnis eintragen")
                }
                TextButton(onClick = onDeleteFriendly) {
                    Text(if (dto.isCompleted) "Spiel löschen" else "Termin löschen")
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Players dialog
// ---------------------------------------------------------------------------

/**
 * Player card for one match: one row per member with ready / planned / played checkboxes, and
 * cancel and save actions.
 */
@Composable
private fun scheduleMatchPlayersDialogBody(
    maxHeight: Dp,
    s: String,
    statusMessage: String?,
    members: List<Member>,
    membersState: MembersState,
    readyIds: List<Int>,
    plannedIds: List<Int>,
    playedIds: List<Int>,
    onReadyChange: (List<Int>) -> Unit,
    onPlannedChange: (List<Int>) -> Unit,
    onPlayedChange: (List<Int>) -> Unit,
    isSaving: Boolean,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
) {
    // fillMaxWidth followed by widthIn(max = 560.dp) fills narrow screens but caps the width on
    // wide ones.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 560.dp)
            .heightIn(max = maxHeight),
        elevation = 8.dp,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                tr(s, "schedule.playerSelectionTitle", "Spieler"),
                style = MaterialTheme.typography.h6,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Load and save errors appear above the member list.
            statusMessage?.let { message ->
                Text(
                    message,
                    color = MaterialTheme.colors.error,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
            // Show a spinner only while the first load has not delivered any members yet
            if (membersState.isLoading && members.isEmpty()) {
                // weight(1f, fill = false) lets the spinner or list take at most the space left
                // inside the capped card height, so the buttons below stay visible instead of
                // being pushed out.
                Box(modifier = Modifier.fillMaxWidth().weight(1f, fill = false), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // Once members exist, the list stays visible during a reload.
                LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f, fill = false)) {
                    // Rows are keyed by member id, so checkbox rows keep their identity when the
                    // list is reloaded or resorted.
                    items(members, key = { it.id }) { member ->
                        val name = "${member.firstName} ${member.lastName}".trim()
                        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                            Text(name, fontWeight = FontWeight.SemiBold)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The three flags are independent drafts, so a member can be
                                // ready, planned and played at the same time.
                                playerFlag(tr(s, "schedule.ready", "Bereit"), name, member.id, readyIds, onReadyChange)
                                playerFlag(tr(s, "schedule.planned", "Eingeplant"), name, member.id, plannedIds, onPlannedChange)
                                playerFlag(tr(s, "schedule.played", "Gespielt"), name, member.id, playedIds, onPlayedChange)
                            }
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel closes without saving; reopening reseeds the drafts from the match,
                // because the seeding effect's key passes through null.
                TextButton(onClick = onDismiss, enabled = !isSaving) {
                    Text(tr(s, "common.cancel", "Abbrechen"))
                }
                // Save is disabled while a save runs, so it cannot be submitted twice.
                TextButton(onClick = onSave, enabled = !isSaving) {
                    Text(tr(s, "common.save", "Speichern"))
                }
            }
        }
    }
}

// One checkbox of a member row; checking adds the id once, unchecking removes every copy.
@Composable
private fun playerFlag(label: String, name: String, id: Int, ids: List<Int>, onChange: (List<Int>) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Example: ids [3, 5] with 5 checked again stay [3, 5]; unchecking 5 gives [3].
        Checkbox(
            checked = id in ids,
            onCheckedChange = { checked ->
                onChange(if (checked) (ids + id).distinct() else ids.filterNot { it == id })
            },
            modifier = Modifier.semantics { contentDescription = "$label $name" },
        )
        Text(label, style = MaterialTheme.typography.caption)
    }
}

// ---------------------------------------------------------------------------
// Friendly match: create / edit dialog
// ---------------------------------------------------------------------------

@Composable
private fun FriendlyMatchEditDialog(
    match: ScheduleMatchDto?,
    clubName: String,
    homeOptions: List<FriendlyMemberOption>,
    guestOptions: List<FriendlyMemberOption>,
    isLocked: Boolean,
    onReloadMembers: () -> Unit,
    onDismiss: () -> Unit,
    onSave: (FriendlyMatchSaveBody) -> Unit,
    onDelete: (() -> Unit)?,
) {
    val dto = match
    val readonly = isLocked
    // Runs once when the dialog enters composition and asks the screen to reload the member
    // options.
    LaunchedEffect(Unit) { onReloadMembers() }

    // Form state is rebuilt whenever a different match is edited.
    val matchKey = dto?.id
    // The date keeps its first ten characters (the ISO date part) and defaults to todayIsoDate()
    // for a new friendly; the time keeps hours and minutes or starts empty.
    val date = remember(matchKey) { mutableStateOf(dto?.date?.take(10) ?: todayIsoDate()) }
    val time = remember(matchKey) { mutableStateOf(dto?.time?.take(5) ?: "") }
    // A new friendly starts with the club's name as home team and an empty guest team.
    val homeClub = remember(matchKey) { mutableStateOf(dto?.homeTeam?.name ?: clubName) }
    val guestClub = remember(matchKey) { mutableStateOf(dto?.guestTeam?.name ?: "") }
    // A new friendly defaults to the Braunschweiger system and three winning sets; winningSets is
    // held as text and parsed again on save.
    val matchSystem = remember(matchKey) { mutableStateOf(dto?.matchSystem ?: "Braunschweiger System") }
    val winningSets = remember(matchKey) { mutableStateOf((dto?.winningSets ?: 3).toString()) }
    // Participants and result rows are copied into local state, so edits reach the server only
    // through onSave.
    val homePlayers = remember(matchKey) {
        mutableStateOf(dto?.homeParticipants ?: emptyList())
    }
    val guestPlayers = remember(matchKey) {
        mutableStateOf(dto?.guestParticipants ?: emptyList())
    }
    val resultDraft = remember(matchKey) {
        mutableStateOf(dto?.resultDetails ?: emptyList())
    }
    // An empty string means no error; friendlySaveSection sets and clears it.
    val validationError = remember(matchKey) { mutableStateOf("") }

    // The save button sits in the confirm slot and the delete and cancel buttons in the footer;
    // all of them read the same state objects as the form.
    StableAlertDialog(
        onDismissRequest = onDismiss,
        title = { FriendlyMatchEditDialogTitle(dto) },
        text = {
            friendlyMatchTextContent(
                readonly, date, time, homeClub, guestClub, matchSystem, winningSets, homeOptions, homePlayers,
                guestOptions, guestPlayers, validationError, dto, resultDraft,
            )
        },
        confirmButton = {
            friendlySaveSection(
                readonly, date, time, homeClub, guestClub, matchSystem, winningSets, homePlayers, guestPlayers,
                resultDraft, dto, validationError, onSave,
            )
        },
        footerContent = { friendlyMatchFooter(readonly, onDelete, onDismiss) },
    )
}

@Composable
private fun friendlyMatchTextContent(
    readonly: Boolean,
    date: MutableState<String>,
    time: MutableState<String>,
    homeClub: MutableState<String>,
    guestClub: MutableState<String>,
    matchSystem: MutableState<String>,
    winningSets: MutableState<String>,
    homeOptions: List<FriendlyMemberOption>,
    homePlayers: MutableState<List<FriendlyParticipantDto>>,
    guestOptions: List<FriendlyMemberOption>,
    guestPlayers: MutableState<List<FriendlyParticipantDto>>,
    validationError: MutableState<String>,
    dto: ScheduleMatchDto?,
    resultDraft: MutableState<List<FriendlyResultRowDto>>,
) {
    // Capped at 520dp and scrollable, because the fields plus participant lists and doubles rows
    // can grow past the dialog.
    Column(
        modifier = Modifier.fillMaxWidth().heightIn(max = 520.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (validationError.value.isNotBlank()) {
            Text(validationError.value, color = MaterialTheme.colors.error)
        }
        // Disabled fields still show the values of a locked match.
        LocalizedDatePickerField(
            value = date.value,
            onValueChange = { date.value = it },
            label = "Datum",
            modifier = Modifier.fillMaxWidth(),
            enabled = !readonly,
        )
        OutlinedTextField(
            value = time.value,
            onValueChange = { time.value = it },
            label = ComposableSingletonsScheduleScreenKt.lambda_696883344,
            modifier = Modifier.fillMaxWidth(),
            enabled = !readonly,
            singleLine = true,
        )
        OutlinedTextField(
            value = homeClub.value,
            onValueChange = { homeClub.value = it },
            label = ComposableSingletonsScheduleScreenKt.lambda_67758073,
            modifier = Modifier.fillMaxWidth(),
            enabled = !readonly,
            singleLine = true,
        )
        OutlinedTextField(
            value = guestClub.value,
            onValueChange = { guestClub.value = it },
            label = ComposableSingletonsScheduleScreenKt.lambda_1487082104,
            modifier = Modifier.fillMaxWidth(),
            enabled = !readonly,
            singleLine = true,
        )
        OutlinedTextField(
            value = matchSystem.value,
            onValueChange = { matchSystem.value = it },
            label = ComposableSingletonsScheduleScreenKt.lambda_1388561161,
            modifier = Modifier.fillMaxWidth(),
            enabled = !readonly,
            singleLine = true,
        )
        // Free text; a non-numeric or non-positive value falls back to 3 on save.
        OutlinedTextField(
            value = winningSets.value,
            onValueChange = { winningSets.value = it },
            label = ComposableSingletonsScheduleScreenKt.lambda_30762870,
            modifier = Modifier.fillMaxWidth(),
            enabled = !readonly,
            singleLine = true,
        )
        // Each editor writes a whole new participant list back into its side's state.
        FriendlyParticipantEditor("Spieler Heim", homeOptions, homePlayers.value, readonly) { homePlayers.value = it }
        FriendlyParticipantEditor("Spieler Gast", guestOptions, guestPlayers.value, readonly) { guestPlayers.value = it }
        // Doubles pairings follow the match system's template for the current player counts.
        val doubles = doubleRows(dto, matchSystem, homePlayers, guestPlayers, resultDraft)
        // Only doubles rows are edited here, numbered Doppel 1, Doppel 2 and so on; singles are
        // left to the result dialog.
        doubles.forEachIndexed { index, row ->
            friendlyResultGameRow(
                index, row, homePlayers, guestPlayers, homeOptions, guestOptions, resultDraft, resultDraft.value, readonly,
            )
        }
    }
}

@Composable
private fun friendlyMatchFooter(
    readonly: Boolean,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        // Deleting is offered only for an existing, unlocked match.
        if (!readonly && onDelete != null) {
            TextButton(onClick = onDelete, content = ComposableSingletonsScheduleScreenKt.lambda_1792805518)
        }
        TextButton(onClick = onDismiss, content = ComposableSingletonsScheduleScreenKt.lambda_72972252)
    }
}

@Composable
private fun FriendlyParticipantEditor(
    title: String,
    members: List<FriendlyMemberOption>,
    participants: List<FriendlyParticipantDto>,
    readonly: Boolean = false,
    onChange: (List<FriendlyParticipantDto>) -> Unit,
) {
    // Menu and manual-name state are remembered per editor, so the home and guest editors keep
    // separate input.
    val menuOpen = remember { mutableStateOf(false) }
    val manualName = remember { mutableStateOf("") }
    Column {
        Text(title, fontWeight = FontWeight.SemiBold)
        // A locked match hides the add controls and the remove buttons, leaving only the list of
        // names.
        if (!readonly) {
            Box(Modifier.fillMaxWidth()) {
                OutlinedButton(
                    onClick = { menuOpen.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsScheduleScreenKt.lambda_1227201377,
                )
                DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                    friendlyMemberMenu(members, participants, onChange, menuOpen)
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Manual entry for players who are not members; submitFriendlyParticipants splits
                // the text into first and last name.
                OutlinedTextField(
                    value = manualName.value,
                    onValueChange = { manualName.value = it },
                    modifier = Modifier.weight(1f),
                    label = ComposableSingletonsScheduleScreenKt.lambda_505708062,
                    singleLine = true,
                )
                OutlinedButton(
                    onClick = { submitFriendlyParticipants(onChange, participants, manualName) },
                    modifier = Modifier.heightIn(min = ScheduleTouchMin),
                    content = ComposableSingletonsScheduleScreenKt.lambda_1775800182,
                )
            }
        }
        // Member participants show their option name, or a numbered fallback when the member is
        // not among the options.
        participants.forEachIndexed { index, participant ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(participantLabel(participant, members), modifier = Modifier.weight(1f))
                if (!readonly) {
                    // Removal goes by position rather than by value.
                    TextButton(
                        onClick = { removeFriendlyParticipant(onChange, participants, index) },
                        content = ComposableSingletonsScheduleScreenKt.lambda_1626138634,
                    )
                }
            }
        }
    }
}

// Offers only members that are not yet listed as participants.
@Composable
private fun ColumnScope.friendlyMemberMenu(
    memberOptions: List<FriendlyMemberOption>,
    participants: List<FriendlyParticipantDto>,
    onChange: (List<FriendlyParticipantDto>) -> Unit,
    state: MutableState<Boolean>,
) {
    // Members already added are left out, so the same member cannot be picked twice; manual
    // entries never hide a member, since only "member" entries are compared.
    memberOptions.filter { option ->
        participants.none { it.type == "member" && it.memberId == option.id }
    }.forEach { option ->
        DropdownMenuItem(
            onClick = {
                state.value = false
                if (participants.none { it.type == "member" && it.memberId == option.id }) {
                    // The same check runs again at click time against the participant list this
                    // menu was built with.
                    onChange(participants + FriendlyParticipantDto(type = "member", memberId = option.id))
                }
            }
        ) {
            Text(option.name)
        }
    }
}

// The first word becomes the first name, the remaining words the last name.
private fun submitFriendlyParticipants(
    onChange: (List<FriendlyParticipantDto>) -> Unit,
    participants: List<FriendlyParticipantDto>,
    state: MutableState<String>,
) {
    // Splits on runs of whitespace: " A  B C " gives first name "A" and last name "B C", and a
    // single word leaves the last name empty.
    val parts = state.value.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
    // Blank input adds nothing and leaves the text field as it is.
    if (parts.isNotEmpty()) {
        onChange(
            participants +
                FriendlyParticipantDto(
                    type = "manual",
                    firstName = parts.first(),
                    lastName = parts.drop(1).joinToString(" "),
                )
        )
        // The field is cleared only after a participant was added.
        state.value = ""
    }
}

private fun removeFriendlyParticipant(
    onChange: (List<FriendlyParticipantDto>) -> Unit,
    participants: List<FriendlyParticipantDto>,
    index: Int,
) {
    // Index-based, so one of two identical manual entries can be removed without touching the
    // other.
    onChange(participants.filterIndexed { i, _ -> i != index })
}

// Rebuilds the doubles rows from the template ids with five set slots each,
// stores them ahead of the other rows and returns them.
private fun doubleRows(
    dto: ScheduleMatchDto?,
    matchSystemState: MutableState<String>,
    homeState: MutableState<List<FriendlyParticipantDto>>,
    guestState: MutableState<List<FriendlyParticipantDto>>,
    rowsState: MutableState<List<FriendlyResultRowDto>>,
): List<FriendlyResultRowDto> {
    // Without a match the template gets 4 doubles and 12 singles, which only its unknown-system
    // branch uses; the current participant counts matter for the Braunschweiger system, where four
    // or more per side give d-1 and d-2 but three per side only d-1.
    val ids = friendlyResultTemplate(matchSystemState.value, homeState.value.size, guestState.value.size, dto?.doublesCount ?: 4, dto?.singlesCount ?: 12)
        .filter { it.type == "double" }
        .map { it.id }
    // Existing rows are matched by id, so names and sets already entered survive when the template
    // changes; rows with blank ids are never matched.
    val existingById = rowsState.value.filter { it.id.isNotBlank() }.associateBy { it.id }
    // Singles rows are kept unchanged and placed after the doubles.
    val nonDoubles = rowsState.value.filterNot { it.type == "double" }
    val doubles = ids.map { id ->
        val row = existingById[id] ?: FriendlyResultRowDto(id = id, type = "double", sets = List(5) { "" })
        // Sets are forced to exactly five entries: a row with three saved sets gains two blanks,
        // and a sixth set is dropped.
        row.copy(id = id, type = "double", sets = List(5) { row.sets.getOrNull(it).orEmpty() })
    }
    // The rebuilt rows are written back into rowsState during composition, so the save section
    // sends the same doubles that are shown.
    rowsState.value = doubles + nonDoubles
    return doubles
}

@Composable
private fun FriendlyMatchEditDialogTitle(dto: ScheduleMatchDto?) {
    Text(if (dto == null) "Freundschaftsspiel anlegen" else "Freundschaftsspiel bearbeiten")
}

@Composable
private fun friendlyResultGameRow(
    index: Int,
    row: FriendlyResultRowDto,
    homeParticipants: MutableState<List<FriendlyParticipantDto>>,
    guestParticipants: MutableState<List<FriendlyParticipantDto>>,
    homeMembers: List<FriendlyMemberOption>,
    guestMembers: List<FriendlyMemberOption>,
    resultRows: MutableState<List<FriendlyResultRowDto>>,
    allRows: List<FriendlyResultRowDto>,
    locked: Boolean,
) {
    Column(modifier = Modifier.padding(8.dp)) {
        // Rows are numbered from 1 on screen.
        Text(text = "Doppel ${index + 1}", fontWeight = FontWeight.SemiBold)
        // Names come from the form's current participant list, so a player added above is offered
        // here at once.
        val homeOptions =
            friendlyResultSideLabels(homeParticipants.value, homeMembers)
        // The change is written into the shared rows state by id, so only this row is replaced.
        FriendlyResultPlayerSelector("Heim", row, row.homeName, homeOptions, allRows, locked) { sel ->
            resultRows.value =
                resultRows.value.map {
                    if (it.id == row.id) it.copy(homeName = sel) else it
                }
        }
        val guestOptions =
            friendlyResultSideLabels(guestParticipants.value, guestMembers)
        FriendlyResultPlayerSelector("Gast", row, row.guestName, guestOptions, allRows, locked) { sel ->
            resultRows.value =
                resultRows.value.map {
                    if (it.id == row.id) it.copy(guestName = sel) else it
                }
        }
    }
}

@Composable
private fun friendlySaveSection(
    locked: Boolean,
    date: MutableState<String>,
    time: MutableState<String>,
    homeName: MutableState<String>,
    guestName: MutableState<String>,
    system: MutableState<String>,
    sets: MutableState<String>,
    homeParticipants: MutableState<List<FriendlyParticipantDto>>,
    guestParticipants: MutableState<List<FriendlyParticipantDto>>,
    resultRows: MutableState<List<FriendlyResultRowDto>>,
    dto: ScheduleMatchDto?,
    validationError: MutableState<String>,
    onSave: (FriendlyMatchSaveBody) -> Unit,
) {
    // A locked match shows no save button at all.
    if (!locked) {
        TextButton(
            onClick = {
                val setsCount = sets.value.toIntOrNull()?.takeIf { it > 0 } ?: 3
                if (date.value.isNotBlank() && homeName.value.isNotBlank() && guestName.value.isNotBlank()) {
                    // The required fields were checked as non-blank, which for isNotBlank matches
                    // checking the trimmed text; the winning sets came from the text field, so "4"
                    // gives 4 while "", "0" or "abc" give 3.
                    validationError.value = ""
                    // Only date, home team and guest team are required. A blank time is sent as
                    // null and a blank system as "Braunschweiger System". Match points and
                    // completion come from dto, or 0, 0 and false when dto is null.
                    onSave(
                        FriendlyMatchSaveBody(
                            date = date.value.trim(),
                            time = time.value.trim().ifBlank { null },
                            homeTeamName = homeName.value.trim(),
                            guestTeamName = guestName.value.trim(),
                            matchSystem = system.value.trim().ifBlank { "Braunschweiger System" },
                            winningSets = setsCount,
                            homeParticipants = homeParticipants.value,
                            guestParticipants = guestParticipants.value,
                            homeMatchPoints = dto?.homeMatchPoints ?: 0,
                            guestMatchPoints = dto?.guestMatchPoints ?: 0,
                            isCompleted = dto?.isCompleted ?: false,
                            resultDetails = resultRows.value,
                        ),
                    )
                } else {
                    // Nothing is sent; the message appears at the top of the form.
                    validationError.value = "Datum, Heimteam und Gastteam sind Pflichtfelder."
                }
            },
        ) {
            Text(text = if (dto == null) "Freundschaftsspiel anlegen" else "Speichern")
        }
    }
}

@Composable
private fun friendlyActionRow(
    locked: Boolean,
    onOpenDescription: (() -> Unit)?,
    onClose: () -> Unit,
) {
    // The details button needs both an unlocked match and a handler; the close button is always
    // shown.
    Row {
        if (!locked) {
            if (onOpenDescription != null) {
                TextButton(onClick = onOpenDescription) {
                    Text(text = "Details bearbeiten")
                }
            }
        }
        TextButton(onClick = onClose) {
            Text(text = "Schließen")
        }
    }
}

// ---------------------------------------------------------------------------
// Friendly match: result dialog
// ---------------------------------------------------------------------------

@Composable
private fun FriendlyResultDialog(
    match: ScheduleMatchDto,
    options: List<FriendlyMemberOption>,
    isLocked: Boolean,
    onDismiss: () -> Unit,
    onSaveMatch: (FriendlyMatchSaveBody) -> Unit,
    onSaveResult: (FriendlyMatchSaveBody) -> Unit,
) {
    val memberOptions = options
    val readonly = isLocked
    // Rows are rebuilt when the match id changes and once the member list has arrived (so members show
    // by name); a later reload of that list alone keeps the rows already being edited.
    val rows = remember(match.id, memberOptions.isNotEmpty()) { mutableStateOf(buildFriendlyResultRows(match, memberOptions)) }
    // Holds the validation message of the last submit; null hides it.
    val note = remember { mutableStateOf<String?>(null) }
    // The score is recomputed from the rows on every recomposition, so the header and the finish
    // button follow each set as it is typed.
    val score = friendlyScore(rows.value, match.winningSets)
    // Side labels come from the participants saved on the match.
    val homePlayers = friendlyResultSideLabels(match.homeParticipants, memberOptions)
    val guestPlayers = friendlyResultSideLabels(match.guestParticipants, memberOptions)

    // Sets are stored in their long form ("11:7"); one unreadable set stops the save with a note.
    fun submit(completed: Boolean, onSave: (FriendlyMatchSaveBody) -> Unit) {
        // normalizeFriendlyRow returns null for any unreadable set, so one bad row blocks the
        // whole save.
        val normalized = rows.value.map { normalizeFriendlyRow(it, match.winningSets) }
        if (normalized.any { it == null }) {
            note.value = "Bitte gültige Sätze eingeben."
            return
        }
        note.value = null
        // The normalized rows replace the visible ones, so short input like "7" shows as "11:7"
        // after saving.
        rows.value = normalized.filterNotNull()
        // Score and body are both built from the normalized rows just stored.
        onSave(friendlyResultBody(match, friendlyScore(rows.value, match.winningSets), rows, completed = completed))
    }

    StableAlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Spielbericht erfassen") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    "${match.homeTeam?.name.orEmpty()} – ${match.guestTeam?.name.orEmpty()}",
                    style = MaterialTheme.typography.body2,
                )
                Text(
                    "Es muss nicht jeder gegen jeden spielen – Spiele nur so, wie es passt. " +
                        "Die Sätze übernehmen wir für die TTR.",
                    style = MaterialTheme.typography.caption,
                    color = MaterialTheme.colors.onSurface,
                )
                Text("Spielergebnis: ${score.first} : ${score.second}", style = MaterialTheme.typography.subtitle2)
                note.value?.let { Text(it, color = MaterialTheme.colors.error) }
                // Each editor replaces its row by index in a fresh list, so the state receives a
                // new list value and recomposes.
                rows.value.forEachIndexed { index, row ->
                    FriendlyResultRowEditor(
                        index = index,
                        row = row,
                        matchSystem = match.matchSystem ?: "Braunschweiger System",
                        winningSets = match.winningSets,
                        readonly = readonly,
                        homePlayers = homePlayers,
                        guestPlayers = guestPlayers,
                        rowsState = rows,
                        onChange = { next ->
                            rows.value = rows.value.toMutableList().also { it[index] = next }
                        },
                    )
                }
                if (!readonly) {
                    // Zwischenstand saves the current rows as not completed, through onSaveMatch.
                    TextButton(onClick = { submit(completed = false, onSave = onSaveMatch) }) {
                        Text("Zwischenstand")
                    }
                }
            }
        },
        confirmButton = {
            if (!readonly) {
                // Finishing needs an unequal score: a tie leaves the button disabled, and the
                // click handler checks again.
                Button(
                    onClick = {
                        if (score.first != score.second) {
                            submit(completed = true, onSave = onSaveResult)
                        }
                    },
                    enabled = score.first != score.second,
                ) {
                    Text("Beenden & speichern")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Schließen") }
        },
    )
}

// One game of the result: player names per side and five set fields; sets after the deciding
// one are disabled.
@Composable
private fun FriendlyResultRowEditor(
    index: Int,
    row: FriendlyResultRowDto,
    matchSystem: String,
    winningSets: Int,
    readonly: Boolean,
    homePlayers: List<String>,
    guestPlayers: List<String>,
    rowsState: MutableState<List<FriendlyResultRowDto>>,
    onChange: (FriendlyResultRowDto) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        elevation = 1.dp,
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            // The type string picks the label: "double" shows Doppel, any other value Einzel.
            Text("${index + 1}. ${if (row.type == "double") "Doppel" else "Einzel"}", fontWeight = FontWeight.SemiBold)
            // The selectors get all rows, so names already used on the same side elsewhere are
            // left out of the options.
            FriendlyResultPlayerSelector("Heim", row, row.homeName, homePlayers, rowsState.value, readonly) {
                onChange(row.copy(homeName = it))
            }
            FriendlyResultPlayerSelector("Gast", row, row.guestName, guestPlayers, rowsState.value, readonly) {
                onChange(row.copy(guestName = it))
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The second component, when not null, is the deciding set's index; later sets
                // stay disabled.
                val rowState = friendlyRowState(row, winningSets)
                (0 until 5).forEach { setIndex ->
                    val disabled = rowState.second != null && setIndex > rowState.second!!
                    // Set input writes straight into rowsState through updateRowSetValue rather
                    // than onChange; with three winning sets and sets 11:7, 11:5, 11:9 the
                    // deciding index is 2, so the fourth and fifth fields are disabled.
                    OutlinedTextField(
                        value = row.sets.getOrNull(setIndex) ?: "",
                        onValueChange = { value -> updateRowSetValue(row, setIndex, rowsState, index, value) },
                        modifier = Modifier.weight(1f),
                        enabled = !readonly && !disabled,
                        label = { setNumberLabel(setIndex) },
                        singleLine = true,
                    )
                }
            }
        }
    }
}

/**
 * Builds the body from the saved match fields plus the given score and rows; a missing date falls
 * back to today's ISO date and a missing system to the Braunschweiger system.
 */
private fun friendlyResultBody(
    match: ScheduleMatchDto,
    score: Pair<Int, Int>,
    rows: MutableState<List<FriendlyResultRowDto>>,
    completed: Boolean = match.isCompleted,
): FriendlyMatchSaveBody =
    FriendlyMatchSaveBody(
        date = match.date?.take(10) ?: java.time.LocalDate.now().toString(),
        time = match.time?.take(5),
        homeTeamName = match.homeTeam?.name ?: "",
        guestTeamName = match.guestTeam?.name ?: "",
        matchSystem = match.matchSystem ?: "Braunschweiger System",
        winningSets = match.winningSets,
        homeParticipants = match.homeParticipants,
        guestParticipants = match.guestParticipants,
        homeMatchPoints = score.first,
        guestMatchPoints = score.second,
        isCompleted = completed,
        resultDetails = rows.value,
    )

// Writes one set value into the row at rowIndex, padding the set list to five entries first.
private fun updateRowSetValue(
    row: FriendlyResultRowDto,
    setIndex: Int,
    rowsState: MutableState<List<FriendlyResultRowDto>>,
    rowIndex: Int,
    value: String,
) {
    // Padding first makes every index from 0 to 4 writable, even for rows saved with fewer sets.
    val sets = row.sets.toMutableList()
    while (sets.size < 5) sets += ""
    sets[setIndex] = value
    // The list is copied so the state gets a new value and triggers recomposition.
    val next = rowsState.value.toMutableList()
    next[rowIndex] = row.copy(sets = sets)
    rowsState.value = next
}

@Composable
private fun setNumberLabel(setIndex: Int) {
    Text((setIndex + 1).toString())
}

// Normalizes the row, stores it and saves an intermediate (not final) result with the recomputed score.
private fun saveFriendlyRow(
    row: FriendlyResultRowDto,
    match: ScheduleMatchDto,
    onSave: (FriendlyMatchSaveBody) -> Unit,
    errorState: MutableState<String?>,
    rowsState: MutableState<List<FriendlyResultRowDto>>,
    rowIndex: Int,
    body: (Boolean) -> FriendlyMatchSaveBody,
) {
    // An unreadable set sets the error and leaves the rows untouched.
    val normalized = normalizeFriendlyRow(row, match.winningSets)
    if (normalized == null) {
        errorState.value = "Bitte gültige Sätze eingeben."
    } else {
        errorState.value = null
        val next = rowsState.value.toMutableList()
        next[rowIndex] = normalized
        rowsState.value = next
        // The builder supplies an unfinished body, then score and details are overwritten with the
        // values of the updated list.
        onSave(
            body(false).copy(
                homeMatchPoints = friendlyScore(next, match.winningSets).first,
                guestMatchPoints = friendlyScore(next, match.winningSets).second,
                resultDetails = next,
            )
        )
    }
}

@Composable
private fun saveButtonText(row: FriendlyResultRowDto) {
    // row.completed is set by normalizeFriendlyRow once a side has reached the winning sets.
    Text(if (row.completed) "Gespeichert / abgeschlossen" else "Satz speichern")
}

// Saves the final result; hidden when the dialog is read-only.
@Composable
private fun FriendlyResultDialogExtraButton(
    readonly: Boolean,
    onSave: (FriendlyMatchSaveBody) -> Unit,
    body: (Boolean) -> FriendlyMatchSaveBody,
) {
    if (!readonly) {
        // body(true) asks the builder for a completed body.
        TextButton(onClick = { onSave(body(true)) }) {
            Text("Endergebnis speichern")
        }
    }
}

@Composable
private fun FriendlyResultCloseButton(onClose: () -> Unit) {
    TextButton(onClick = onClose) { Text("Schließen") }
}

// Doubles get one name menu per player; the two names are stored together in one field value.
@Composable
private fun FriendlyResultPlayerSelector(
    title: String,
    row: FriendlyResultRowDto,
    value: String,
    players: List<String>,
    rows: List<FriendlyResultRowDto>,
    readonly: Boolean,
    onValueChange: (String) -> Unit,
) {
    // For doubles the single stored value "X / Y" is split into two menus, each editing its own
    // half.
    if (row.type == "double") {
        Column {
            FriendlyResultNameMenu(
                "$title 1",
                friendlyDoublePart(value, 0),
                friendlyResultNameOptions(players, rows, row, title, value, 0),
                readonly,
            ) { onValueChange(friendlySetDoublePart(value, 0, it)) }
            FriendlyResultNameMenu(
                "$title 2",
                friendlyDoublePart(value, 1),
                friendlyResultNameOptions(players, rows, row, title, value, 1),
                readonly,
            ) { onValueChange(friendlySetDoublePart(value, 1, it)) }
        }
    } else {
        // Singles use one menu over the whole value.
        FriendlyResultNameMenu(title, value, friendlyResultNameOptions(players, rows, row, title, value, null), readonly, onValueChange)
    }
}

// Dropdown for picking a player name in a friendly result row; the first entry clears the value.
@Composable
private fun FriendlyResultNameMenu(
    label: String,
    value: String,
    options: List<String>,
    readonly: Boolean,
    onChange: (String) -> Unit,
) {
    // Each menu keeps its own open flag.
    var expanded by remember { mutableStateOf(false) }
    val lang = LocalLanguageCode.current

    Box(Modifier.fillMaxWidth()) {
        OutlinedButton(
            onClick = { expanded = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = !readonly,
        ) {
            // With no value the button shows its label, such as "Heim 1".
            Text(value.ifBlank { label })
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            DropdownMenuItem(onClick = {
                expanded = false
                onChange("")
            }) {
                Text(tr(lang, "common.delete", "Löschen"))
            }
            options.forEach { option ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    onChange(option)
                }) {
                    Text(option)
                }
            }
        }
    }
}

/**
 * Blank labels are dropped, so a manual participant with no name at all is not offered.
 */
private fun friendlyResultSideLabels(
    participants: List<FriendlyParticipantDto>,
    members: List<FriendlyMemberOption>,
): List<String> =
    participants.map { participantLabel(it, members) }.filter { it.isNotBlank() }

/**
 * Splits on "/" and trims: "X / Y" gives "X" for index 0 and "Y" for index 1; a missing half gives
 * "".
 */
private fun friendlyDoublePart(value: String, index: Int): String =
    value.split("/").map { it.trim() }.getOrNull(index).orEmpty()

/**
 * Rebuilds the pair with one half replaced: "X / Y" with index 1 set to "Z" gives "X / Z"; blank
 * halves are left out of the joined text.
 */
private fun friendlySetDoublePart(value: String, index: Int, part: String): String {
    val first = friendlyDoublePart(value, 0)
    val second = friendlyDoublePart(value, 1)
    val parts = mutableListOf(first, second)
    parts[index] = part
    return parts.filter { it.isNotBlank() }.joinToString(" / ")
}

// Offers only labels not already used on the same side of other rows (or by the partner in a double).
private fun friendlyResultNameOptions(
    labels: List<String>,
    rows: List<FriendlyResultRowDto>,
    currentRow: FriendlyResultRowDto,
    field: String,
    currentValue: String,
    doubleIndex: Int?,
): List<String> {
    // The side comes from the field title: a title starting with "Heim" reads home names, any
    // other title guest names.
    val selectedValue: (FriendlyResultRowDto) -> String = if (field.startsWith("Heim")) {
        FriendlyResultRowDto::homeName
    } else {
        FriendlyResultRowDto::guestName
    }
    val usedNames = linkedSetOf<String>()
    // Rows equal to the current row are skipped, so its own selection is not counted as used.
    rows.filter { it != currentRow }.forEach { row ->
        val selected = selectedValue(row)
        if (row.type == "double") {
            // Both halves of a doubles value count as used.
            listOf(0, 1).forEach { index ->
                friendlyDoublePart(selected, index).takeIf { it.isNotBlank() }?.let(usedNames::add)
            }
        } else if (selected.isNotBlank()) {
            usedNames.add(selected)
        }
    }
    // The current value stays selectable even though it is in use.
    val currentNames = if (doubleIndex == null) {
        listOf(currentValue)
    } else {
        listOf(friendlyDoublePart(currentValue, doubleIndex))
    }
    if (doubleIndex != null) {
        // Within a double the partner's name is excluded, so one player cannot fill both slots.
        val otherPart = if (doubleIndex == 0) 1 else 0
        friendlyDoublePart(currentValue, otherPart).takeIf { it.isNotBlank() }?.let(usedNames::add)
    }
    // Example: home labels X, Y and Z, with X chosen in another row and Y as the partner, leave
    // only Z for an empty slot.
    return labels.filter { option -> option in currentNames || option !in usedNames }
}

// ---------------------------------------------------------------------------
// Friendly rules: locking, eligibility, result templates, set parsing and scoring
// ---------------------------------------------------------------------------

// A friendly match is locked once its day is over, or when it is explicitly locked.
internal fun isFriendlyMatchLocked(match: ScheduleMatchDto?): Boolean {
    // No match (a new friendly) and any league match are never locked here.
    val candidate = match ?: return false
    if (!candidate.isFriendly) return false
    if (candidate.isLocked) return true
    // Only the first ten characters are parsed; a missing date means unlocked.
    val matchDate = candidate.date?.take(10) ?: return false
    // Locked once the current time is past 23:59:59 of the match day, so the day itself stays
    // editable; an unparsable date counts as unlocked.
    return runCatching {
        !java.time.LocalDate.parse(matchDate)
            .atTime(23, 59, 59)
            .isAfter(java.time.LocalDateTime.now())
    }.getOrDefault(false)
}

private fun friendlyEligibleMemberIdsOf(ids: List<Int>?): Set<Int> = ids?.toSet() ?: emptySet()

private fun friendlyEligibleMemberIds(match: ScheduleMatchDto?): Set<Int>? {
    val ready = friendlyEligibleMemberIdsOf(match?.playersReady)
    val planned = friendlyEligibleMemberIdsOf(match?.playersPlanned)
    // If either list is empty no filter applies (null); otherwise only ids in both lists are
    // eligible, so ready {1, 2, 3} and planned {2, 3, 4} give {2, 3}.
    if (ready.isEmpty() || planned.isEmpty()) return null
    return ready intersect planned
}

private fun friendlyFilteredMembers(
    match: ScheduleMatchDto?,
    members: List<FriendlyMemberOption>
): List<FriendlyMemberOption> {
    val eligibleIds = friendlyEligibleMemberIds(match) ?: return members
    return members.filter { it.id in eligibleIds }
}

internal fun FriendlyMatchSaveBody.toMatchLike(match: ScheduleMatchDto): ScheduleMatchDto {
    // Copies only score, completion and details into the match; every other field keeps the
    // match's value.
    return match.copy(
        homeMatchPoints = homeMatchPoints,
        guestMatchPoints = guestMatchPoints,
        isCompleted = isCompleted,
        resultDetails = resultDetails
    )
}

private fun participantLabel(participant: FriendlyParticipantDto, members: List<FriendlyMemberOption>): String {
    return if (participant.type == "member") {
        // Member entries look up their name in the options; an unknown id shows as a numbered
        // fallback, with 0 when the id is null.
        members.firstOrNull { it.id == participant.memberId }?.name ?: "Mitglied #${participant.memberId ?: 0}"
    } else {
        // Manual entries join first and last name, skipping null or blank parts.
        listOf(participant.firstName, participant.lastName).filter { !it.isNullOrBlank() }.joinToString(" ")
    }
}

private fun friendlyResultTemplate(matchSystem: String?, homeCount: Int, guestCount: Int, fallbackDoublesCount: Int, fallbackSinglesCount: Int): List<FriendlyResultTemplateRow> {
    // Matching is by substring of the trimmed, lowercased name, so extra words around a system
    // name still match; branches are tried top to bottom and the first hit wins.
    val normalized = matchSystem.orEmpty().trim().lowercase()
    return when {
        // In each row the home slot A<n> and guest slot B<n> stand for the n-th listed player of
        // that side and D<n> for the n-th doubles pairing; two doubles then eight singles here.
        normalized.contains("bundessystem") -> listOf(
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateDouble("d-2", "D2", "D2"),
            friendlyResultTemplateSingle("s-1", "A1", "B1"),
            friendlyResultTemplateSingle("s-2", "A2", "B2"),
            friendlyResultTemplateSingle("s-3", "A3", "B3"),
            friendlyResultTemplateSingle("s-4", "A4", "B4"),
            friendlyResultTemplateSingle("s-5", "A1", "B2"),
            friendlyResultTemplateSingle("s-6", "A2", "B1"),
            friendlyResultTemplateSingle("s-7", "A3", "B4"),
            friendlyResultTemplateSingle("s-8", "A4", "B3")
        )
        // Same two doubles and eight singles as the Bundessystem branch, with the pairings of
        // singles 1 to 4 and 5 to 8 swapped.
        normalized.contains("werner") -> listOf(
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateDouble("d-2", "D2", "D2"),
            friendlyResultTemplateSingle("s-1", "A1", "B2"),
            friendlyResultTemplateSingle("s-2", "A2", "B1"),
            friendlyResultTemplateSingle("s-3", "A3", "B4"),
            friendlyResultTemplateSingle("s-4", "A4", "B3"),
            friendlyResultTemplateSingle("s-5", "A1", "B1"),
            friendlyResultTemplateSingle("s-6", "A2", "B2"),
            friendlyResultTemplateSingle("s-7", "A3", "B3"),
            friendlyResultTemplateSingle("s-8", "A4", "B4")
        )
        // Three doubles and twelve singles over six players per side, plus a closing d-4 that uses
        // pairing D1 again.
        normalized.contains("sechser") -> listOf(
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateDouble("d-2", "D2", "D2"),
            friendlyResultTemplateDouble("d-3", "D3", "D3"),
            friendlyResultTemplateSingle("s-1", "A1", "B2"),
            friendlyResultTemplateSingle("s-2", "A2", "B1"),
            friendlyResultTemplateSingle("s-3", "A1", "B1"),
            friendlyResultTemplateSingle("s-4", "A2", "B2"),
            friendlyResultTemplateSingle("s-5", "A3", "B4"),
            friendlyResultTemplateSingle("s-6", "A4", "B3"),
            friendlyResultTemplateSingle("s-7", "A3", "B3"),
            friendlyResultTemplateSingle("s-8", "A4", "B4"),
            friendlyResultTemplateSingle("s-9", "A5", "B6"),
            friendlyResultTemplateSingle("s-10", "A6", "B5"),
            friendlyResultTemplateSingle("s-11", "A5", "B5"),
            friendlyResultTemplateSingle("s-12", "A6", "B6"),
            friendlyResultTemplateDouble("d-4", "D1", "D1")
        )
        // Three doubles and twelve singles over six players per side, without a closing double.
        normalized.contains("europaliga") -> listOf(
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateDouble("d-2", "D2", "D2"),
            friendlyResultTemplateDouble("d-3", "D3", "D3"),
            friendlyResultTemplateSingle("s-1", "A1", "B1"),
            friendlyResultTemplateSingle("s-2", "A2", "B2"),
            friendlyResultTemplateSingle("s-3", "A1", "B2"),
            friendlyResultTemplateSingle("s-4", "A2", "B1"),
            friendlyResultTemplateSingle("s-5", "A3", "B3"),
            friendlyResultTemplateSingle("s-6", "A4", "B4"),
            friendlyResultTemplateSingle("s-7", "A3", "B4"),
            friendlyResultTemplateSingle("s-8", "A4", "B3"),
            friendlyResultTemplateSingle("s-9", "A5", "B5"),
            friendlyResultTemplateSingle("s-10", "A6", "B6"),
            friendlyResultTemplateSingle("s-11", "A5", "B6"),
            friendlyResultTemplateSingle("s-12", "A6", "B5")
        )
        // Two singles, one double, then two more singles, for two players per side.
        normalized.contains("corbillon") -> listOf(
            friendlyResultTemplateSingle("s-1", "A1", "B1"),
            friendlyResultTemplateSingle("s-2", "A2", "B2"),
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateSingle("s-3", "A1", "B2"),
            friendlyResultTemplateSingle("s-4", "A2", "B1")
        )
        // Must be checked before the plain swaythling branch, because this name also contains
        // "swaythling" and would otherwise get the five-singles list.
        normalized.contains("modifiziertes swaythling") -> listOf(
            friendlyResultTemplateSingle("s-1", "A1", "B2"),
            friendlyResultTemplateSingle("s-2", "A2", "B1"),
            friendlyResultTemplateSingle("s-3", "A3", "B3"),
            friendlyResultTemplateDouble("d-1", "D1", "D1"),
            friendlyResultTemplateSingle("s-4", "A1", "B1"),
            friendlyResultTemplateSingle("s-5", "A3", "B2"),
            friendlyResultTemplateSingle("s-6", "A2", "B3")
        )
        // Five singles and no double, over three players per side.
        normalized.contains("swaythling") -> listOf(
            friendlyResultTemplateSingle("s-1", "A1", "B1"),
            friendlyResultTemplateSingle("s-2", "A2", "B2"),
            friendlyResultTemplateSingle("s-3", "A3", "B3"),
            friendlyResultTemplateSingle("s-4", "A1", "B2"),
            friendlyResultTemplateSingle("s-5", "A2", "B1")
        )
        // The Braunschweiger lineup depends on player counts: four or more on both sides gives two
        // doubles and eight singles, four against at most three gives one double and nine singles,
        // the reverse case mirrors the slots, and fewer than four on both sides gives one double
        // and nine other singles.
        normalized.contains("braunschweiger") -> {
            when {
                homeCount >= 4 && guestCount >= 4 -> listOf(
                    friendlyResultTemplateDouble("d-1", "D1", "D1"),
                    friendlyResultTemplateDouble("d-2", "D2", "D2"),
                    friendlyResultTemplateSingle("s-1", "A1", "B1"),
                    friendlyResultTemplateSingle("s-2", "A2", "B2"),
                    friendlyResultTemplateSingle("s-3", "A3", "B3"),
                    friendlyResultTemplateSingle("s-4", "A4", "B4"),
                    friendlyResultTemplateSingle("s-5", "A1", "B2"),
                    friendlyResultTemplateSingle("s-6", "A2", "B1"),
                    friendlyResultTemplateSingle("s-7", "A3", "B4"),
                    friendlyResultTemplateSingle("s-8", "A4", "B3")
                )
                homeCount >= 4 && guestCount <= 3 -> listOf(
                    friendlyResultTemplateDouble("d-1", "D1", "D1"),
                    friendlyResultTemplateSingle("s-1", "A3", "B3"),
                    friendlyResultTemplateSingle("s-2", "A1", "B2"),
                    friendlyResultTemplateSingle("s-3", "A2", "B1"),
                    friendlyResultTemplateSingle("s-4", "A4", "B2"),
                    friendlyResultTemplateSingle("s-5", "A1", "B1"),
                    friendlyResultTemplateSingle("s-6", "A4", "B3"),
                    friendlyResultTemplateSingle("s-7", "A2", "B2"),
                    friendlyResultTemplateSingle("s-8", "A1", "B3"),
                    friendlyResultTemplateSingle("s-9", "A3", "B1")
                )
                homeCount <= 3 && guestCount >= 4 -> listOf(
                    friendlyResultTemplateDouble("d-1", "D1", "D1"),
                    friendlyResultTemplateSingle("s-1", "A3", "B3"),
                    friendlyResultTemplateSingle("s-2", "A2", "B1"),
                    friendlyResultTemplateSingle("s-3", "A1", "B2"),
                    friendlyResultTemplateSingle("s-4", "A2", "B4"),
                    friendlyResultTemplateSingle("s-5", "A1", "B1"),
                    friendlyResultTemplateSingle("s-6", "A3", "B4"),
                    friendlyResultTemplateSingle("s-7", "A2", "B2"),
                    friendlyResultTemplateSingle("s-8", "A3", "B1"),
                    friendlyResultTemplateSingle("s-9", "A1", "B3")
                )
                else -> listOf(
                    friendlyResultTemplateDouble("d-1", "D1", "D1"),
                    friendlyResultTemplateSingle("s-1", "A1", "B2"),
                    friendlyResultTemplateSingle("s-2", "A2", "B1"),
                    friendlyResultTemplateSingle("s-3", "A3", "B2"),
                    friendlyResultTemplateSingle("s-4", "A2", "B3"),
                    friendlyResultTemplateSingle("s-5", "A1", "B1"),
                    friendlyResultTemplateSingle("s-6", "A3", "B3"),
                    friendlyResultTemplateSingle("s-7", "A2", "B2"),
                    friendlyResultTemplateSingle("s-8", "A3", "B1"),
                    friendlyResultTemplateSingle("s-9", "A1", "B3")
                )
            }
        }
        else -> {
            // Unknown systems get fallbackDoublesCount doubles, then fallbackSinglesCount singles
            // cycling through the players; counts are raised to at least 1 so the modulo below
            // never divides by zero.
            val homeSlots = homeCount.coerceAtLeast(1)
            val guestSlots = guestCount.coerceAtLeast(1)
            buildList {
                repeat(fallbackDoublesCount.coerceAtLeast(0)) { index ->
                    add(friendlyResultTemplateDouble("d-${index + 1}", "D${index + 1}", "D${index + 1}"))
                }
                // Example: two home and three guest players with four singles give A1–B1, A2–B2,
                // A1–B3 and A2–B1; a negative count adds no rows.
                repeat(fallbackSinglesCount.coerceAtLeast(0)) { index ->
                    add(
                        friendlyResultTemplateSingle(
                            "s-${index + 1}",
                            "A${(index % homeSlots) + 1}",
                            "B${(index % guestSlots) + 1}"
                        )
                    )
                }
            }
        }
    }
}

private fun friendlyResultTemplateDouble(id: String, home: String, guest: String): FriendlyResultTemplateRow =
    FriendlyResultTemplateRow(id = id, type = "double", home = home, guest = guest)

private fun friendlyResultTemplateSingle(id: String, home: String, guest: String): FriendlyResultTemplateRow =
    FriendlyResultTemplateRow(id = id, type = "single", home = home, guest = guest)

private fun buildFriendlyResultRows(match: ScheduleMatchDto, members: List<FriendlyMemberOption>): List<FriendlyResultRowDto> {
    val saved = match.resultDetails
    val generated = generateFriendlyResultRows(match, members)
    // Without saved details the freshly generated rows are used as they are.
    if (saved.isEmpty()) return generated

    // Saved rows are looked up by id first and by position second, so saved rows with blank ids
    // still line up by their place in the list.
    val byId = saved.filter { !it.id.isNullOrBlank() }.associateBy { it.id }
    return generated.mapIndexed { index, generatedRow ->
        val savedRow = byId[generatedRow.id] ?: saved.getOrNull(index)
        // Names and type come from the generated row; only the five sets and the completed flag
        // are taken from the saved row, with missing sets filled from the generated blanks.
        if (savedRow == null) generatedRow else generatedRow.copy(
            sets = List(5) { setIndex -> savedRow.sets.getOrNull(setIndex) ?: generatedRow.sets.getOrNull(setIndex).orEmpty() },
            completed = savedRow.completed
        )
    }
}

private fun generateFriendlyResultRows(match: ScheduleMatchDto, members: List<FriendlyMemberOption>): List<FriendlyResultRowDto> {
    // Blank labels are dropped before counting, so the template sees only participants that have a
    // name.
    val home = match.homeParticipants.map { participantLabel(it, members) }.filter { it.isNotBlank() }
    val guest = match.guestParticipants.map { participantLabel(it, members) }.filter { it.isNotBlank() }
    return friendlyResultTemplate(match.matchSystem, home.size, guest.size, match.doublesCount, match.singlesCount).map { row ->
        FriendlyResultRowDto(
            id = row.id,
            type = row.type,
            homeName = if (row.type == "double") generateFriendlyResultRowsDoubleName(match, home, "home", row.home) else generateFriendlyResultRowsPlayer(home, row.home),
            guestName = if (row.type == "double") generateFriendlyResultRowsDoubleName(match, guest, "guest", row.guest) else generateFriendlyResultRowsPlayer(guest, row.guest),
            sets = List(5) { "" }
        )
    }
}

private fun generateFriendlyResultRowsPlayer(defaultPlayers: List<String>, orderId: String): String {
    // Reads the number from a slot such as "A3" and returns the third name of that side, or ""
    // when the side has fewer players or the slot carries no number.
    val num = Regex("[AB](\\d+)", RegexOption.IGNORE_CASE).find(orderId)?.groupValues?.getOrNull(1)?.toIntOrNull()
        ?: return ""
    return defaultPlayers.getOrNull(num - 1) ?: ""
}

private fun generateFriendlyResultRowsFallbackDouble(defaultPlayers: List<String>, idx: Int): String {
    // With no players the pairing is empty, with one player it is that player alone.
    return if (defaultPlayers.isEmpty()) "" else if (defaultPlayers.size == 1) defaultPlayers.first() else {
        // Doubles 1 to 4 pair players (1,2), (3,4), (1,3) and (2,4), later ones continue in
        // consecutive pairs; indices wrap around the list, so three players P, Q, R give "R / P"
        // for double 2.
        val p = listOf(0 to 1, 2 to 3, 0 to 2, 1 to 3).getOrElse(idx) { idx * 2 to idx * 2 + 1 }
        val p1 = defaultPlayers[p.first % defaultPlayers.size]
        val p2 = defaultPlayers[p.second % defaultPlayers.size]
        // If wrapping picks the same player twice, the name is shown once.
        if (p1 == p2) p1 else "$p1 / $p2"
    }
}

private fun generateFriendlyResultRowsDoubleName(
    dto: ScheduleMatchDto,
    defaultPlayers: List<String>,
    side: String?,
    orderId: String
): String {
    // The doubles number comes from a slot like "D2"; without a number it counts as double 1.
    val idx = Regex("D[A-Z]?(\\d+)", RegexOption.IGNORE_CASE).find(orderId)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 1
    // A name stored for the same doubles id in the saved result wins over the generated pairing.
    val r = dto.resultDetails.find { it.id == "d-$idx" }
    return (if (side == "guest") r?.guestName else r?.homeName)?.takeIf { it.isNotBlank() }
        ?: generateFriendlyResultRowsFallbackDouble(defaultPlayers, idx - 1)
}

internal fun normalizeFriendlySet(value: String): String? {
    val trimmed = value.trim()
    // Blank input is a valid empty set (""), not an error; null is reserved for unreadable input.
    if (trimmed.isBlank()) return ""
    if (":" in trimmed) {
        val parts = trimmed.split(":")
        // The long form needs exactly two integers: "11:7" is kept, while "1:2:3", "a:7" or a
        // negative side give null.
        if (parts.size != 2) return null
        val left = parts[0].toIntOrNull() ?: return null
        val right = parts[1].toIntOrNull() ?: return null
        if (left < 0 || right < 0) return null
        val maxPoints = max(left, right)
        // A finished set needs the winner at 11 or more and a two-point lead: "11:9" and "12:10"
        // pass, "10:8" and "11:10" fail.
        if (maxPoints < 11 || abs(left - right) < 2) return null
        return "$left:$right"
    }
    // Short notation: the number is the loser's points, a leading "-" means the guest side won the set.
    val compact = trimmed.removePrefix("-").toIntOrNull() ?: return null
    // The winner gets 11, or two more than the loser from 10 upward: "7" gives "11:7", "12" gives
    // "14:12" and "-9" gives "9:11".
    val winner = if (compact >= 10) compact + 2 else 11
    return if (trimmed.startsWith("-")) "$compact:$winner" else "$winner:$compact"
}

internal fun friendlyRowState(
    row: FriendlyResultRowDto,
    requiredSets: Int
): Pair<String?, Int?> {
    // At least one set is needed to win, even when requiredSets is 0 or negative.
    val target = requiredSets.coerceAtLeast(1)
    var home = 0
    var guest = 0
    row.sets.forEachIndexed { index, raw ->
        val set = normalizeFriendlySet(raw) ?: return@forEachIndexed
        if (set.isBlank()) return@forEachIndexed
        val parts = set.split(":").mapNotNull { it.toIntOrNull() }
        if (parts.size != 2) return@forEachIndexed
        // Each set goes to the side with more points; a readable long-form set cannot be a tie
        // because of the two-point lead.
        if (parts[0] > parts[1]) home += 1 else guest += 1
        // Returns as soon as a side reaches the target, with that set's index: target 3 and sets
        // 11:7, 5:11, 11:9, 11:3 give ("home", 3); while nobody has won, both parts are null.
        if (home >= target || guest >= target) {
            return (if (home > guest) "home" else "guest") to index
        }
    }
    return null to null
}

internal fun normalizeFriendlyRow(
    row: FriendlyResultRowDto,
    requiredSets: Int
): FriendlyResultRowDto? {
    // Any unreadable set makes the whole row null; the return leaves normalizeFriendlyRow from
    // inside map.
    val sets = row.sets.map { normalizeFriendlySet(it) ?: return null }.toMutableList()
    while (sets.size < 5) sets += ""
    val (winner, stopIndex) = friendlyRowState(row.copy(sets = sets), requiredSets)
    if (winner != null && stopIndex != null) {
        // Sets after the deciding one are cleared, so stray input past the end of the game is not
        // saved.
        for (index in sets.indices) {
            if (index > stopIndex) sets[index] = ""
        }
    }
    // completed is true exactly when one side reached the winning sets.
    return row.copy(sets = sets, completed = winner != null)
}

internal fun friendlyScore(rows: List<FriendlyResultRowDto>, requiredSets: Int): Pair<Int, Int> {
    var home = 0
    var guest = 0
    // Each decided row gives one point to its winner and undecided rows count for nobody; rows won
    // home, home, guest plus one open row give 2 : 1.
    rows.forEach { row ->
        when (friendlyRowState(row, requiredSets).first) {
            "home" -> home += 1
            "guest" -> guest += 1
        }
    }
    return home to guest
}

@Composable
private fun ScheduleScopeChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Bold text marks the selected chip; there is no other selection styling.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.heightIn(min = 40.dp)
    ) {
        Text(
            label,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1
        )
    }
}

@Composable
internal fun ScheduleMatchCard(
    match: ScheduleMatchDto,
    highlightClubName: String,
    showLeagueColumn: Boolean,
    onClick: () -> Unit
) {
    // The blank check matters because every name contains the empty string; the test is a
    // case-sensitive substring match, so any team whose name contains the club name is
    // highlighted.
    val highlightHome = highlightClubName.isNotBlank() &&
        match.homeTeam?.name?.contains(highlightClubName) == true
    val highlightGuest = highlightClubName.isNotBlank() &&
        match.guestTeam?.name?.contains(highlightClubName) == true
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        elevation = 1.dp
    ) {
        ScheduleMatchCardContent(
            match = match,
            highlightHome = highlightHome,
            highlightGuest = highlightGuest,
            showLeagueColumn = showLeagueColumn
        )
    }
}

// Body of a match card: date and time, "Home : Guest" with the own club's side in bold, the
// league when asked for, and the score of completed matches.
@Composable
private fun ScheduleMatchCardContent(
    match: ScheduleMatchDto,
    highlightHome: Boolean,
    highlightGuest: Boolean,
    showLeagueColumn: Boolean,
) {
    val dto = match
    Column(Modifier.padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The date goes through TrainingStatsDerived; the time is cut to hours and minutes or
            // shows a dash.
            Text(
                TrainingStatsDerived.formatDateGerman(dto.date),
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                dto.time?.take(5) ?: "—",
                style = MaterialTheme.typography.caption,
            )
        }
        val home = dto.homeTeam?.name ?: "?"
        val guest = dto.guestTeam?.name ?: "?"
        // Only the own club's side is bold; the separator stays plain.
        val title = buildAnnotatedString {
            if (highlightHome) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(home) } else append(home)
            append(" : ")
            if (highlightGuest) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(guest) } else append(guest)
        }
        // Matches of the own club take the primary colour; others use onSurface.
        val color = when {
            highlightHome || highlightGuest -> MaterialTheme.colors.primary
            else -> MaterialTheme.colors.onSurface
        }
        Text(title, color = color)
        // The league line appears only when requested; a missing league gives an empty line.
        if (showLeagueColumn) {
            Text(
                dto.leagueDetails?.name ?: "",
                style = MaterialTheme.typography.caption,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Unfinished matches show a faded dash in place of the score.
            if (dto.isCompleted) {
                Text(
                    "${dto.homeMatchPoints}:${dto.guestMatchPoints}",
                    fontWeight = FontWeight.Bold,
                )
            } else {
                Text("—", color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f))
            }
        }
    }
}
