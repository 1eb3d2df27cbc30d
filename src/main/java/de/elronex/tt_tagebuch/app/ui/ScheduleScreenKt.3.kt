/*
 * Renders a fixed-height card in which the user picks players for a scheduled match, then either
 * cancels or confirms. The member list, the loading flag, the error text and three selection
 * states all belong to the caller. The card reads them and passes the selections on to memberRows
 * and confirmAction. Setting dialogOpen to false closes the dialog. The saving flag disables both
 * buttons while a save is running.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import kotlinx.coroutines.CoroutineScope

/**
 * All state is hoisted: this function creates none of its own, so it recomposes whenever the
 * caller's states change.
 */
@Composable
internal fun scheduleCard(
    height: Dp,
    language: String,
    errorState: MutableState<String?>,
    membersState: MutableState<List<Member>>,
    loadingState: State<MembersState>,
    member1State: MutableState<Int?>,
    member2State: MutableState<Int?>,
    member3State: MutableState<Int?>,
    match: ScheduleMatchDto,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    id: Int,
    saving: MutableState<Boolean>,
    dialogOpen: MutableState<Boolean>,
) {
    // The width is capped at 560 dp while the caller fixes the height, so the member list only
    // gets the space left after the title, error, spacers and buttons.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 560.dp)
            .height(height),
        elevation = 8.dp,
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Text(
                tr(language, "schedule.playerSelectionTitle", "Spieler"),
                style = MaterialTheme.typography.h6,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // A null errorState shows nothing, not even the bottom padding.
            errorState.value?.let { message ->
                Text(
                    message,
                    color = MaterialTheme.colors.error,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
            val members = membersState.value
            // Show a spinner only while the first load has not delivered any members yet
            if (loadingState.value.isLoading && members.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // weight(1f) stretches the list between the header and the button row, so a long
                // member list scrolls inside the card instead of pushing the buttons out. If
                // members are empty and loading has finished, this area is simply blank.
                LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    memberRows(members, member1State, member2State, member3State)
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel only closes the dialog and leaves the three selections untouched. It is
                // disabled during a save.
                TextButton(onClick = { dialogOpen.value = false }, enabled = !saving.value) {
                    buttonLabel(language)
                }
                // Confirm is disabled while saving, which blocks a second save from a repeated
                // tap. It is also disabled when isFriendlyMatchLocked reports the match as locked.
                TextButton(
                    onClick = {
                        confirmAction(
                            scope,
                            saving,
                            errorState,
                            dependencies,
                            id,
                            match,
                            membersState,
                            member1State,
                            member2State,
                            member3State,
                            dialogOpen,
                            language,
                        )
                    },
                    enabled = !saving.value && !isFriendlyMatchLocked(match),
                ) {
                    // The label gets the saving state, not its value, so it is re-read on each
                    // recomposition.
                    confirmLabel(saving, language)
                }
            }
        }
    }
}
