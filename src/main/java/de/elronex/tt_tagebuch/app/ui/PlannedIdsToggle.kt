/*
 * Turns a Boolean into adding or removing one id in the shared planned-id list.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

/** Verfügbarkeits-Toggle (eingeplant). */
internal class PlannedIdsToggle(
    private val id: Int,
    private val plannedIds: MutableState<List<Int>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // A new list is assigned so the state sees a change, and distinct() stops duplicates:
        // [3,5] plus 5 stays [3,5].
        plannedIds.value =
            if (checked) (plannedIds.value + id).distinct() else plannedIds.value.filterNot { it == id }
    }
}
