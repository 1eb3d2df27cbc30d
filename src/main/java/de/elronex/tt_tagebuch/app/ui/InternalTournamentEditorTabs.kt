/*
 * Tabs of the internal tournament editor: configuration, participants, groups, results, placements
 * and pairings, plus plain helpers that normalise dates and set results and count sets won. Each
 * tab gets the loaded tournament data as parameters and calls onReload after a server change, so
 * the caller can pass fresh lists down. Edit fields are Compose state, often keyed on ids or
 * server values so that a reload resets them. Requests run in coroutines, and failures appear as
 * red error text at the top of the tab.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.CreateTournamentPairingBody
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TournamentClassDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentExternalParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto
import de.elronex.tt_tagebuch.shared.api.models.UpdateTournamentMetaBody
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Everything the editor loads on open (see loadTournamentEditorResult). */
data class TournamentEditorLoadResult(
    val detail: InternalTournamentDetailDto,
    val classes: List<TournamentClassDto>,
    val participants: List<TournamentParticipantRowDto>,
    val external: List<TournamentExternalParticipantRowDto>,
    val matches: List<TournamentMatchDto>,
    val groups: JsonElement,
)

/** ISO (yyyy-MM-dd, with or without time) or dd.MM.yyyy as yyyy-MM-dd; blank or unreadable as "". */
fun normalizeTournamentDate(value: String?): String {
    /**
     * Null and whitespace-only input both end here as "".
     */
    val s = value?.trim().orEmpty()
    if (s.isEmpty()) return ""
    /**
     * Only the start is anchored, so any time part after the date is cut off; the digits are
     * returned as typed, with no range check.
     */
    Regex("^(\\d{4})-(\\d{2})-(\\d{2})").find(s)?.let { return it.value }
    /**
     * This pattern is anchored at both ends and allows one- or two-digit day and month; they are
     * zero-padded below, so a one-digit day 5 becomes "05".
     */
    Regex("^(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})$").find(s)?.let { m ->
        val (d, mo, y) = m.destructured
        return "%s-%02d-%02d".format(y, mo.toInt(), d.toInt())
    }
    /**
     * Any other shape, such as yyyy/MM/dd or a two-digit year, becomes "", the same result as
     * blank input.
     */
    return ""
}

/**
 * A typed set result as "p1:p2": "11-7", "11 : 7" and "11:7" all give "11:7". Blank input, other
 * shapes, equal points or a winner below 11 or without a two-point lead give null.
 */
fun normalizeTournamentSetResult(input: String): String? {
    // Accepts one or two digits on each side of ':' or '-', with optional spaces anywhere;
    // three-digit points or a missing side return null.
    val m = Regex("^\\s*(\\d{1,2})\\s*[:\\-]\\s*(\\d{1,2})\\s*$").find(input) ?: return null
    val a = m.groupValues[1].toInt()
    val b = m.groupValues[2].toInt()
    val hi = maxOf(a, b)
    val lo = minOf(a, b)
    // Worked cases: 11:9 passes; 11:10 fails because the lead is 1; 9:7 fails because the winner
    // is below 11; 12:10 passes; 13:10 fails because past 11 the lead must be exactly 2; 11:11
    // fails because the lead is 0.
    if (hi < 11 || hi - lo < 2 || (hi > 11 && hi - lo != 2)) return null
    // The order stays as typed, so "7 - 11" becomes "7:11" and still counts as a win for player 2.
    return "$a:$b"
}

/** Sets won by each player, counted from the stored set results. */
fun tournamentMatchSetScore(match: TournamentMatchDto): Pair<Int, Int> {
    var p1 = 0
    var p2 = 0
    // Missing points count as 0, and a tied set goes to nobody. For example, results 11:7, 5:11
    // and 11:9 give 2 to 1.
    match.tournamentResults.orEmpty().forEach { r ->
        val a = r.pointsPlayer1 ?: 0
        val b = r.pointsPlayer2 ?: 0
        if (a > b) p1++ else if (b > a) p2++
    }
    return p1 to p2
}

/** Set edit with the parameter order of MatchSetEditSubmit. */
internal suspend fun submitMatchSet(
    matches: List<TournamentMatchDto>,
    setToEdit: Int,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    matchIdToEdit: Int,
    normalized: String,
) = updateMatchSetResults(api, clubId, tournamentId, matches, matchIdToEdit, setToEdit, normalized)

