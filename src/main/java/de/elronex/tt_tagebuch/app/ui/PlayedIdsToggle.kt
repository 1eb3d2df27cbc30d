/*
 * Turns a Boolean into adding or removing one id in the shared played-id list.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

/** Verfügbarkeits-Toggle (gespielt). */
internal class PlayedIdsToggle(
    private val id: Int,
    private val playedIds: MutableState<List<Int>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // When unchecked, filterNot removes every copy of id, and when checked, distinct() keeps
        // it once: [2] plus 2 stays [2].
        playedIds.value =
            if (checked) (playedIds.value + id).distinct() else playedIds.value.filterNot { it == id }
    }
}
