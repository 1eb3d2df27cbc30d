/*
 * Builds the whole official-tournaments workspace as one composable that keeps its state in
 * remembered holders and passes those holders to top-level helpers that read or change them. Two
 * effects start the loading: the one keyed on clubId loads the read manager and the member list,
 * and the one keyed on the selected tournament clears the parsed envelope and the participation
 * map before it reloads them. The participation map is the shared source for the rows of every
 * tournament tab, and it is rebuilt from the server envelope after reloads. Editing controls
 * appear only when canOfficialWrite is true, and every action runs in the composition's coroutine
 * scope.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.OfficialParsedTournamentEnvelopeDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Workspace of the official (tender PDF) tournaments: import, list, selection, member participation,
 * auto-registration, placements and the club's participation history. Writing needs [canOfficialWrite].
 */
@Composable
fun OfficialTournamentsWorkspaceScreen(
    clubId: Int,
    canOfficialWrite: Boolean,
    dependencies: AppDependencies,
    tr: (String, String) -> String,
    onCreate: () -> Unit,
) {
    // Jobs launched in this scope are cancelled when the screen leaves composition, so pending
    // uploads or updates stop with it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Each emission of the read manager's state recomposes the screen, and it supplies the
    // tournament list, the load error, isLoading and the history buckets used below.
    val readState by dependencies.officialTournamentsReadManager.state.collectAsState()
    // Null means no tournament is selected, and the Overview tab then shows a placeholder.
    // Changing this value restarts the effect keyed on it further down.
    val selectedTournamentId = remember { mutableStateOf<Int?>(null) }
    val parsed = remember { mutableStateOf<OfficialParsedTournamentEnvelopeDto?>(null) }
    // This is a snapshot map, so the helpers that write into it directly also trigger
    // recomposition of the rows that read it.
    val participationMap: SnapshotStateMap<String, ParticipationState> = remember { mutableStateMapOf() }
    val activeTab = remember { mutableStateOf(WorkspaceTab.Overview) }
    val tournamentSearch = remember { mutableStateOf("") }
    val showOlderTournaments = remember { mutableStateOf(false) }
    // Holds the picked file's content until upload, and the upload button is shown only while this
    // is non-null.
    val pickedPdfBytes = remember { mutableStateOf<ByteArray?>(null) }
    val pickedPdfName = remember { mutableStateOf("") }
    val pdfUploading = remember { mutableStateOf(false) }
    val busyAuto = remember { mutableStateOf(false) }
    val placementDraft = remember { mutableStateOf("") }
    // Key of the single results row whose placement editor is open; null closes every editor, and
    // placementDraft holds that row's text.
    val placementRowKey = remember { mutableStateOf<String?>(null) }
    val infoTitle = remember { mutableStateOf("") }
    val infoMessage = remember { mutableStateOf("") }
    val showInfoDialog = remember { mutableStateOf(false) }
    // String keys that match the filter buttons of the Participants tab: "all", "open",
    // "registered" and "participated".
    val participantsFilter = remember { mutableStateOf("all") }
    val historyRange = remember { mutableStateOf(OfficialParticipationRange.M12) }
    // Id of the single tournament whose rename field is open, and null means none is open.
    val renameId = remember { mutableStateOf<Int?>(null) }
    val renameText = remember { mutableStateOf("") }
    val members = remember { mutableStateOf<List<Member>>(emptyList()) }
    // Wraps the three dialog states in a callback for helpers that take a callback instead of the
    // raw holders.
    val onShowInfo = showInfoCallback(infoTitle, infoMessage, showInfoDialog)

    // Searches the loaded member list and trims the joined name, so a first name "A" with an empty
    // last name gives "A". An id missing from the list, for example after a failed member load,
    // gives "#42" for id 42.
    fun memberNameById(id: Int): String =
        members.value.firstOrNull { it.id == id }?.let { "${it.firstName} ${it.lastName}".trim() } ?: "#$id"

    // Reloads the selected tournament and rebuilds the participation map from the server's rows.
    fun reloadSelected() {
        scope.launch {
            // The map is cleared before it is refilled so that entries the server no longer
            // returns disappear. A null envelope, which happens when no tournament is selected,
            // leaves the map empty.
            runCatching { reloadParsed(selectedTournamentId, dependencies, clubId, parsed) }
                .onSuccess { env ->
                    participationMap.clear()
                    if (env != null) participationMap.putAll(buildParticipationMapFromApi(env.participation))
                }
                .onFailure { showInfo(infoTitle, infoMessage, showInfoDialog, tr("common.error", "Fehler"), it.message.orEmpty()) }
        }
    }

    // Runs again whenever clubId changes. The tournament data loads first, then the members, one
    // after the other in this coroutine.
    LaunchedEffect(clubId) {
        dependencies.officialTournamentsReadManager.load(clubId)
        // After a failed member load the list becomes empty, so names fall back to "#id" and the
        // Competitions tab shows nobody.
        members.value = runCatching { dependencies.membersManager.listMembersForClub(clubId) }
            .onFailure {
                // Cancellation is rethrown so that leaving the screen or switching club ends the
                // effect quietly and shows no error dialog.
                if (it is CancellationException) throw it
                showInfo(infoTitle, infoMessage, showInfoDialog, tr("common.error", "Fehler"), it.message.orEmpty())
            }
            .getOrDefault(emptyList())
    }
    // Clearing first means data from the previous tournament is never shown under the new
    // selection while the reload runs. A null selection leaves everything empty.
    LaunchedEffect(selectedTournamentId.value) {
        parsed.value = null
        participationMap.clear()
        if (selectedTournamentId.value != null) reloadSelected()
    }

    // A null uri means the picker was closed without a choice, and nothing changes then.
    val pdfLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                // Receives the holders for bytes, name and the info dialog, so the picked file and
                // any read error reach the screen through them.
                loadPickedPdf(context, uri, pickedPdfBytes, pickedPdfName, tr, infoTitle, infoMessage, showInfoDialog)
            }
        }
    }

    // A single dialog serves every info and error message, and both dismissing it and pressing OK
    // only clear the visibility flag.
    if (showInfoDialog.value) {
        AlertDialog(
            onDismissRequest = { showInfoDialog.value = false },
            title = { Text(infoTitle.value) },
            text = { Text(infoMessage.value) },
            confirmButton = {
                TextButton(onClick = { showInfoDialog.value = false }) { Text(tr("common.ok", "OK")) }
            },
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        TextButton(onClick = onCreate) { Text(tr("mobile.back", "Zurück")) }
        Text(tr("officialTournaments.title", "Amtliche Turniere"), style = MaterialTheme.typography.h6)

        if (canOfficialWrite) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The picker is limited to the PDF MIME type and stays disabled while an upload is
                // in progress.
                Button(onClick = { pdfLauncher.launch("application/pdf") }, enabled = !pdfUploading.value) {
                    Text(tr("officialTournaments.pickPdf", "PDF auswählen"))
                }
                // Read into a local so the launched import uses the bytes that were shown when the
                // button was pressed.
                val bytes = pickedPdfBytes.value
                if (bytes != null) {
                    Button(
                        enabled = !pdfUploading.value,
                        onClick = {
                            scope.launch {
                                // The import gets the holders for the upload flag, the file name
                                // and bytes, the selection, the active tab and the dialog, so it
                                // can change any of them.
                                importTournamentPdf(
                                    pdfUploading, dependencies, clubId, tr, bytes, pickedPdfName, pickedPdfBytes,
                                    selectedTournamentId, activeTab, infoTitle, infoMessage, showInfoDialog,
                                )
                            }
                        },
                    ) { Text(if (pdfUploading.value) "…" else tr("officialTournaments.upload", "Hochladen")) }
                }
            }
            if (pickedPdfName.value.isNotBlank()) Text(pickedPdfName.value, style = MaterialTheme.typography.caption)
        }

        // The read manager's error message is shown above the search field and the list.
        readState.error?.let { Text(it, color = MaterialTheme.colors.error) }
        OutlinedTextField(
            value = tournamentSearch.value,
            onValueChange = { tournamentSearch.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text(tr("officialTournaments.search", "Turnier suchen (Titel oder Datum)")) },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = showOlderTournaments.value, onCheckedChange = { showOlderTournaments.value = it })
            Text(tr("officialTournaments.showOlder", "Ältere anzeigen"))
        }
        // Recomputed on every recomposition from the search text, the older-tournaments toggle and
        // the current selection.
        val list = filterTournamentList(readState.tournaments, tournamentSearch.value, showOlderTournaments.value, selectedTournamentId.value)
        if (list.isEmpty()) {
            Text(tr("officialTournaments.noEvents", "Keine Turniere gefunden."))
        }
        list.forEach { t ->
            val status = tournamentListStatus(selectedTournamentId.value, t)
            Column(
                Modifier
                    .fillMaxWidth()
                    .clickable { selectedTournamentId.value = t.id; activeTab.value = WorkspaceTab.Overview },
            ) {
                // A null or blank title shows the translated fallback text.
                Text(t.title?.takeIf { it.isNotBlank() } ?: tr("tournaments.workspaceTournamentFallback", "(ohne Titel)"), fontWeight = FontWeight.SemiBold)
                // Empty parts are dropped before joining, so an empty date with status "X" shows
                // "X" and not " · X".
                Text(listOf(t.eventDate.orEmpty(), status.label).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.caption)
            }
            if (canOfficialWrite) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Opening the rename field fills it with the current title, and opening it on
                    // another row closes this one because renameId holds only one id.
                    TextButton(onClick = { renameId.value = t.id; renameText.value = t.title.orEmpty() }) {
                        Text(tr("officialTournaments.rename", "Umbenennen"))
                    }
                    TextButton(onClick = {
                        scope.launch {
                            // The delete helper also receives the selection holder alongside the
                            // club and the dialog states.
                            deleteTournamentAndReload(t.id, dependencies, clubId, tr, selectedTournamentId, infoTitle, infoMessage, showInfoDialog)
                        }
                    }) { Text(tr("common.delete", "Löschen")) }
                }
                if (renameId.value == t.id) {
                    OutlinedTextField(
                        value = renameText.value,
                        onValueChange = { renameText.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        label = { Text(tr("officialTournaments.newTitle", "Neuer Titel")) },
                    )
                    // The trimmed title is captured and the editor is closed before the save
                    // starts, so later edits to renameText do not affect this save.
                    Button(onClick = {
                        val newTitle = renameText.value.trim()
                        renameId.value = null
                        scope.launch {
                            // The reload lambda refreshes only parsed for the current selection,
                            // and it leaves participationMap as it is.
                            saveTournamentTitle(
                                newTitle, t, dependencies, clubId, selectedTournamentId.value,
                                { reloadParsed(selectedTournamentId, dependencies, clubId, parsed) }, onShowInfo, tr,
                            )
                        }
                    }) { Text(tr("common.save", "Speichern")) }
                }
            }
            Divider()
        }

        val env = parsed.value
        val pd = env?.parsedData
        // The deadline line and the workflow notices need both a selection and a loaded envelope.
        if (selectedTournamentId.value != null && env != null) {
            Text(registrationDeadlineInfo(pd).label, style = MaterialTheme.typography.caption)
            workflowNotices(participationMap).forEach { Text(it.text, style = MaterialTheme.typography.caption) }
        }
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            // Tabs appear in the enum's declaration order.
            WorkspaceTab.entries.forEach { tab ->
                TextButton(onClick = { activeTab.value = tab }) {
                    // The when covers every enum constant, so a new tab needs a label here before
                    // this compiles.
                    val label = when (tab) {
                        WorkspaceTab.Overview -> tr("officialTournaments.tabOverview", "Übersicht")
                        WorkspaceTab.Competitions -> tr("officialTournaments.tabCompetitions", "Wettbewerbe")
                        WorkspaceTab.Participants -> tr("officialTournaments.tabParticipants", "Teilnehmer")
                        WorkspaceTab.Results -> tr("officialTournaments.tabResults", "Ergebnisse")
                        WorkspaceTab.History -> tr("officialTournaments.tabHistory", "Historie")
                    }
                    Text(label, fontWeight = if (activeTab.value == tab) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }

        // The selected id is read once here and used by every tab branch below.
        val tid = selectedTournamentId.value
        when (activeTab.value) {
            WorkspaceTab.Overview -> {
                // Shows the placeholder until a selection, its envelope and the envelope's parsed
                // data are all present.
                if (env == null || pd == null || tid == null) {
                    Text(tr("officialTournaments.selectTournament", "Turnier auswählen."))
                } else {
                    pd.competitions.forEach { c ->
                        val counts = competitionStatusSummary(c, env, members.value, participationMap)
                        Text(
                            "${c.ageClassCompetition ?: c.altersklasseWettbewerb ?: "#${c.id}"}: " +
                                "${counts.wants} / ${counts.registered} / ${counts.played}",
                        )
                    }
                    if (canOfficialWrite) {
                        Button(
                            enabled = !busyAuto.value && canAutoRegister(tid, participationMap, pd),
                            onClick = {
                                scope.launch {
                                    autoRegisterTournament(
                                        tid, pd, participationMap, busyAuto, dependencies, clubId, tr,
                                        selectedTournamentId, parsed, infoTitle, infoMessage, showInfoDialog,
                                    )
                                    // The map is rebuilt from whatever parsed holds once the
                                    // helper returns. If parsed is null, the existing map is kept.
                                    parsed.value?.let {
                                        participationMap.clear()
                                        participationMap.putAll(buildParticipationMapFromApi(it.participation))
                                    }
                                }
                            },
                        ) { Text(tr("officialTournaments.autoRegister", "Automatisch anmelden")) }
                    }
                }
            }
            WorkspaceTab.Competitions -> {
                if (env != null && pd != null && tid != null) {
                    // Only active members are listed, and members for whom no competitions are
                    // returned are skipped.
                    members.value.filter { it.active }.forEach { m ->
                        val comps = competitionsForMember(env, m)
                        if (comps.isEmpty()) return@forEach
                        Text("${m.firstName} ${m.lastName}".trim(), fontWeight = FontWeight.SemiBold)
                        Text(comps.joinToString(", ") { it.label }, style = MaterialTheme.typography.caption)
                        if (canOfficialWrite) {
                            TextButton(onClick = {
                                scope.launch {
                                    // A group with empty rows is passed for the member, together
                                    // with a callback that runs reloadSelected.
                                    upsertParticipations(
                                        env, members.value, ParticipantGroup("${m.firstName} ${m.lastName}".trim(), m.id, emptyList()),
                                        participationMap, { reloadSelected() }, dependencies, clubId, tid, onShowInfo, tr,
                                    )
                                }
                            }) { Text(tr("officialTournaments.wantsAll", "Möchte teilnehmen")) }
                        }
                    }
                    // A competition is listed only when it has at least one member row.
                    pd.competitions.forEach { c ->
                        val rows = activeCompetitionMemberRows(c, env, members.value, participationMap, ::memberNameById)
                        if (rows.isNotEmpty()) {
                            Text(c.ageClassCompetition ?: c.altersklasseWettbewerb ?: "#${c.id}", fontWeight = FontWeight.SemiBold)
                            rows.forEach { r -> Text("${r.memberName}: ${r.statusLabel}") }
                        }
                    }
                }
            }
            WorkspaceTab.Participants -> {
                if (env != null && tid != null) {
                    Row(Modifier.horizontalScroll(rememberScrollState())) {
                        listOf(
                            "all" to tr("officialTournaments.filterAll", "Alle"),
                            "open" to tr("officialTournaments.filterOpen", "Offen"),
                            "registered" to tr("officialTournaments.filterRegistered", "Angemeldet"),
                            "participated" to tr("officialTournaments.filterParticipated", "Teilgenommen"),
                        ).forEach { (key, label) ->
                            TextButton(onClick = { participantsFilter.value = key }) {
                                Text(label, fontWeight = if (participantsFilter.value == key) FontWeight.Bold else FontWeight.Normal)
                            }
                        }
                    }
                    // The rows depend on the chosen filter key, so the batch buttons below act
                    // only on the filtered rows.
                    val rows = participantsRows(env, participationMap, participantsFilter.value, ::memberNameById)
                    // The batch actions are hidden when there is nothing to act on.
                    if (canOfficialWrite && rows.isNotEmpty()) {
                        Row(Modifier.horizontalScroll(rememberScrollState())) {
                            listOf(
                                "register" to tr("officialTournaments.registerAll", "Alle anmelden"),
                                "participate" to tr("officialTournaments.participateAll", "Alle teilgenommen"),
                                "reset" to tr("officialTournaments.resetAll", "Alle zurücksetzen"),
                            ).forEach { (act, label) ->
                                TextButton(onClick = {
                                    scope.launch {
                                        // The batch helper receives the action key ("register",
                                        // "participate" or "reset") along with the current rows.
                                        runParticipantBatchUpdate(rows, tr, selectedTournamentId, participationMap, dependencies, clubId, act, infoTitle, infoMessage, showInfoDialog)
                                    }
                                }) { Text(label) }
                            }
                        }
                    }
                    participantsGroups(rows).forEach { g ->
                        Text(g.memberName, fontWeight = FontWeight.SemiBold)
                        g.rows.forEach { r ->
                            val st = when {
                                r.participated -> tr("officialTournaments.statusPlayed", "Hat gespielt")
                                r.registered -> tr("officialTournaments.statusRegistered", "Angemeldet")
                                r.wants -> tr("officialTournaments.statusWants", "Möchte teilnehmen")
                                else -> "–"
                            }
                            Text("${r.competitionName}: $st")
                            if (canOfficialWrite) {
                                Row(Modifier.horizontalScroll(rememberScrollState())) {
                                    listOf(
                                        "register" to tr("officialTournaments.register", "Anmelden"),
                                        "participate" to tr("officialTournaments.participate", "Teilgenommen"),
                                        "reset" to tr("officialTournaments.reset", "Zurücksetzen"),
                                    ).forEach { (act, label) ->
                                        TextButton(onClick = {
                                            scope.launch {
                                                // Updates a single entry, identified by its
                                                // participation key, with the chosen action.
                                                updateSmallStatusRow(r.key, participationMap, dependencies, clubId, tid, act, onShowInfo, tr)
                                            }
                                        }) { Text(label) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            WorkspaceTab.Results -> {
                if (env != null && tid != null) {
                    val rows = resultsRows(env, participationMap, ::memberNameById)
                    // The empty message and the group loop both run, and an empty row list simply
                    // produces no groups.
                    if (rows.isEmpty()) Text(tr("officialTournaments.noResults", "Keine Ergebnisse."))
                    resultsGroups(rows).forEach { g ->
                        Text(g.memberName, fontWeight = FontWeight.SemiBold)
                        g.rows.forEach { r ->
                            Text("${r.competitionName}: ${r.placement?.let { "Pl. $it" } ?: "–"}")
                            if (canOfficialWrite) {
                                // Only the row whose key matches placementRowKey shows the editor.
                                if (placementRowKey.value == r.key) {
                                    OutlinedTextField(
                                        value = placementDraft.value,
                                        onValueChange = { placementDraft.value = it },
                                        singleLine = true,
                                        label = { Text(tr("officialTournaments.placement", "Platzierung")) },
                                    )
                                    // The editor closes before the save starts. The row's current
                                    // flags are passed with the draft holder, so the helper
                                    // receives the row's full state.
                                    Button(onClick = {
                                        placementRowKey.value = null
                                        scope.launch {
                                            savePlacementAction(
                                                r.key, participationMap, dependencies, clubId, tid,
                                                r.wants, r.registered, r.participated, placementDraft, onShowInfo, tr,
                                            )
                                        }
                                    }) { Text(tr("common.save", "Speichern")) }
                                } else {
                                    // Opening the editor fills it with the existing placement, or
                                    // with empty text when there is none.
                                    TextButton(onClick = {
                                        placementRowKey.value = r.key
                                        placementDraft.value = r.placement.orEmpty()
                                    }) { Text(tr("officialTournaments.editPlacement", "Platzierung eintragen")) }
                                }
                            }
                        }
                    }
                }
            }
            WorkspaceTab.History -> {
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    listOf(
                        OfficialParticipationRange.M3 to tr("officialTournaments.range3m", "3 Monate"),
                        OfficialParticipationRange.M6 to tr("officialTournaments.range6m", "6 Monate"),
                        OfficialParticipationRange.M12 to tr("officialTournaments.range12m", "12 Monate"),
                        OfficialParticipationRange.Y2 to tr("officialTournaments.range2y", "2 Jahre"),
                        OfficialParticipationRange.PREV to tr("officialTournaments.rangePrev", "Vorsaison"),
                        OfficialParticipationRange.ALL to tr("officialTournaments.rangeAll", "Alle"),
                    ).forEach { (range, label) ->
                        TextButton(onClick = { historyRange.value = range }) {
                            Text(label, fontWeight = if (historyRange.value == range) FontWeight.Bold else FontWeight.Normal)
                        }
                    }
                }
                // History comes from the read manager's buckets and does not depend on the
                // selected tournament, so this tab shows even without a selection.
                val rows = computeClubHistoryRows(readState.participationBuckets, historyRange.value)
                // The summary receives the loading flag, so it can tell a running load apart from
                // an empty result.
                Text(historySummaryText(readState.isLoading, rows, historyRange.value))
                rows.forEach { r ->
                    Text(
                        listOfNotNull(r.memberName, r.tournamentTitle, r.competitionName, r.dateStr, r.placement?.let { "Pl. $it" })
                            .joinToString(" · "),
                    )
                }
            }
        }
    }
}
