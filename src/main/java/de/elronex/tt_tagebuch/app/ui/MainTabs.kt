package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.UserClubPermissions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** The main tabs, in display order, with their label keys and German fallbacks. */
internal enum class MainTab(val key: String, val fallback: String) {
    Diary("navigation.diary", "Tagebuch"),
    Members("navigation.members", "Mitglieder"),
    Calendar("mobile.calendarTitle", "Kalender"),
    Schedule("navigation.schedule", "Spielpläne"),
    FriendlyMatches("mobile.friendlyMatches", "Freundschaftsspiele"),
    Tournaments("navigation.tournaments", "Turniere"),
    Teams("navigation.teamManagement", "Mannschaften"),
    Statistics("navigation.statistics", "Trainingsstatistik"),
    More("mobile.more", "Mehr"),
}

/** Screens opened from the More list; each replaces the list until its onBack. */
internal enum class MoreScreen(val key: String, val fallback: String) {
    PersonalHub("navigation.personalSettings", "Persönliche Einstellungen"),
    ClubAdmin("navigation.approvals", "Vereinsverwaltung"),
    ClubSettings("navigation.clubSettings", "Vereinseinstellungen"),
    BillingOrders("navigation.billing", "Abrechnung & Bestellungen"),
}

/**
 * Host of every area's entry for the selected club: loads what the permissions allow, joins the
 * club's socket room and reloads on its events, and shows one tab per area plus the More list.
 */
@Composable
internal fun MainTabs(dependencies: AppDependencies, clubId: Int, perms: UserClubPermissions) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val clubState by dependencies.clubManager.state.collectAsState()
    val diaryState by dependencies.diaryManager.state.collectAsState()
    val online by dependencies.networkConnectivity.isOnline.collectAsState()
    var tab by remember { mutableStateOf(MainTab.Diary) }
    var moreScreen by remember { mutableStateOf<MoreScreen?>(null) }
    var nestedOpen by remember { mutableStateOf(false) }
    val onNestedOpenChange: (Boolean) -> Unit = { nestedOpen = it }
    val openTab: (MainTab) -> Unit = { tab = it; nestedOpen = false }
    // A diary date to open in the Diary tab (e.g. from the calendar); the diary clears it once opened.
    val pendingDiaryDateId = remember { mutableStateOf<Int?>(null) }
    val openDiaryDate: (Int) -> Unit = { pendingDiaryDateId.value = it; openTab(MainTab.Diary) }
    var showFeedback by remember { mutableStateOf(false) }

    LaunchedEffect(clubId, perms) { mainTabsInitialLoad(perms, dependencies, clubId) }
    // After a restart only the selection is restored; the club list gives the title its club name.
    LaunchedEffect(clubId) { if (clubState.clubs.none { it.id == clubId }) dependencies.clubManager.loadClubs() }
    LaunchedEffect(clubId) { dependencies.socketService.connect(clubId) }
    DisposableEffect(dependencies) { SocketDisconnectEffect(dependencies) }
    LaunchedEffect(clubId, perms) {
        dependencies.socketService.events.collect { event ->
            try {
                mainTabsSocketEvent(perms, dependencies, clubId, event)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
            }
        }
    }

    val clubName = clubState.clubs.firstOrNull { it.id == clubId }?.name
    val title = moreScreen?.takeIf { tab == MainTab.More }?.let { tr(lang, it.key, it.fallback) } ?: tr(lang, tab.key, tab.fallback)
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(listOfNotNull(clubName, title).joinToString(" · ")) },
            actions = {
                TextButton(onClick = { scope.launch { mainTabsRefreshLoad(perms, dependencies, clubId) } }) {
                    Text(tr(lang, "mobile.refresh", "Aktualisieren"), color = MaterialTheme.colors.onPrimary)
                }
            },
        )
        if (!nestedOpen) {
            ScrollableTabRow(selectedTabIndex = tab.ordinal, edgePadding = 0.dp) {
                MainTab.values().forEach { t ->
                    Tab(
                        selected = t == tab,
                        onClick = { openTab(t); if (t == MainTab.More) moreScreen = null },
                        text = { Text(tr(lang, t.key, t.fallback)) },
                    )
                }
            }
        }
        if (!online || (tab == MainTab.Diary && diaryState.fromOfflineCache)) {
            Text(
                tr(lang, "mobile.offlineCacheHint", "Keine Verbindung – zuletzt geladene Daten werden angezeigt."),
                color = MaterialTheme.colors.error,
                modifier = Modifier.fillMaxWidth().padding(8.dp),
            )
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            val label = tr(lang, tab.key, tab.fallback)
            when (tab) {
                MainTab.Diary -> DiaryTabScreen(clubId, dependencies, pendingDiaryDateId, onNestedOpenChange) // AREA Diary (H2)
                MainTab.Members -> MembersTabScreen(dependencies) // AREA Members (H4)
                MainTab.Calendar -> CalendarScreen(
                    dependencies,
                    onOpenDiaryDate = openDiaryDate,
                    onOpenDiaryTab = { openTab(MainTab.Diary) },
                    onOpenSchedule = { openTab(MainTab.Schedule) },
                    onOpenFriendlyMatches = { openTab(MainTab.FriendlyMatches) },
                    onOpenTournaments = { openTab(MainTab.Tournaments) },
                    onOpenOfficialParticipations = { openTab(MainTab.Tournaments) },
                ) // AREA Calendar (H6)
                MainTab.Schedule -> ScheduleScreen(dependencies) // AREA Schedule (H5)
                MainTab.FriendlyMatches -> ScheduleScreen(dependencies, friendlyOnly = true) // AREA Friendly matches (H5)
                MainTab.Tournaments -> TournamentsScreen(dependencies) // AREA Tournaments (H7)
                MainTab.Teams -> TeamManagementScreen(dependencies) // AREA Teams (H6)
                MainTab.Statistics -> TrainingStatsScreen(dependencies) // AREA Statistics (H6)
                MainTab.More -> {
                    val onBack: () -> Unit = { moreScreen = null }
                    when (moreScreen) {
                        MoreScreen.PersonalHub -> PersonalHubEntry(dependencies, onBack) // AREA Personal hub (H8)
                        MoreScreen.ClubAdmin -> ClubAdminEntry(dependencies, onBack) // AREA Club admin (H8)
                        MoreScreen.ClubSettings -> ClubSettingsScreen(dependencies, onBack) // AREA Club settings (H4)
                        MoreScreen.BillingOrders -> BillingOrdersEntry(dependencies, onBack) // AREA Billing & orders (H8)
                        null -> MoreList(dependencies, onOpen = { moreScreen = it }, onFeedback = { showFeedback = true })
                    }
                }
            }
        }
    }
    if (showFeedback) FeedbackDialog(dependencies, screenTitle = title, onDismiss = { showFeedback = false })
}

