/*
 * Renders one entry of a lazy team list. A callable object looks up the team at the given index
 * and wraps its card content in a full-width card with slight elevation. The editor and delete
 * states are shared and passed through unchanged, so the card content can read and change them.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.ClubTeamDto

private class TeamManagementItemContent(
    private val items: List<ClubTeamDto>,
    private val getMobileString: (String, String) -> String,
    private val canWrite: Boolean,
    private val editorTeamId: MutableState<Int?>,
    private val editorOpen: MutableState<Boolean>,
    private val deleteTarget: MutableState<ClubTeamDto?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index lies outside items.
        val team = items[index]
        Card(
            Modifier.fillMaxWidth(),
            elevation = 1.dp,
        ) {
            TeamCardContent(
                team = team,
                getMobileString = getMobileString,
                canWrite = canWrite,
                editorTeamId = editorTeamId,
                editorOpen = editorOpen,
                deleteTarget = deleteTarget,
            )
        }
    }
}
