/*
 * Wraps a row-based key function so it can be called with a list index instead.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ApiLogListRowDto

internal fun ClubAdminLogsItemKey(
    key: (ApiLogListRowDto) -> Any?,
    items: List<ApiLogListRowDto>,
): (Int) -> Any? {
    return object : (Int) -> Any? {
        /**
         * The index must be valid for items.
         */
        override fun invoke(index: Int): Any? = key(items[index])
    }
}