/** Sets the table chosen by its number. */
internal suspend fun updateMatchIndexed(api: TournamentsApi, clubId: Int, tournamentId: Int, dto: TournamentMatchDto, index: Int) =
    setMatchTableRequest(api, clubId, tournamentId, dto, index)

/** Adds the member as an internal participant (nothing without a member). */
internal suspend fun fetchMemberParticipants(api: TournamentsApi, clubId: Int, member: Member?, tournamentId: Int): List<TournamentParticipantRowDto> =
    member?.let { addInternalParticipantForMember(api, clubId, it, tournamentId) }.orEmpty()

/** The pairings tab's delete, reloaded by reloadPairings. */
internal suspend fun loadPairings(api: TournamentsApi, clubId: Int, tournamentId: Int, id: Int) =
    api.deletePairing(clubId, tournamentId, id)

/**
 * Looks up the key for the language and falls back to the given German text.
 */
private fun tr(lang: String, key: String, fallback: String): String = MobileStrings.get(lang, key, fallback)

/**
 * Resolves a participant id to a display name. Internal rows are searched before external ones, so
 * an id found in both lists names the internal participant.
 */
private fun participantName(
    id: Int?,
    participants: List<TournamentParticipantRowDto>,
    externals: List<TournamentExternalParticipantRowDto>,
    members: List<Member> = emptyList(),
): String {
    // A null id, such as a missing player in a pairing, shows as a dash.
    if (id == null) return "–"
    participants.firstOrNull { it.id == id }?.let { p ->
        val m = p.member
        // The member embedded in the row wins. The members list, matched by clubMemberId, fills in
        // only the first or last name that is missing, and only when the caller passes members.
        val fromMember = members.firstOrNull { it.id == p.clubMemberId }
        return listOfNotNull(m?.firstName ?: fromMember?.firstName, m?.lastName ?: fromMember?.lastName).joinToString(" ").ifBlank { "#$id" }
    }
    // External names are joined without the "#id" fallback used for internal rows.
    externals.firstOrNull { it.id == id }?.let { e -> return listOfNotNull(e.firstName, e.lastName).joinToString(" ") }
    return "#$id"
}

