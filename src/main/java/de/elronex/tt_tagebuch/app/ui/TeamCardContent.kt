/*
 * Shows one club team as a column of text lines and, only when writing is allowed, adds edit and
 * delete buttons. The buttons do not edit or delete anything themselves. They write into state
 * holders owned by the caller: the editor team id with the open flag, or the delete target. The
 * caller reads those to show its editor or its confirmation. Every label comes from
 * getMobileString(key, fallback), so a missing key still shows the German fallback.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

@Composable
fun TeamCardContent(
    team: ClubTeamDto,
    getMobileString: (String, String) -> String,
    canWrite: Boolean,
    editorTeamId: MutableState<Int?>,
    editorOpen: MutableState<Boolean>,
    deleteTarget: MutableState<ClubTeamDto?>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        // A blank name falls back to the id, so a team with id 7 shows "#7".
        Text(text = team.name.ifBlank { "#${team.id}" }, fontWeight = FontWeight.SemiBold)
        // A null league and a blank league name both show the no-league text.
        Text(text = team.league?.name?.takeIf { it.isNotBlank() } ?: getMobileString("mobile.noLeague", "Keine Liga"), style = MaterialTheme.typography.caption)
        // The season line is left out entirely when the season is null or blank.
        team.season?.season?.takeIf { seasonName -> seasonName.isNotBlank() }?.let { Text(text = it, style = MaterialTheme.typography.caption) }
        team.plannedLeagueName?.takeIf { plannedLeagueName -> plannedLeagueName.isNotBlank() }?.let {
            Text(
                text = getMobileString("mobile.plannedLeagueShort", "Geplant: ") + it,
                style = MaterialTheme.typography.caption
            )
        }
        // Null gender or age group becomes "open" or "adult" before being labelled, so this line
        // always shows, e.g. "Geschlecht: … · AK: …".
        val teamGender = team.teamGender ?: "open"
        val teamAgeGroup = team.teamAgeGroup ?: "adult"
        val genderShort = getMobileString("mobile.teamGenderShort", "Geschlecht")
        val ageShort = getMobileString("mobile.teamAgeShort", "AK")
        Text(
            text = genderShort + ": " +
                labelGender(getMobileString, teamGender) + " · " +
                ageShort + ": " +
                labelAge(getMobileString, teamAgeGroup),
            style = MaterialTheme.typography.caption
        )
        team.myTischtennisTeamId?.takeIf { linkedTeamId -> linkedTeamId.isNotBlank() }?.let {
            Text(text = "myTischtennis: $it", style = MaterialTheme.typography.caption)
        }
        // Without write permission the card is read-only.
        if (canWrite) {
            // The click lambdas are remembered with team as the key, so they are rebuilt only when
            // a different team is passed in.
            Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Opens the editor for this team
                TextButton(onClick = remember(team) {
                    {
                        // Both values are written in the same click, so the editor opens with this
                        // team's id already set.
                        editorTeamId.value = team.id
                        editorOpen.value = true
                    }
                }) {
                    TeamEditText(getMobileString)
                }
                // Marks this team for the delete confirmation
                TextButton(onClick = remember(team) { { deleteTarget.value = team } }) {
                    // The button text comes from TeamDeleteText, given the same getMobileString
                    // lookup.
                    TeamDeleteText(getMobileString)
                }
            }
        }
    }
}
