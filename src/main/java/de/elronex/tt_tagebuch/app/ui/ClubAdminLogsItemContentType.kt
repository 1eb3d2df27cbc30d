/*
 * Wraps a row-based content-type function so it can be called with a list index instead.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.ApiLogListRowDto

internal fun ClubAdminLogsItemContentType(
    contentType: (ApiLogListRowDto) -> Any?,
    items: List<ApiLogListRowDto>,
): (Int) -> Any? {
    return object : (Int) -> Any? {
        /**
         * The index must be valid for items.
         */
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
}
