/*
 * Renders one club of a lazy list as a full-width card with an elevation of 2 dp. It looks the
 * club up by index and hands it to ClubCardContent together with the dependencies and the
 * requested-club state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Club

class ClubItemContent(
    private val clubs: List<Club>,
    private val dependencies: AppDependencies,
    private val requestedClubId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within clubs; for example, index 3 on a list of three clubs throws
        // IndexOutOfBoundsException.
        val club = clubs[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            elevation = 2.dp,
        ){
            // Every card receives the same requestedClubId state object, so all items read and
            // write one shared value.
            ClubCardContent(
                club = club,
                dependencies = dependencies,
                requestedClubId = requestedClubId,
            )
        }
    }
}
