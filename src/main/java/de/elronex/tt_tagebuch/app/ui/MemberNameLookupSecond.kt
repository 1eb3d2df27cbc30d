/*
 * Returns an id-to-name function that calls memberNameById on each use, so it reads the current
 * member list every time.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.State
import de.elronex.tt_tagebuch.shared.state.MembersState

internal fun memberNameLookupSecond(membersState: State<MembersState>): (Int) -> String {
    return { id -> memberNameById(membersState, id) }
}
