/*
 * Builds three dropdown filters for an order list, covering order status, club and completion
 * state. Each filter is a text button that shows the current choice and opens a menu of options.
 * The caller owns each filter as a MutableState<String>, and picking a menu item writes that state
 * and closes the menu, which recomposes the button label. For status and club an empty string
 * means no filter, while the completion filter stores "all" instead. Labels go through tr with a
 * translation key and a default text.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Shows the selected status on the button, looked up in orderStatuses, and the status menu below
 * it.
 */
@Composable
private fun GlobalOrderStatusFilter(
    context: String,
    statusFilter: MutableState<String>
) {
    // The open flag is remembered per composition, so each filter button toggles only its own
    // menu.
    val statusMenuOpen = remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { statusMenuOpen.value = true }) {
            // A blank filter shows the "all statuses" label. Otherwise the first orderStatuses
            // pair whose value matches supplies its key; an unmatched value is itself used as both
            // key and fallback.
            if (statusFilter.value.isNotBlank()) {
                StatusText(
                    orderStatuses.firstOrNull { it.first == statusFilter.value }?.second ?: statusFilter.value,
                    context
                )
            } else {
                AllStatusesText(context)
            }
        }
        // Dismissing by tapping outside only closes the menu and keeps the current filter.
        DropdownMenu(
            expanded = statusMenuOpen.value,
            onDismissRequest = { statusMenuOpen.value = false }
        ) {
            GlobalStatusFilterMenuItems(orderStatuses, statusFilter, statusMenuOpen, context)
        }
    }
}

/**
 * Club filter; clubs pairs an optional numeric id with a display name.
 */
@Composable
private fun GlobalClubFilter(
    context: String,
    clubs: List<Pair<Int?, String>>,
    clubFilter: MutableState<String>
) {
    val clubMenuOpen = remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { clubMenuOpen.value = true }) {
            ClubFilterText(clubs, clubFilter, context)
        }
        DropdownMenu(
            expanded = clubMenuOpen.value,
            onDismissRequest = { clubMenuOpen.value = false }
        ) {
            GlobalClubFilterMenuItems(clubs, clubFilter, clubMenuOpen, context)
        }
    }
}

/**
 * Completion-state filter that switches between all, paid and handed-over orders.
 */
@Composable
private fun GlobalPaidFilter(
    context: String,
    completionFilter: MutableState<String>
) {
    val completionMenuOpen = remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { completionMenuOpen.value = true }) {
            CompletionFilterText(completionFilter, context)
        }
        DropdownMenu(
            expanded = completionMenuOpen.value,
            onDismissRequest = { completionMenuOpen.value = false }
        ) {
            GlobalCompletionFilterMenuItems(completionFilter, completionMenuOpen, context)
        }
    }
}

@Composable
internal fun ColumnScope.GlobalStatusFilterMenuItems(
    statuses: List<Pair<String, String>>,
    statusFilter: MutableState<String>,
    statusMenuOpen: MutableState<Boolean>,
    context: String
) {
    // The first entry clears the filter to "", which the button reads as "all statuses".
    DropdownMenuItem(
        onClick = {
            statusFilter.value = ""
            statusMenuOpen.value = false
        }
    ) { AllStatusesText(context) }
    // Each pair is (stored value, translation key); the value is written to the filter and also
    // passed as the fallback text.
    statuses.forEach { (statusValue, statusKey) ->
        DropdownMenuItem(
            onClick = {
                statusFilter.value = statusValue
                statusMenuOpen.value = false
            }
        ) { StatusText(statusKey, context, statusValue) }
    }
}

@Composable
internal fun ColumnScope.GlobalClubFilterMenuItems(
    clubs: List<Pair<Int?, String>>,
    clubFilter: MutableState<String>,
    clubMenuOpen: MutableState<Boolean>,
    context: String
) {
    // Clearing to "" makes ClubFilterText show the "all clubs" label.
    DropdownMenuItem(
        onClick = {
            clubFilter.value = ""
            clubMenuOpen.value = false
        }
    ) { AllClubsText(context) }
    // The id is stored via toString(), so a null id is stored as "null" and found again by the
    // same conversion in ClubFilterText. A blank name falls back to showing the id.
    clubs.forEach { club ->
        DropdownMenuItem(
            onClick = {
                clubFilter.value = club.first.toString()
                clubMenuOpen.value = false
            }
        ) { Text(club.second.ifBlank { club.first.toString() }) }
    }
}

@Composable
private fun ColumnScope.GlobalCompletionFilterMenuItems(
    completionFilter: MutableState<String>,
    completionMenuOpen: MutableState<Boolean>,
    context: String
) {
    // "all" is stored explicitly rather than as "", and it shares the else branch with any unknown
    // value.
    listOf("all", "paid", "handed_over").forEach { option ->
        DropdownMenuItem(
            onClick = {
                completionFilter.value = option
                completionMenuOpen.value = false
            }
        ) {
            when (option) {
                "paid" -> Text(tr(context, "orders.filterPaid", "Bezahlt"))
                "handed_over" -> Text(tr(context, "orders.filterHandedOver", "Übergeben"))
                else -> Text(tr(context, "orders.filterAllCompletionStates", "Alle"))
            }
        }
    }
}

@Composable
internal fun RowScope.CompletionFilterText(completionFilter: MutableState<String>, context: String) {
    // Any value other than "paid" or "handed_over", including "", gets the "all" label.
    Text(
        text = when (completionFilter.value) {
            "paid" -> tr(context, "orders.filterPaid", "Bezahlt")
            "handed_over" -> tr(context, "orders.filterHandedOver", "Übergeben")
            else -> tr(context, "orders.filterAllCompletionStates", "Alle")
        }
    )
}

@Composable
internal fun RowScope.ClubFilterText(
    clubs: List<Pair<Int?, String>>,
    clubFilter: MutableState<String>,
    context: String
) {
    Text(
        if (clubFilter.value.isNotBlank()) {
            // Matches by the id's string form. If no club matches, the raw stored id is shown.
            clubs.firstOrNull { it.first.toString() == clubFilter.value }?.second ?: clubFilter.value
        } else {
            tr(context, "orders.filterAllClubs", "Alle Vereine")
        }
    )
}

@Composable
private fun RowScope.AllClubsText(context: String) {
    Text(tr(context, "orders.filterAllClubs", "Alle Vereine"))
}

@Composable
private fun RowScope.AllStatusesText(context: String) {
    Text(tr(context, "orders.filterAllStatuses", "Alle Status"))
}

/**
 * Status label that uses an explicit fallback when tr gets no text for the key.
 */
@Composable
private fun RowScope.StatusText(statusKey: String, context: String, fallback: String) {
    Text(tr(context, statusKey, fallback))
}

/**
 * Uses the key itself as the fallback text.
 */
@Composable
private fun RowScope.StatusText(statusKey: String, context: String) {
    Text(tr(context, statusKey, statusKey))
}