@Composable
internal fun InternalTournamentConfigTab(
    tournament: InternalTournamentDetailDto?,
    classes: List<TournamentClassDto>,
    appLang: String,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onReload: () -> Unit,
) {
    // Fields are keyed on tournament, so a new detail object after onReload replaces any unsaved
    // typing with the server values.
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf<String?>(null) }
    val name = remember(tournament) { mutableStateOf(tournament?.name.orEmpty()) }
    val date = remember(tournament) { mutableStateOf(tournament?.date.orEmpty()) }
    val winningSets = remember(tournament) { mutableStateOf(tournament?.winningSets?.toString().orEmpty()) }
    val tables = remember(tournament) { mutableStateOf(tournament?.numberOfTables?.toString().orEmpty()) }
    val doubles = remember(tournament) { mutableStateOf(tournament?.isDoublesTournament == true) }
    val newClassName = remember { mutableStateOf("") }
    val newClassDoubles = remember { mutableStateOf(false) }
    val showAdd = remember { mutableStateOf(false) }
    // Shared with the class helpers so that their failures appear in the same error line.
    val onError: (String?) -> Unit = { error.value = it }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        error.value?.let { Text(it, color = MaterialTheme.colors.error) }
        OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(tr(appLang, "tournaments.tournamentName", "Turniername")) })
        OutlinedTextField(date.value, { date.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(tr(appLang, "tournaments.date", "Datum")) })
        // Winning sets keep at most one digit and tables at most two, so toIntOrNull below returns
        // null only for an empty field. A typed 0 for winning sets is raised to 1 on save.
        OutlinedTextField(winningSets.value, { winningSets.value = it.filter(Char::isDigit).take(1) }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(tr(appLang, "tournaments.winningSets", "Gewinnsätze")) })
        OutlinedTextField(tables.value, { tables.value = it.filter(Char::isDigit).take(2) }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(tr(appLang, "tournaments.numberOfTables", "Tische")) })
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr(appLang, "tournaments.doubles", "Doppel"))
            Switch(doubles.value, { doubles.value = it })
        }
        Button(onClick = {
            // Blank fields are sent as null; winning sets are at least 1 and default to 3.
            val body = UpdateTournamentMetaBody(
                name.value.trim().ifBlank { null },
                date.value.trim().ifBlank { null },
                winningSets.value.toIntOrNull()?.coerceAtLeast(1) ?: 3,
                tables.value.toIntOrNull(),
                doubles.value,
            )
            scope.launch {
                // The old error is cleared first, so a failed save shows only the new message.
                // onReload runs only on success.
                error.value = null
                runCatching { withContext(Dispatchers.IO) { api.updateTournament(clubId, tournamentId, body) } }
                    .onSuccess { onReload() }
                    .onFailure { error.value = it.message }
            }
        }) { Text(tr(appLang, "common.save", "Speichern")) }
        Divider()
        Text(tr(appLang, "tournaments.classes", "Klassen"), fontWeight = FontWeight.SemiBold)
        // Each class row has its own name field, keyed on id and name, so a rename that comes back
        // from the server resets the field to the stored name.
        classes.forEach { c ->
            val editName = remember(c.id, c.name) { mutableStateOf(c.name.orEmpty()) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(editName.value, { editName.value = it }, Modifier.weight(1f), singleLine = true)
                TextButton(onClick = { scope.launch { reloadAfterClassUpdate(onReload, api, clubId, tournamentId, c, editName, onError) } }) {
                    Text(tr(appLang, "tournaments.renameClass", "Umbenennen"))
                }
                TextButton(onClick = { scope.launch { reloadAfterClassDelete(onReload, api, clubId, tournamentId, c, onError) } }) {
                    Text(tr(appLang, "common.delete", "Löschen"))
                }
            }
        }
        OutlinedTextField(newClassName.value, { newClassName.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(tr(appLang, "tournaments.newClass", "Neue Klasse")) })
        // Disabled while the new class name is blank, so no request is sent without a name.
        Button(enabled = newClassName.value.isNotBlank(), onClick = {
            scope.launch { addTournamentClassAndReset(api, clubId, tournamentId, newClassName, newClassDoubles, showAdd, onReload, onError) }
        }) { Text(tr(appLang, "tournaments.addClass", "Klasse hinzufügen")) }
    }
}

