/*
 * Looks up the match at the given index and returns the wrapped function's key for it; the index
 * must lie within the list.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

internal class ScheduleItemKey(
    private val itemKey: (Any?) -> Any,
    private val visibleMatches: List<ScheduleMatchDto>,
) : (Any?) -> Any {
    override fun invoke(indexObj: Any?): Any {
        val index = (indexObj as Number).toInt()
        val match = visibleMatches[index]
        return itemKey(match)
    }
}
