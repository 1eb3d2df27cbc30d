/*
 * Renders a scrollable editor tab for a club's internal tournament. It has a form for tournament
 * mode (groups or knockout), group count and advancing players, a set of buttons that call
 * TournamentsApi group and knockout actions, and a read-only table built from the groups JSON.
 * Every action runs on the given scope and first clears the error with onError(null). On failure
 * it passes the exception message to onError; on success it calls onReload, so the caller can
 * refresh detail and groupsJson, which this composable only reads. Some buttons hand the same
 * scope, api, ids and callbacks to the package helpers onFillGroupsClick,
 * onCreateGroupMatchesClick, onResetMatchesClick and reloadDistributedTables.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.SetTournamentModusBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentClubTournamentBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentCreateGroupsBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentDeleteKnockoutBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentStartKnockoutBody
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentDetailDto
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Group-phase settings, group actions and a preview of the current groups.
@Composable
internal fun TournamentEditorFlowTab(
    clubId: Int,
    tournamentId: Int,
    detail: InternalTournamentDetailDto,
    groupsJson: JsonElement?,
    tr: (String, String) -> String,
    api: TournamentsApi,
    scope: kotlinx.coroutines.CoroutineScope,
    onReload: () -> Unit,
    onError: (String?) -> Unit,
) {
    // Keyed on detail.id and detail.type, so the switch resets whenever a reload brings a
    // different tournament or type. It is on only for the exact string "groups"; any other type,
    // including null, starts in knockout position.
    var groupMode by remember(detail.id, detail.type) { mutableStateOf(detail.type == "groups") }
    // Null, zero or negative counts all start as "1", e.g. numberOfGroups 0 gives "1". The value
    // is kept as text so the user can type freely, and it is parsed only when the update button
    // sends it.
    var groupsToCreate by remember(detail.id) { mutableStateOf((detail.numberOfGroups ?: 1).coerceAtLeast(1).toString()) }
    // Unlike the group count this is not clamped, so an advancingPerGroup of 0 is shown as "0";
    // null becomes "1".
    var advancing by remember(detail.id) { mutableStateOf((detail.advancingPerGroup ?: 1).toString()) }
    // Starts with the group count entered above
    var wishes by remember { mutableStateOf(groupsToCreate) }
    val formScroll = rememberScrollState()
    // verticalScroll comes before padding, so the padding scrolls together with the content.
    Column(Modifier.fillMaxSize().verticalScroll(formScroll).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(tr("tournaments.tournamentMode", "Turniermodus"), fontWeight = FontWeight.SemiBold)
        Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr("tournaments.groupPhase", "Gruppenphase"))
            // Toggling only changes local state; nothing reaches the server until the update
            // button is pressed.
            Switch(groupMode, { groupMode = it })
        }
        OutlinedTextField(value = groupsToCreate, onValueChange = { groupsToCreate = it }, modifier = Modifier.fillMaxWidth(), label = { Text(tr("tournaments.groups", "Gruppen")) }, singleLine = true)
        OutlinedTextField(value = advancing, onValueChange = { advancing = it }, modifier = Modifier.fillMaxWidth(), label = { Text(tr("tournaments.advancing", "Weiterkommende pro Gruppe")) }, singleLine = true)
        Button(onClick = {
            scope.launch {
                onError(null)
                // Sends "groups" or "knockout" plus both numbers. Text that is not an integer
                // falls back to 1, e.g. "" or "abc" become 1, while "0" or "-2" are sent as they
                // are, because toIntOrNull accepts them.
                runCatching { api.setModus(SetTournamentModusBody(clubId, tournamentId, if (groupMode) "groups" else "knockout", groupsToCreate.toIntOrNull() ?: 1, advancing.toIntOrNull() ?: 1)) }
                    .onFailure { onError(it.message) }
                    .onSuccess { onReload() }
            }
        }, modifier = Modifier.fillMaxWidth()) { Text(tr("tournaments.updateTournament", "Turnier aktualisieren")) }

        Divider(Modifier.padding(vertical = 8.dp))
        Text(tr("mobile.tournamentGroupActions", "Gruppen-Aktionen"), fontWeight = FontWeight.SemiBold)
        // The entered text is sent only as an integer by the create-groups button below; any text
        // that does not parse reaches the API as null.
        OutlinedTextField(value = wishes, onValueChange = { wishes = it }, modifier = Modifier.fillMaxWidth(), label = { Text(tr("tournaments.participants", "Teilnehmer-Daten (JSON)")) }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = androidx.compose.ui.Alignment.Top) {
            // Creates groups using wishes parsed to Int or null, and on success reloads so the
            // preview below shows the new groups.
            TextButton(onClick = { scope.launch { onError(null); runCatching { api.createEmptyGroups(TournamentCreateGroupsBody(clubId, tournamentId, wishes.toIntOrNull())) }.onFailure { onError(it.message) }.onSuccess { onReload() } } }) { Text(tr("tournaments.createGroups", "Gruppen erstellen")) }
            // The close-groups action is carried out by starting the knockout phase for this
            // tournament.
            TextButton(onClick = { scope.launch { onError(null); runCatching { api.startKnockout(TournamentStartKnockoutBody(clubId, tournamentId)) }.onFailure { onError(it.message) }.onSuccess { onReload() } } }) { Text(tr("tournaments.closeGroups", "Gruppen abschließen")) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = androidx.compose.ui.Alignment.Top) {
            // Both helpers receive the same scope, callbacks and ids, so their error and reload
            // handling follows the same pattern as the inline buttons.
            TextButton(onClick = { onFillGroupsClick(scope, onReload, api, clubId, tournamentId, onError) }) { FillGroupsLabel(tr) }
            TextButton(onClick = { onCreateGroupMatchesClick(scope, onReload, api, clubId, tournamentId, onError) }) { CreateGroupMatchesLabel(tr) }
        }
        // Distributing tables shows the updated matches in a dialog.
        val showDistributedDialog = remember { mutableStateOf(false) }
        // These holders are remembered without keys, so a list shown in the dialog survives
        // recompositions and stays until the next distribution replaces it.
        val distributedMatches = remember { mutableStateOf(emptyList<de.elronex.tt_tagebuch.shared.api.models.TournamentMatchDto>()) }
        val distributedMessage = remember { mutableStateOf("") }
        // The MutableState holders themselves are passed, not their values, so
        // reloadDistributedTables can fill the matches and message and open the dialog.
        TextButton(onClick = { scope.launch { onError(null); reloadDistributedTables(api, clubId, tournamentId, showDistributedDialog, distributedMatches, distributedMessage, onError, onReload, tr) } }, modifier = Modifier.fillMaxWidth()) { Text(tr("tournaments.distribute", "Verteilen")) }
        if (showDistributedDialog.value) {
            androidx.compose.material.AlertDialog(
                onDismissRequest = { showDistributedDialog.value = false },
                title = { Text(tr("tournaments.distributeTables", "Tische verteilt")) },
                text = {
                    Column {
                        // A blank message is skipped, so the dialog may show only the match list.
                        if (distributedMessage.value.isNotBlank()) Text(distributedMessage.value)
                        // Each match shows as "#id: Table n"; a match without a table number shows
                        // a dash.
                        distributedMatches.value.forEach { m -> Text("#${m.id}: ${tr("tournaments.table", "Tisch")} ${m.tableNumber ?: "–"}") }
                    }
                },
                confirmButton = { TextButton(onClick = { showDistributedDialog.value = false }) { Text(tr("common.close", "Schließen")) } },
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = androidx.compose.ui.Alignment.Top) {
            // Removes the knockout matches only, and the following reload shows the result.
            TextButton(onClick = { scope.launch { onError(null); runCatching { api.deleteKnockoutMatches(TournamentDeleteKnockoutBody(clubId, tournamentId)) }.onFailure { onError(it.message) }.onSuccess { onReload() } } }) { Text(tr("tournaments.resetKo", "KO zurücksetzen")) }
            // Resets the groups through the club and tournament body, then reloads like the other
            // actions.
            TextButton(onClick = { scope.launch { onError(null); runCatching { api.resetGroups(TournamentClubTournamentBody(clubId, tournamentId)) }.onFailure { onError(it.message) }.onSuccess { onReload() } } }) { Text(tr("tournaments.resetGroups", "Gruppen zurücksetzen")) }
        }
        // The reset-matches action and its label come from the package helpers, which take the
        // same arguments as the group buttons.
        TextButton(onClick = { onResetMatchesClick(scope, onReload, api, clubId, tournamentId, onError) }) { ResetMatchesLabel(tr) }
        Text(tr("mobile.tournamentGroupsPreview", "Gruppen-Daten (\u00dcberblick)"), color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f), style = MaterialTheme.typography.caption)
        // Three cases: null shows an em dash, an array is rendered as group tables, and any other
        // JSON value (object or primitive) only shows the loaded text.
        when (groupsJson) {
            null -> Text("\u2014")
            is kotlinx.serialization.json.JsonArray -> {
                if (groupsJson.isEmpty()) {
                    Text(tr("mobile.noGroups", "Keine Gruppen vorhanden"))
                } else {
                    for (groupEl in groupsJson) {
                        // Each array element must be a JSON object; jsonObject throws for any
                        // other element, and that would happen during composition.
                        val group = groupEl.jsonObject
                        // The value is read as text and then parsed, so both 3 and "3" give 3. A
                        // missing, null or non-numeric classId shows as an em dash in the heading.
                        val groupClass = group["classId"]?.jsonPrimitive?.contentOrNull?.toIntOrNull()
                        // A missing or non-numeric group number is shown as group 0.
                        val groupNumber = group["groupNumber"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 0
                        Text("${groupClass?.toString() ?: "\u2014"} \u2014 ${tr("tournaments.group", "Gruppe")} $groupNumber", fontWeight = FontWeight.SemiBold)
                        val participants = group["participants"]
                        if (participants is kotlinx.serialization.json.JsonArray) {
                            // The weights 0.08, 0.62, 0.15 and 0.15 add up to 1.0. The participant
                            // rows below use the same weights, so their cells line up under these
                            // headings.
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = androidx.compose.ui.Alignment.Top) {
                                Text("#", modifier = Modifier.weight(0.08f), fontWeight = FontWeight.SemiBold)
                                Text(tr("tournaments.participant", "Teilnehmer"), modifier = Modifier.weight(0.62f), fontWeight = FontWeight.SemiBold)
                                Text(tr("tournaments.sets", "S\u00e4tze"), modifier = Modifier.weight(0.15f), fontWeight = FontWeight.SemiBold)
                                Text(tr("tournaments.points", "Punkte"), modifier = Modifier.weight(0.15f), fontWeight = FontWeight.SemiBold)
                            }
                            Spacer(Modifier.height(6.dp))
                            for (p in participants) {
                                val obj = p.jsonObject
                                // Missing fields fall back to "?" for the name and "-" for
                                // numbers. jsonPrimitive still throws if a field holds an object
                                // or array.
                                val name = obj["name"]?.jsonPrimitive?.contentOrNull ?: "?"
                                val pos = obj["position"]?.jsonPrimitive?.contentOrNull ?: "-"
                                val setW = obj["setsWon"]?.jsonPrimitive?.contentOrNull ?: "-"
                                val setL = obj["setsLost"]?.jsonPrimitive?.contentOrNull ?: "-"
                                val ptsW = obj["pointsWon"]?.jsonPrimitive?.contentOrNull ?: "-"
                                val ptsL = obj["pointsLost"]?.jsonPrimitive?.contentOrNull ?: "-"
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = androidx.compose.ui.Alignment.Top) {
                                    Text(pos, modifier = Modifier.weight(0.08f))
                                    Text(name, modifier = Modifier.weight(0.62f))
                                    // Sets are shown as won:lost, e.g. setsWon 6 and setsLost 2
                                    // give "6:2"; if both are missing the cell shows "-:-".
                                    Text("$setW:$setL", modifier = Modifier.weight(0.15f))
                                    Text("$ptsW:$ptsL", modifier = Modifier.weight(0.15f))
                                }
                            }
                        } else {
                            // Shown when participants is missing or is not a JSON array.
                            Text(tr("mobile.noGroupParticipants", "Keine Teilnehmer"))
                        }
                        // A divider follows every group, including the last one.
                        Divider(Modifier.padding(vertical = 8.dp))
                    }
                }
            }
            else -> Text(tr("mobile.dataLoaded", "geladen"))
        }
    }
}