@Composable
internal fun InternalTournamentParticipantsTab(
    tournament: InternalTournamentDetailDto?,
    participants: List<TournamentParticipantRowDto>,
    externalParticipants: List<TournamentExternalParticipantRowDto>,
    classes: List<TournamentClassDto>,
    isDoublesTournament: Boolean,
    appLang: String,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    dependencies: AppDependencies,
    scope: CoroutineScope,
    onReload: () -> Unit,
) {
    val error = remember { mutableStateOf<String?>(null) }
    val onError: (String?) -> Unit = { error.value = it }
    // Starts empty, so the add-member menu has no entries until the club's members have loaded.
    val members = remember { mutableStateOf<List<Member>>(emptyList()) }
    val importing = remember { mutableStateOf(false) }
    val importMessage = remember { mutableStateOf<String?>(null) }
    val extFirst = remember { mutableStateOf("") }
    val extLast = remember { mutableStateOf("") }
    val extDialog = remember { mutableStateOf(false) }
    val showMembers = remember { mutableStateOf(false) }
    // Runs again only when clubId changes; if loading fails, the error line is set and the members
    // list stays as it was.
    LaunchedEffect(clubId) {
        runCatching { dependencies.membersManager.listMembersForClub(clubId) }
            .onSuccess { members.value = it }
            .onFailure { error.value = it.message }
    }
    val translate: (String, String) -> String = { k, f -> tr(appLang, k, f) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        error.value?.let { Text(it, color = MaterialTheme.colors.error) }
        importMessage.value?.let { Text(it) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box {
                Button(onClick = { showMembers.value = true }) { Text(tr(appLang, "tournaments.addMember", "Mitglied hinzufügen")) }
                DropdownMenu(expanded = showMembers.value, onDismissRequest = { showMembers.value = false }) {
                    // Members who already are participants, by clubMemberId, are left out of the
                    // menu, so the same member cannot be picked twice from here.
                    val taken = participants.mapNotNull { it.clubMemberId }.toSet()
                    members.value.filter { it.id !in taken }.forEach { m ->
                        DropdownMenuItem(onClick = {
                            showMembers.value = false
                            scope.launch { reloadMemberParticipants(tournamentId, api, clubId, m, onError, onReload) }
                        }) { Text("${m.firstName} ${m.lastName}".trim()) }
                    }
                }
            }
            // importing disables the button while the import runs, which stops a second import
            // from starting on a repeated tap.
            Button(enabled = !importing.value, onClick = {
                scope.launch {
                    importing.value = true
                    // Without a loaded tournament the date goes in as "". The current participants
                    // list is passed along with the other arguments.
                    importTrainingParticipants(importing, importMessage, tournament?.date.orEmpty(), translate, dependencies, clubId, participants, api, tournamentId, onReload, onError)
                    importing.value = false
                }
            }) { Text(tr(appLang, "tournaments.importFromTraining", "Aus Training übernehmen")) }
        }
        participants.forEach { p ->
            val classMenu = remember(p.id) { mutableStateOf(false) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(participantName(p.id, participants, externalParticipants, members.value), Modifier.weight(1f))
                Box {
                    TextButton(onClick = { classMenu.value = true }) {
                        Text(classes.firstOrNull { it.id == p.classId }?.name ?: tr(appLang, "tournaments.noClass", "Keine Klasse"))
                    }
                    DropdownMenu(expanded = classMenu.value, onDismissRequest = { classMenu.value = false }) {
                        // The first entry sends a null class id to remove the class from the
                        // participant.
                        DropdownMenuItem(onClick = {
                            classMenu.value = false
                            scope.launch { updateParticipantClassAndReload(tournamentId, api, clubId, p, null, onError, onReload) }
                        }) { Text(tr(appLang, "tournaments.noClass", "Keine Klasse")) }
                        classes.forEach { c ->
                            DropdownMenuItem(onClick = {
                                classMenu.value = false
                                scope.launch { updateParticipantClassAndReload(tournamentId, api, clubId, p, c.id, onError, onReload) }
                            }) { Text(c.name.orEmpty()) }
                        }
                    }
                }
                TextButton(onClick = { scope.launch { removeInternalParticipantAndReload(tournamentId, api, clubId, p, onError, onReload) } }) {
                    Text(tr(appLang, "tournaments.remove", "Entfernen"))
                }
            }
        }
        Divider()
        Text(tr(appLang, "tournaments.externalParticipants", "Externe Teilnehmer"), fontWeight = FontWeight.SemiBold)
        externalParticipants.forEach { e ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(listOfNotNull(e.firstName, e.lastName).joinToString(" "), Modifier.weight(1f))
                TextButton(onClick = { scope.launch { deleteExternalParticipantAndReload(api, clubId, tournamentId, e, onReload, onError) } }) {
                    Text(tr(appLang, "common.delete", "Löschen"))
                }
            }
        }
        OutlinedTextField(extFirst.value, { extFirst.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(tr(appLang, "members.firstName", "Vorname")) })
        OutlinedTextField(extLast.value, { extLast.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text(tr(appLang, "members.lastName", "Nachname")) })
        // Both first and last name are required before an external participant can be added.
        Button(enabled = extFirst.value.isNotBlank() && extLast.value.isNotBlank(), onClick = {
            scope.launch { submitExternalParticipantAndReset(api, clubId, tournamentId, extFirst, extLast, onError, extDialog, onReload) }
        }) { Text(tr(appLang, "tournaments.addExternal", "Extern hinzufügen")) }
    }
}

@Composable
internal fun InternalTournamentGroupsTab(
    tournament: InternalTournamentDetailDto?,
    groupsJson: JsonElement?,
    appLang: String,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onReload: () -> Unit,
) {
    // scope and error are created before the early return below, so they exist even while the
    // tournament has not loaded.
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf<String?>(null) }
    // Nothing is drawn until the tournament detail exists, because the flow tab needs a non-null
    // detail.
    val detail = tournament ?: return
    Column(Modifier.fillMaxSize()) {
        error.value?.let { Text(it, color = MaterialTheme.colors.error) }
        TournamentEditorFlowTab(clubId, tournamentId, detail, groupsJson, { k, f -> tr(appLang, k, f) }, api, scope, onReload, { error.value = it })
    }
}

