/*
 * Renders one scheduled league match as a card, and supplies small private helpers that read the
 * current value of a State or write a new value into a MutableState. The card reads only fields of
 * the ScheduleMatchDto it is given. Three flags control its text colour and whether the league
 * line appears. None of the helpers keeps state of its own; each one works on the holder its
 * caller passes in.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.stats.TrainingStatsDerived
import de.elronex.tt_tagebuch.shared.api.models.FriendlyParticipantDto
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.state.ClubState
import de.elronex.tt_tagebuch.shared.state.MembersState
import de.elronex.tt_tagebuch.shared.state.ScheduleState

/**
 * Draws, from top to bottom: a row with the date and start time, then the team pairing, then the
 * league name if requested, then a result row. The caller supplies any outer container or click
 * handling.
 */
@Composable
fun ScheduleMatchCard(dto: ScheduleMatchDto, embedded: Boolean, compact: Boolean, showLeague: Boolean) {
    Column(Modifier.padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                TrainingStatsDerived.formatDateGerman(dto.date),
                fontWeight = FontWeight.SemiBold,
            )
            // The time is cut to its first five characters, so "19:30:00" shows as "19:30". A
            // shorter string is shown whole, and a null time shows a dash.
            Text(
                dto.time?.take(5) ?: "—",
                style = MaterialTheme.typography.caption,
            )
        }
        // A missing team object or name becomes "?", so a match without a guest team reads "TTC A
        // : ?".
        val home = dto.homeTeam?.name ?: "?"
        val guest = dto.guestTeam?.name ?: "?"
        val title = "$home : $guest"
        // Either embedded or compact is enough to pick the primary colour; only when both are
        // false does the title use the normal onSurface colour.
        val color = when {
            embedded || compact -> MaterialTheme.colors.primary
            else -> MaterialTheme.colors.onSurface
        }
        Text(title, color = color)
        // When showLeague is true but the league details are missing, an empty Text is still added
        // to the column.
        if (showLeague) {
            Text(
                dto.leagueDetails?.name ?: "",
                style = MaterialTheme.typography.caption,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // A completed match shows the two match point values joined by a colon, for example 9
            // and 3 give "9:3". An open match shows a faded dash instead.
            if (dto.isCompleted) {
                Text(
                    "${dto.homeMatchPoints}:${dto.guestMatchPoints}",
                    fontWeight = FontWeight.Bold,
                )
            } else {
                Text("—", color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f))
            }
        }
    }
}

/**
 * Each reader returns whatever value the holder has at the moment of the call. It does not copy or
 * transform that value.
 */
private fun clubState(state: State<ClubState?>) = state.value

private fun scheduleState(state: State<ScheduleState>) = state.value

private fun membersState(state: State<MembersState>) = state.value

/**
 * Each setter below assigns the given value directly to the holder. In Compose, this makes
 * composables that read the holder recompose. Setters with the same signature have identical
 * bodies, so the name only reflects which holder the caller intends to pass.
 */
private fun setMatchOne(state: MutableState<ScheduleMatchDto?>, value: ScheduleMatchDto?) {
    state.value = value
}

private fun setMatchTwo(state: MutableState<ScheduleMatchDto?>, value: ScheduleMatchDto?) {
    state.value = value
}

private fun setMatchThree(state: MutableState<ScheduleMatchDto?>, value: ScheduleMatchDto?) {
    state.value = value
}

private fun setMatchFour(state: MutableState<ScheduleMatchDto?>, value: ScheduleMatchDto?) {
    state.value = value
}

/**
 * The whole option list is replaced in one assignment, not changed item by item. This way readers
 * see the new list as a single change.
 */
private fun setFriendlyOptions(state: MutableState<List<FriendlyMemberOption>>, value: List<FriendlyMemberOption>) {
    state.value = value
}

private fun setFriendlyOptionsAlt(state: MutableState<List<FriendlyMemberOption>>, value: List<FriendlyMemberOption>) {
    state.value = value
}

private fun setText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setMembers(state: MutableState<List<Member>>, value: List<Member>) {
    state.value = value
}

private fun setSelectedIdsFirst(state: MutableState<List<Int>>, value: List<Int>) {
    state.value = value
}

private fun setSelectedIdsSecond(state: MutableState<List<Int>>, value: List<Int>) {
    state.value = value
}

private fun setSelectedIdsThird(state: MutableState<List<Int>>, value: List<Int>) {
    state.value = value
}

private fun setFieldOne(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setFieldTwo(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setFieldThree(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setFieldFour(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setFieldFive(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setFieldSix(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Participant and result lists are also replaced as a whole; passing an empty list clears what
 * readers show.
 */
private fun setParticipantsA(state: MutableState<List<FriendlyParticipantDto>>, value: List<FriendlyParticipantDto>) {
    state.value = value
}

private fun setParticipantsB(state: MutableState<List<FriendlyParticipantDto>>, value: List<FriendlyParticipantDto>) {
    state.value = value
}

private fun setResults(state: MutableState<List<FriendlyResultRowDto>>, value: List<FriendlyResultRowDto>) {
    state.value = value
}

private fun setNote(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setParticipantText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setMatchResultRows(state: MutableState<List<FriendlyResultRowDto>>, value: List<FriendlyResultRowDto>) {
    state.value = value
}

/**
 * Stores the text unchanged; this setter does no trimming or validation.
 */
private fun setResultText(state: MutableState<String>, value: String) {
    state.value = value
}
