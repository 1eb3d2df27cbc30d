/*
 * Turns a Boolean into adding or removing one id in the shared ready-id list.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

/** Verfügbarkeits-Toggle (bereit). */
internal class ReadyIdsToggle(
    private val id: Int,
    private val readyIds: MutableState<List<Int>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Both branches build a new list rather than mutating it, and removing an absent id leaves
        // an equal list.
        readyIds.value =
            if (checked) (readyIds.value + id).distinct() else readyIds.value.filterNot { it == id }
    }
}