@Composable
internal fun InternalTournamentResultsTab(
    matches: List<TournamentMatchDto>,
    participants: List<TournamentParticipantRowDto>,
    externalParticipants: List<TournamentExternalParticipantRowDto>,
    dependencies: AppDependencies,
    clubId: Int,
    tournamentId: Int,
    appLang: String,
    api: TournamentsApi,
    scope: CoroutineScope,
    onReload: () -> Unit,
) {
    val error = remember { mutableStateOf<String?>(null) }
    val onError: (String?) -> Unit = { error.value = it }
    // Holds (match id, set number) of the one set being edited; only one set across all matches
    // can be edited at a time.
    val editingSet = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val editInput = remember { mutableStateOf("") }
    // Uses the same (match id, set number) shape; the confirm dialog shows while this is non-null,
    // and the dismiss button clears it.
    val confirmDelete = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    confirmDelete.value?.let { (matchId, set) ->
        AlertDialog(
            onDismissRequest = { confirmDelete.value = null },
            title = { Text(tr(appLang, "tournaments.deleteSet", "Satz löschen?")) },
            text = { Text("${tr(appLang, "tournaments.set", "Satz")} $set") },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { DeleteMatchResultReloadCoroutine(onReload, api, clubId, tournamentId, matchId, set, onError, confirmDelete).run() }
                }) { Text(tr(appLang, "common.delete", "Löschen")) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = null }) { Text(tr(appLang, "common.cancel", "Abbrechen")) } },
        )
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        error.value?.let { Text(it, color = MaterialTheme.colors.error) }
        if (matches.isEmpty()) Text(tr(appLang, "tournaments.noMatches", "Keine Spiele vorhanden."))
        matches.forEach { m ->
            val resultInput = remember(m.id) { mutableStateOf("") }
            // Keyed on the stored table number too, so a reload with a new table replaces what was
            // typed.
            val tableInput = remember(m.id, m.tableNumber) { mutableStateOf(m.tableNumber?.toString().orEmpty()) }
            val savingTable = remember(m.id) { mutableStateOf(false) }
            // The score in the heading comes from the stored set results, not from any field of
            // the match itself.
            val (s1, s2) = tournamentMatchSetScore(m)
            // A null flag counts as not finished, so the match stays editable.
            val finished = m.isFinished == true
            Text(
                "${participantName(m.player1Id, participants, externalParticipants)} – ${participantName(m.player2Id, participants, externalParticipants)}  $s1:$s2",
                fontWeight = FontWeight.SemiBold,
            )
            Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                // Sets are shown sorted by set number. When the match is finished, tapping does
                // nothing and no delete buttons are shown.
                m.tournamentResults.orEmpty().sortedBy { it.set }.forEach { r ->
                    Text(
                        "${r.pointsPlayer1 ?: 0}:${r.pointsPlayer2 ?: 0}",
                        Modifier.clickable(enabled = !finished) { editingSet.value = m.id to r.set; editInput.value = "${r.pointsPlayer1 ?: 0}:${r.pointsPlayer2 ?: 0}" },
                    )
                    if (!finished) {
                        TextButton(onClick = { confirmDelete.value = m.id to r.set }) { Text("✕") }
                    }
                }
            }
            if (editingSet.value?.first == m.id) {
                // The fallback of 1 covers the case where editingSet changes between the check
                // above and this read.
                val setToEdit = editingSet.value?.second ?: 1
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(editInput.value, { editInput.value = it }, Modifier.weight(1f), singleLine = true, label = { Text("${tr(appLang, "tournaments.set", "Satz")} $setToEdit") })
                    // The input is checked on the main thread first; invalid text only sets the
                    // error message and sends nothing.
                    TextButton(onClick = {
                        val normalized = normalizeTournamentSetResult(editInput.value)
                        if (normalized == null) {
                            error.value = tr(appLang, "tournaments.invalidSetResult", "Ungültiges Satzergebnis")
                        } else {
                            error.value = null
                            scope.launch { MatchSetEditSubmit(onReload, matches, setToEdit, api, clubId, tournamentId, m.id, normalized, onError, editingSet, editInput)() }
                        }
                    }) { Text(tr(appLang, "common.save", "Speichern")) }
                }
            }
            if (!finished) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(resultInput.value, { resultInput.value = it }, Modifier.weight(1f), singleLine = true, label = { Text(tr(appLang, "tournaments.nextSet", "Nächster Satz (11:7)")) })
                    TextButton(onClick = {
                        val normalized = normalizeTournamentSetResult(resultInput.value)
                        if (normalized == null) {
                            error.value = tr(appLang, "tournaments.invalidSetResult", "Ungültiges Satzergebnis")
                        } else {
                            error.value = null
                            // The next set number is one more than the highest stored set, not the
                            // count. Sets 1 and 2 give 3, sets 1 and 3 give 4, and no sets give 1.
                            val nextSet = (m.tournamentResults.orEmpty().maxOfOrNull { it.set } ?: 0) + 1
                            scope.launch { submitMatchResult(api, clubId, tournamentId, m, nextSet, normalized, onError, resultInput, onReload) }
                        }
                    }) { Text(tr(appLang, "tournaments.addSet", "Satz eintragen")) }
                }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                if (finished) {
                    TextButton(onClick = { scope.launch { reopenMatchAndReload(api, clubId, tournamentId, m, onReload, onError) } }) { Text(tr(appLang, "tournaments.reopen", "Wieder öffnen")) }
                } else {
                    TextButton(onClick = { scope.launch { finishMatchAndReload(api, clubId, tournamentId, m, onError, onReload) } }) { Text(tr(appLang, "tournaments.finish", "Abschließen")) }
                }
                // A null isActive counts as inactive, so the "Live an" button is shown.
                if (m.isActive == true) {
                    TextButton(onClick = { scope.launch { deactivateMatchAndReload(api, clubId, tournamentId, m, onReload, onError) } }) { Text(tr(appLang, "tournaments.liveOff", "Live aus")) }
                } else {
                    TextButton(onClick = { scope.launch { activateMatchAndReload(api, clubId, tournamentId, m, onReload, onError) } }) { Text(tr(appLang, "tournaments.liveOn", "Live an")) }
                }
                // At most two digits are kept; an empty field is sent as a null table.
                OutlinedTextField(tableInput.value, { tableInput.value = it.filter(Char::isDigit).take(2) }, singleLine = true, label = { Text(tr(appLang, "tournaments.table", "Tisch")) })
                // savingTable is set before the launch, so a second tap is ignored while the save
                // runs. The flag is passed to MatchTableSave with the other arguments.
                TextButton(enabled = !savingTable.value, onClick = {
                    savingTable.value = true
                    scope.launch { MatchTableSave(onReload, api, clubId, tournamentId, m, tableInput.value.toIntOrNull(), onError, savingTable)() }
                }) { Text(tr(appLang, "tournaments.saveTable", "Tisch speichern")) }
            }
            Divider()
        }
    }
}

