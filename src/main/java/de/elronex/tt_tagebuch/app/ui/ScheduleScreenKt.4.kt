package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import de.elronex.tt_tagebuch.shared.api.models.FriendlyMatchSaveBody
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

@Composable
private fun FriendlyMatchEditDialog(
    dto: ScheduleMatchDto?,
    clubName: String,
    homeMemberOptions: List<FriendlyMemberOption>,
    guestMemberOptions: List<FriendlyMemberOption>,
    readonly: Boolean,
    onLoadMembers: () -> Unit,
    onDismiss: () -> Unit,
    onSave: (FriendlyMatchSaveBody) -> Unit,
    onDelete: () -> Unit,
) {
    // Keyed on Unit, so members load once when the dialog enters composition, not again when dto
    // changes.
    LaunchedEffect(Unit) { onLoadMembers() }

    // Form state is rebuilt whenever a different match is edited.
    val matchKey = dto?.id
    // take(10) keeps only the date part of an ISO timestamp. A new match defaults to today.
    val date = remember(matchKey) { mutableStateOf(dto?.date?.take(10) ?: todayIsoDate()) }
    // take(5) trims "HH:mm:ss" to "HH:mm".
    val time = remember(matchKey) { mutableStateOf(dto?.time?.take(5) ?: "") }
    val homeClub = remember(matchKey) { mutableStateOf(dto?.homeTeam?.name ?: clubName) }
    val guestClub = remember(matchKey) { mutableStateOf(dto?.guestTeam?.name ?: "") }
    val matchSystem = remember(matchKey) { mutableStateOf(dto?.matchSystem ?: "Braunschweiger System") }
    // Held as text for editing. A new match starts at "3".
    val winningSets = remember(matchKey) { mutableStateOf((dto?.winningSets ?: 3).toString()) }
    val homePlayers = remember(matchKey) {
        mutableStateOf(dto?.homeParticipants ?: emptyList())
    }
    val guestPlayers = remember(matchKey) {
        mutableStateOf(dto?.guestParticipants ?: emptyList())
    }
    val resultDraft = remember(matchKey) {
        mutableStateOf(dto?.resultDetails ?: emptyList())
    }
    // Unlike the fields above, step is not keyed by matchKey, so it keeps its value when a
    // different match is shown.
    val step = remember { mutableStateOf(null) }

    StableAlertDialog(
        onDismissRequest = onDismiss,
        title = { friendlyMatchTitle(dto) },
        text = { friendlyMatchTextContent(readonly, date, time, homeClub, guestClub, matchSystem, winningSets, homeMemberOptions, homePlayers, guestMemberOptions, guestPlayers, step, dto, resultDraft) },
        confirmButton = { friendlyMatchConfirmContent(readonly, winningSets, date, homeClub, guestClub, onSave, time, matchSystem, homePlayers, guestPlayers, dto, resultDraft, step) },
        footerContent = { friendlyMatchFooter(readonly, onDelete, onDismiss) },
    )
}
