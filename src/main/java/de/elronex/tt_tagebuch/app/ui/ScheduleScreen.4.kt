package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies

/**
 * Minimum height keeps the picker button a comfortable touch target.
 */
private val ScheduleTouchMin = 48.dp

// Team picker: the button opens a dropdown listing the league teams.
@Composable private fun scheduleItemContent(teamMenuExpanded: MutableState<Boolean>, screenState: State<ScheduleState>, language: String, dependencies: AppDependencies) {
                // The dropdown shares this Box with the button so it opens anchored to the button
                // rather than elsewhere on screen.
                Box(modifier = Modifier.fillMaxWidth().padding(top = 6.dp), contentAlignment = Alignment.TopStart) {
                    OutlinedButton(
                        onClick = { setTeamMenuExpanded(teamMenuExpanded, true) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = ScheduleTouchMin)
                    ) {
                        // A blank team name shows the translated prompt instead; long names wrap
                        // to at most two lines.
                        Text(
                            scheduleState(screenState).otherTeamName.ifBlank { tr(language, "schedule.selectOtherTeam", "Mannschaft wählen") },
                            maxLines = 2
                        )
                    }
                    DropdownMenu(
                        expanded = isTeamMenuExpanded(teamMenuExpanded),
                        onDismissRequest = { setTeamMenuExpanded(teamMenuExpanded, false) }
                    ) {
                        // Each choice closes the menu before storing the team name. An empty
                        // option list opens an empty menu.
                        scheduleState(screenState).leagueTeamOptions.forEach { team ->
                            DropdownMenuItem(
                                onClick = {
                                    setTeamMenuExpanded(teamMenuExpanded, false)
                                    dependencies.scheduleManager.setOtherTeamName(team)
                                }
                            ) { Text(team) }
                        }
                    }
                }
}
