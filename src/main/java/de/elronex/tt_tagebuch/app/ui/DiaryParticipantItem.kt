/*
 * Renders one square grid tile per member for a diary date, showing the profile photo, a name
 * banner and a presence checkbox. The tile reads the shared participants state to decide whether
 * the member counts as present. Tapping the tile and toggling the checkbox both pass the same
 * member, entry and state to separate handlers, which may update that shared list.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.memberProfileImagePath
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.isPresentParticipant
import de.elronex.tt_tagebuch.shared.api.toAbsoluteUrl

/**
 * Holds everything a tile needs so the grid can call one instance with a scope and an index for
 * each cell.
 */
internal class DiaryParticipantItem(
    private val items: List<Member>,
    private val canWriteDiary: Boolean,
    private val dependencies: AppDependencies,
    private val entry: DiaryDate,
    private val participantsState: MutableState<List<DiaryTrainingParticipant>>,
    private val clubId: Int,
) {
    /**
     * The scope parameter is not used in the body, and the index must be a valid position in items
     * or the list lookup throws.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val member = items[index]
        // Reading participantsState.value during composition makes the tile recompose whenever the
        // list is replaced. If one member has several records, the first one wins.
        val participant = participantsState.value.firstOrNull { it.memberId == member.id }
        // A member with no participant record gets null here, and comparing with true turns that
        // into not present.
        val present = participant?.isPresentParticipant() == true
        // The image URL is built from the club and member ids, so each tile loads that member's
        // own photo.
        val url = dependencies.apiConfig.toAbsoluteUrl(memberProfileImagePath(clubId, member.id))
        Box(
            modifier = Modifier
                .padding(4.dp)
                .aspectRatio(1f)
                .clipToBounds()
                .clickable {
                    // Passes the presence value captured at the last composition, together with
                    // the write permission, so the handler decides what a tap does.
                    diaryParticipantClick(
                        canWriteDiary = canWriteDiary,
                        dependencies = dependencies,
                        present = present,
                        entry = entry,
                        member = member,
                        participantsState = participantsState,
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The photo fills and crops the whole square, and the auth headers go with the
            // request.
            AuthenticatedAsyncImage(
                url = url,
                headers = dependencies.diaryAuthHeaders(),
                modifier = Modifier.fillMaxSize(),
                contentDescription = fullName(member),
                contentScale = ContentScale.Crop,
            )
            // A half-transparent black strip along the bottom keeps the white name readable over
            // any photo.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.45f))
                    .padding(6.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = fullName(member),
                    color = Color.White,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The checkbox is disabled without write permission, but the tile's click handler
            // still runs.
            Checkbox(
                checked = present,
                onCheckedChange = { checked ->
                    diaryParticipantCheckedChange(
                        dependencies = dependencies,
                        entry = entry,
                        member = member,
                        participantsState = participantsState,
                        checked = checked,
                    )
                },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp),
                enabled = canWriteDiary,
            )
        }
    }
}
