/*
 * Labels one group's add-member button, switching its text on whether availableForGroup finds any
 * members for that group's id.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.TrainingGroupDto

@Composable
internal fun RowScope.AddMemberButtonLabel(
    dto: TrainingGroupDto,
    groups: MutableState<List<TrainingGroupDto>>,
    members: MutableState<List<Member>>,
    languageCode: String
) {
    // This is recomputed on each recomposition from the current groups and members lists, and an
    // empty result selects the no-members text.
    val noAvailableMembers = availableForGroup(groups, members, dto.id).isEmpty()
    Text(
        if (noAvailableMembers) {
            tr(languageCode, "trainingGroupsTab.noMembersAvailable", "Keine Mitglieder verfügbar")
        } else {
            tr(languageCode, "trainingGroupsTab.addMember", "Mitglied hinzufügen...")
        }
    )
}
