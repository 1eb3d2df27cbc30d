/*
 * Supplies the entries of an order status filter dropdown: each entry writes its status key into
 * the shared filter state, then clears the expanded flag so the menu closes. Callers own both
 * states and read statusFilter to decide which orders to show.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.FilterMenuItems(
    statusFilterExpanded: MutableState<Boolean>,
    statusFilter: MutableState<String>,
    language: String,
) {
    DropdownMenuItem(
        onClick = {
            statusFilter.value = ""
            statusFilterExpanded.value = false
        },
    ) {
        val tr = tr(language, "orders.filterAllCompletionStates", "Alle")
        Text(tr)
    }

    DropdownMenuItem(
        onClick = {
            statusFilter.value = "paid"
            statusFilterExpanded.value = false
        },
    ) {
        val tr = tr(language, "orders.filterPaid", "Bezahlt")
        Text(tr)
    }

    DropdownMenuItem(
        onClick = {
            statusFilter.value = "handed_over"
            statusFilterExpanded.value = false
        },
    ) {
        val tr = tr(language, "orders.filterHandedOver", "\u00dcbergeben")
        Text(tr)
    }
}