@Composable
internal fun InternalTournamentPlacementsTab(
    results: JsonElement?,
    appLang: String,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onReload: () -> Unit,
) {
    // Only a translator bound to appLang is passed on; the tab's other parameters are not handed
    // to TournamentEditorPlacementsTab.
    TournamentEditorPlacementsTab { k, f -> tr(appLang, k, f) }
}

@Composable
internal fun InternalTournamentPairingsTab(
    matches: List<TournamentMatchDto>,
    participants: List<TournamentParticipantRowDto>,
    externalParticipants: List<TournamentExternalParticipantRowDto>,
    classes: List<TournamentClassDto>,
    appLang: String,
    error: String?,
    message: String?,
    busy: Boolean,
    api: TournamentsApi,
    clubId: Int,
    tournamentId: Int,
    onBusyChange: (Boolean) -> Unit,
    onErrorChange: (String?) -> Unit,
    onMessageChange: (String?) -> Unit,
    onReload: () -> Unit,
) {
    // Busy state, error and message belong to the caller and are changed only through the
    // callbacks.
    val scope = rememberCoroutineScope()
    // Without classes the pairings are kept under class 0.
    val classIds = classes.map { it.id }.ifEmpty { listOf(0) }
    // Maps each class id to the raw JSON returned by listPairings for that class.
    val pairings = remember { mutableStateOf<Map<Int, JsonElement>>(emptyMap()) }
    val first: MutableState<Int?> = remember { mutableStateOf(null) }
    val second: MutableState<Int?> = remember { mutableStateOf(null) }
    // Raising this counter starts the LaunchedEffect again and reloads the pairings after a create
    // or delete.
    val reloadKey = remember { mutableStateOf(0) }
    // Keyed on the contents of the class id list as well, so adding or removing a class reloads
    // the pairings.
    LaunchedEffect(classIds, reloadKey.value) {
        onBusyChange(true)
        // All classes are fetched one after another in a single IO block; if one request fails,
        // none of the results are kept and the old map stays.
        runCatching { withContext(Dispatchers.IO) { classIds.associateWith { api.listPairings(clubId, tournamentId, it) } } }
            .onSuccess { pairings.value = it }
            .onFailure { onErrorChange(it.message) }
        onBusyChange(false)
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        error?.let { Text(it, color = MaterialTheme.colors.error) }
        classIds.forEach { classId ->
            classes.firstOrNull { it.id == classId }?.let { Text(it.name.orEmpty(), fontWeight = FontWeight.SemiBold) }
            // A class with no entry, or with JSON that is not an array, shows the "Keine
            // Paarungen" text.
            val list = pairings.value[classId] as? JsonArray
            if (list.isNullOrEmpty()) Text(tr(appLang, "tournaments.noPairings", "Keine Paarungen"))
            list?.forEach { el ->
                val o = el as? JsonObject ?: return@forEach
                val id = o["id"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: return@forEach
                val p1 = o["player1Id"]?.jsonPrimitive?.contentOrNull?.toIntOrNull()
                val p2 = o["player2Id"]?.jsonPrimitive?.contentOrNull?.toIntOrNull()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "${participantName(p1, participants, externalParticipants)} / ${participantName(p2, participants, externalParticipants)}",
                        Modifier.weight(1f),
                    )
                    // Disabled while the caller reports busy. The callback passed to
                    // reloadPairings raises reloadKey, which refetches this tab's pairings, and
                    // calls onReload.
                    TextButton(enabled = !busy, onClick = {
                        scope.launch { reloadPairings(api, clubId, tournamentId, id, { reloadKey.value++; onReload() }, onErrorChange) }
                    }) { Text(tr(appLang, "common.delete", "Löschen")) }
                }
            }
        }
        Divider()
        Text(tr(appLang, "tournaments.newPairing", "Neue Paarung"), fontWeight = FontWeight.SemiBold)
        // Draws two rows of internal participants, one for the first player and one for the
        // second. A tap fills that slot, and the chosen participant shows in bold.
        listOf(first, second).forEach { slot ->
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                participants.forEach { p ->
                    TextButton(onClick = { slot.value = p.id }) {
                        Text(participantName(p.id, participants, externalParticipants), fontWeight = if (slot.value == p.id) FontWeight.Bold else FontWeight.Normal)
                    }
                }
            }
        }
        // Enabled only when two different participants are chosen. The pairing goes to the first
        // player's class when that class is listed, and otherwise to the first class id, which is
        // 0 when there are no classes.
        Button(enabled = !busy && first.value != null && second.value != null && first.value != second.value, onClick = {
            val a = first.value ?: return@Button
            val b = second.value ?: return@Button
            val pairingClassId = participants.firstOrNull { it.id == a }?.classId?.takeIf { it in classIds } ?: classIds.first()
            scope.launch {
                onErrorChange(null)
                runCatching {
                    withContext(Dispatchers.IO) { api.createPairing(clubId, tournamentId, pairingClassId, CreateTournamentPairingBody(a, b)) }
                }.onSuccess {
                    // On success the slots and the message are cleared and reloadKey is raised.
                    // Unlike delete, onReload is not called here.
                    first.value = null
                    second.value = null
                    onMessageChange(null)
                    reloadKey.value++
                }.onFailure { onErrorChange(it.message) }
            }
        }) { Text(tr(appLang, "tournaments.addPairing", "Paarung hinzufügen")) }
    }
}
