/*
 * Shared helpers for the order screens: text lookup through MobileStrings with a fallback, a save
 * of one order's status and paid flag, status labels, and small composables for the back icon,
 * refresh button text, search placeholder and status filter text. quickSaveFlags works only on
 * state the caller owns: it rewrites the rows list, marks the order id in savingIds while the
 * request runs, and writes failures to errorMessage. The private helpers below it only set or
 * increment the state holders they are given.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderPatchBody
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun globalOrdersTr(lang: String, resId: String, fallback: String): String {
    return MobileStrings.get(lang, resId, fallback)
}

// Applies the change to the row right away, saves it in the background and
// restores the previous row if the update fails.
internal fun quickSaveFlags(
    scope: CoroutineScope,
    rows: MutableState<List<OrderEditRow>>,
    savingIds: MutableState<Set<Int>>,
    dependencies: AppDependencies,
    errorMessage: MutableState<String?>,
    orderId: Int,
    statusOverride: String? = null,
    paidConfirmedOverride: Boolean? = null,
) {
    // An unknown id returns without any change. Target is the row as it was before this call, so a
    // failed save also brings back its old draft values.
    val target = rows.value.find { it.order.id == orderId } ?: return
    // A null override keeps the current draft. Passing only statusOverride saves the new status
    // together with the row's existing paid flag.
    val nextStatus = statusOverride ?: target.draftStatus
    val nextPaidConfirmed = paidConfirmedOverride ?: target.draftPaidConfirmed
    val memberId = target.order.memberId
    val clubId = target.order.clubId
    // The update call needs both ids. Without them nothing changes and no error is set.
    if (memberId == null || clubId == null) return

    rows.value = rows.value.map {
        if (it.order.id == orderId) it.copy(draftStatus = nextStatus, draftPaidConfirmed = nextPaidConfirmed) else it
    }
    scope.launch {
        // The id stays in savingIds until the last line of the coroutine, after both success and
        // failure.
        savingIds.value = savingIds.value + orderId
        runCatching {
            dependencies.memberOrdersApi.update(
                clubId,
                memberId,
                orderId,
                MemberOrderPatchBody(
                    item = target.order.item,
                    status = nextStatus,
                    cost = normalizeAmount(target.order.cost),
                    paidAmount = normalizeAmount(target.order.paidAmount),
                    budget = normalizeAmount(target.order.budget),
                    paidConfirmed = nextPaidConfirmed,
                ),
            ).order
        }.onSuccess { updated ->
            if (updated != null) {
                // The server's order replaces the row and resets both drafts to its values. A null
                // order leaves the values applied before the request in place.
                rows.value = rows.value.map {
                    if (it.order.id == orderId) it.copy(order = updated, draftStatus = updated.status, draftPaidConfirmed = updated.paidConfirmed) else it
                }
            }
        }.onFailure {
            // Only the row with this id is reverted. Other rows keep any changes made to them in
            // the meantime.
            rows.value = rows.value.map { row -> if (row.order.id == orderId) target else row }
            errorMessage.value = it.message
        }
        savingIds.value = savingIds.value - orderId
    }
}

internal fun statusLabel(lang: String, status: String): String {
    // A status missing from orderStatuses is looked up under the requested-status key, but the raw
    // status is passed as the fallback. For example, an unknown "x" is passed with fallback "x".
    val resId = orderStatuses.firstOrNull { it.first == status }?.second ?: "orders.statusRequested"
    return globalOrdersTr(lang, resId, status)
}

@Composable
internal fun backIconContent(lang: String) {
    androidx.compose.material.Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = globalOrdersTr(lang, "common.back", "Zurück"),
    )
}

private fun bumpRefreshKey(refreshKey: MutableIntState) {
    refreshKey.intValue = refreshKey.intValue + 1
}

@Composable
internal fun RowScope.refreshButtonText(lang: String) {
    androidx.compose.material.Text(globalOrdersTr(lang, "common.refresh", "Aktualisieren"))
}

private fun setFilterFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun setSearchQuery(searchQuery: MutableState<String>, value: String) {
    searchQuery.value = value
}

@Composable
internal fun searchPlaceholderText(lang: String) {
    androidx.compose.material.Text(globalOrdersTr(lang, "orders.searchPlaceholder", "Suche"))
}

private fun openStatusMenu(statusMenuExpanded: MutableState<Boolean>) {
    statusMenuExpanded.value = true
}

@Composable
internal fun RowScope.statusFilterText(lang: String, filter: String) {
    // A blank filter means no status is selected, so the all-statuses text is shown instead of a
    // status label.
    androidx.compose.material.Text(
        if (filter.isBlank()) globalOrdersTr(lang, "orders.filterAllStatuses", "Alle Status") else statusLabel(lang, filter),
    )
}
