package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.State
import de.elronex.tt_tagebuch.shared.state.MembersState

internal fun memberNameLookup(membersState: State<MembersState>): (Int) -> String {
    // The state is read at each call, so names follow member updates.
    return { id -> memberNameById(membersState, id) }
}
