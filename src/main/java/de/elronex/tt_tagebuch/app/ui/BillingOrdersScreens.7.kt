/*
 * Helpers for a member-orders editing screen in Compose. The update functions change one draft
 * field (item, cost, paid amount or budget) of the edit row whose order id matches and leave every
 * other row as it is. The save helpers pass the screen's shared MutableState holders (rows, ids
 * being saved, status message) to quickSaveFlags or saveGlobalOrderEdit. The small composables
 * render localized labels through tr, with a German default text. The last helpers map a language
 * to a billing locale and decide from a run's status whether it can be deleted.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

internal fun updateItemValue(
    editRows: MutableState<List<OrderEditRow>>,
    order: MemberOrderDto,
    itemText: String,
) {
    // Rows are copied rather than changed in place, so the state receives a new list value; if no
    // id matches, the new list holds the same rows.
    val next = editRows.value.map { row ->
        if (row.order.id == order.id) row.copy(draftItem = itemText) else row
    }
    editRows.value = next
}

@Composable
internal fun itemLabel(lang: String) {
    Text(tr(lang, "orders.item", "Artikel"))
}

internal fun saveFlagsAction(
    order: MemberOrderDto,
    status: String,
    scope: CoroutineScope,
    orders: MutableState<List<OrderEditRow>>,
    saving: MutableState<Set<Int>>,
    dependencies: AppDependencies,
    statusMessage: MutableState<String?>,
) {
    // Only the status is given as an override; the order is picked out by its id.
    quickSaveFlags(scope, orders, saving, dependencies, statusMessage, order.id, statusOverride = status)
}

@Composable
internal fun RowScope.draftStatusButtonText(labelKey: String, status: String, row: OrderEditRow, lang: String) {
    // The status value is also the default text given to tr. The button for the current draft
    // status gets bold body2 text and the others get normal caption text, so the selected status
    // stands out.
    Text(
        tr(lang, labelKey, status),
        style = if (row.draftStatus == status) MaterialTheme.typography.body2 else MaterialTheme.typography.caption,
        fontWeight = if (row.draftStatus == status) FontWeight.Bold else FontWeight.Normal,
    )
}

internal fun updateCostValue(
    editRows: MutableState<List<OrderEditRow>>,
    order: MemberOrderDto,
    costText: String,
) {
    val next = editRows.value.map { row ->
        if (row.order.id == order.id) row.copy(draftCost = costText) else row
    }
    editRows.value = next
}

@Composable
internal fun costLabel(lang: String) {
    Text(tr(lang, "orders.cost", "Kosten"))
}

internal fun updatePaidValue(
    editRows: MutableState<List<OrderEditRow>>,
    order: MemberOrderDto,
    paidText: String,
) {
    val next = editRows.value.map { row ->
        if (row.order.id == order.id) row.copy(draftPaidAmount = paidText) else row
    }
    editRows.value = next
}

@Composable
internal fun paidLabel(lang: String) {
    Text(tr(lang, "orders.paid", "Bezahlt"))
}

internal fun savePaidFlag(
    order: MemberOrderDto,
    scope: CoroutineScope,
    orders: MutableState<List<OrderEditRow>>,
    saving: MutableState<Set<Int>>,
    dependencies: AppDependencies,
    statusMessage: MutableState<String?>,
    paid: Boolean,
) {
    // The paid flag is passed as paidConfirmedOverride, so this save only sets the payment flag.
    quickSaveFlags(scope, orders, saving, dependencies, statusMessage, order.id, paidConfirmedOverride = paid)
}

internal fun updateBudgetValue(
    editRows: MutableState<List<OrderEditRow>>,
    order: MemberOrderDto,
    budgetText: String,
) {
    val next = editRows.value.map { row ->
        if (row.order.id == order.id) row.copy(draftBudget = budgetText) else row
    }
    editRows.value = next
}

@Composable
internal fun budgetLabel(lang: String) {
    Text(tr(lang, "orders.budget", "Budget"))
}

internal fun launchSaveRow(
    scope: CoroutineScope,
    order: MemberOrderDto,
    orders: MutableState<List<OrderEditRow>>,
    dependencies: AppDependencies,
    clubId: Int,
    memberId: Int,
    row: OrderEditRow,
    savingOrderId: MutableState<Set<Int>>,
    statusMessage: MutableState<String?>,
) {
    // The save runs in a coroutine started in the caller's scope, so this function returns before
    // the save finishes.
    scope.launch {
        saveGlobalOrderEdit(savingOrderId, dependencies, clubId, memberId, order, row, orders, statusMessage)
    }
}

@Composable
internal fun RowScope.saveButtonText(isSaving: Boolean, lang: String) {
    // While the row is saving, an ellipsis takes the place of the translated label.
    Text(if (isSaving) "…" else tr(lang, "common.save", "Speichern"))
}

// True when the whole value has the year-month form yyyy-MM.
internal fun monthYyyyMmOrNull(value: String): Boolean = Regex("\\d{4}-\\d{2}").matches(value)

/**
 * Only the first two letters count, lowercased with Locale.ROOT: "EN-us" gives "en" and so en-GB,
 * while "fr" or an empty string gives de-DE.
 */
internal fun billingLocaleTag(language: String): String = when (language.lowercase(Locale.ROOT).take(2)) {
    "en" -> "en-GB"
    else -> "de-DE"
}

/**
 * The check ignores case, so "Draft" returns true and "sent" returns false; a null status becomes
 * an empty string and returns false.
 */
internal fun runDeletable(status: String?): Boolean {
    val normalizedStatus = status?.lowercase(Locale.ROOT).orEmpty()
    return normalizedStatus == "generated" ||
        normalizedStatus == "draft" ||
        normalizedStatus == "error" ||
        normalizedStatus == "cancelled"
}