/** Stands for an area's screen until that area hooks in. */
@Composable
private fun AreaPlaceholder(title: String, onBack: (() -> Unit)? = null) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.h6)
        if (onBack != null) TextButton(onClick = onBack) { Text(tr(LocalLanguageCode.current, "mobile.back", "Zurück")) }
    }
}

@Composable
private fun MoreList(dependencies: AppDependencies, onOpen: (MoreScreen) -> Unit, onFeedback: () -> Unit) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val sessionStatus = remember { mutableStateOf("") }
    val sessionChecking = remember { mutableStateOf(false) }
    var showDeleteAccount by remember { mutableStateOf(false) }

    @Composable
    fun Entry(text: String, onClick: () -> Unit) {
        Text(text, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp))
        Divider()
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        MoreScreen.values().forEach { entry -> Entry(tr(lang, entry.key, entry.fallback)) { onOpen(entry) } }
        Entry(tr(lang, "mobile.feedback", "Feedback senden"), onFeedback)
        Entry(tr(lang, "mobile.sessionCheck", "Sitzung prüfen")) {
            if (sessionChecking.value) return@Entry
            sessionChecking.value = true
            scope.launch {
                sessionStatusCheck(
                    dependencies,
                    tr(lang, "mobile.sessionValid", "Sitzung gültig"),
                    tr(lang, "mobile.sessionInvalid", "Sitzung ungültig"),
                    tr(lang, "mobile.sessionCheckFailed", "Sitzungsprüfung fehlgeschlagen"),
                    sessionStatus,
                    sessionChecking,
                )
            }
        }
        if (sessionStatus.value.isNotEmpty()) Text(sessionStatus.value, Modifier.padding(horizontal = 16.dp))
        Entry(tr(lang, "mobile.switchClub", "Verein wechseln")) { scope.launch { clearClubSelection(dependencies) } }
        Entry(tr(lang, "navigation.logout", "Abmelden")) { scope.launch { logoutAndClearState(dependencies) } }
        Entry(tr(lang, "mobile.deleteAccount", "Konto löschen")) { showDeleteAccount = true }
    }
    if (showDeleteAccount) DeleteAccountDialog(dependencies, onDismiss = { showDeleteAccount = false })
}

@Composable
private fun DeleteAccountDialog(dependencies: AppDependencies, onDismiss: () -> Unit) {
    val lang = LocalLanguageCode.current
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val showDialog = remember { mutableStateOf(true) }
    LaunchedEffect(showDialog.value) { if (!showDialog.value) onDismiss() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr(lang, "mobile.deleteAccount", "Konto löschen")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    label = { Text(tr(lang, "auth.password", "Passwort")) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                error.value?.let { Text(it, color = MaterialTheme.colors.error) }
            }
        },
        confirmButton = {
            TextButton(enabled = password.value.isNotEmpty(), onClick = {
                error.value = null
                scope.launch { deleteAccountAndClearState(dependencies, password.value, showDialog) { error.value = it } }
            }) { Text(tr(lang, "mobile.deleteAccountConfirm", "Endgültig löschen")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr(lang, "mobile.cancel", "Abbrechen")) } },
    )
}

@Composable
private fun FeedbackDialog(dependencies: AppDependencies, screenTitle: String, onDismiss: () -> Unit) {
    val lang = LocalLanguageCode.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clubState = dependencies.clubManager.state.collectAsState()
    val message = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        modifier = fixedWidthDialogModifier(),
        properties = fixedWidthDialogProperties,
        onDismissRequest = onDismiss,
        title = { Text(tr(lang, "mobile.feedback", "Feedback senden")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = message.value,
                    onValueChange = { message.value = it },
                    label = { Text(tr(lang, "mobile.feedbackMessage", "Nachricht")) },
                )
                error.value?.let { Text(it, color = MaterialTheme.colors.error) }
            }
        },
        confirmButton = {
            TextButton(enabled = !sending.value && message.value.isNotBlank(), onClick = {
                scope.launch {
                    sendMobileFeedback(context, onDismiss, sending, error, dependencies, screenTitle, message, clubState)
                }
            }) { Text(tr(lang, "mobile.send", "Senden")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr(lang, "mobile.cancel", "Abbrechen")) } },
    )
}
