package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.State
import de.elronex.tt_tagebuch.shared.state.MembersState

internal fun memberNameLookup(membersState: State<MembersState>): (Int) -> String {
    // The state is read at each call, so names follow member updates.
    return { id -> memberNameById(membersState, id) }
}

/** "First Last" of the loaded member with [id], or "#id" when the list has no such member. */
internal fun memberNameById(membersState: State<MembersState>, id: Int): String =
    membersState.value.members.firstOrNull { it.id == id }?.let { "${it.firstName} ${it.lastName}".trim() } ?: "#$id"

private class MemberNameLookup(
    private val membersState: State<MembersState>,
) : (Int) -> String {
    /**
     * Reads membersState on each call, so names follow later state updates.
     */
    override fun invoke(id: Int): String = memberNameById(membersState, id)
}
