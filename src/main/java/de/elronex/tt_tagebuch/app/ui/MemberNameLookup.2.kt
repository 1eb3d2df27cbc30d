package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.State
import de.elronex.tt_tagebuch.shared.state.MembersState

private class MemberNameLookup(
    private val membersState: State<MembersState>,
) : (Int) -> String {
    /**
     * Reads membersState on each call, so names follow later state updates.
     */
    override fun invoke(id: Int): String = memberNameById(membersState, id)
}
