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

private fun updateItemValue(
    editRows: MutableState<List<OrderEditRow>>,
    order: MemberOrderDto,
    itemText: String,
) {
    // Builds a new list instead of changing rows in place; every row with the same order id gets
    // the new text, and all other rows are kept as they are.
    val next = globalOrdersScreenLambda11(editRows).map { row ->
        if (row.order.id == order.id) row.copy(item = itemText) else row
    }
    globalOrdersScreenLambda12(editRows, next)
}

@Composable
private fun itemLabel(lang: String) {
    Text(globalOrdersScreenTr(lang, "orders.item", "Artikel"))
}

private fun saveFlagsAction(
    order: MemberOrderDto,
    status: String,
    scope: CoroutineScope,
    orders: MutableState<List<MemberOrderDto>?>,
    saving: MutableState<Int?>,
    dependencies: AppDependencies,
    statusMessage: MutableState<String?>,
) {
    globalOrdersScreenQuickSaveFlags(scope, orders, saving, dependencies, statusMessage, order.id, status)
}

@Composable
private fun RowScope.draftStatusButtonText(labelKey: String, status: String, row: OrderEditRow, lang: String) {
    // The button for the row's current draft status is drawn larger and bold, so it stands out as
    // selected.
    Text(
        globalOrdersScreenTr(lang, labelKey, status),
        style = if (row.draftStatus == status) MaterialTheme.typography.body2 else MaterialTheme.typography.caption,
        fontWeight = if (row.draftStatus == status) FontWeight.Bold else FontWeight.Normal,
    )
}

private fun updateCostValue(
    editRows: MutableState<List<OrderEditRow>>,
    order: MemberOrderDto,
    costText: String,
) {
    val next = globalOrdersScreenLambda11(editRows).map { row ->
        if (row.order.id == order.id) row.copy(cost = costText) else row
    }
    globalOrdersScreenLambda12(editRows, next)
}

@Composable
private fun costLabel(lang: String) {
    Text(globalOrdersScreenTr(lang, "orders.cost", "Kosten"))
}

private fun updatePaidValue(
    editRows: MutableState<List<OrderEditRow>>,
    order: MemberOrderDto,
    paidText: String,
) {
    val next = globalOrdersScreenLambda11(editRows).map { row ->
        if (row.order.id == order.id) row.copy(paid = paidText) else row
    }
    globalOrdersScreenLambda12(editRows, next)
}

@Composable
private fun paidLabel(lang: String) {
    Text(globalOrdersScreenTr(lang, "orders.paid", "Bezahlt"))
}

private fun savePaidFlag(
    order: MemberOrderDto,
    scope: CoroutineScope,
    orders: MutableState<List<MemberOrderDto>?>,
    saving: MutableState<Int?>,
    dependencies: AppDependencies,
    statusMessage: MutableState<String?>,
    paid: Boolean,
) {
    // Only the paid flag is passed, and no status is given.
    globalOrdersScreenQuickSaveFlags(scope, orders, saving, dependencies, statusMessage, order.id, b = paid)
}

private fun updateBudgetValue(
    editRows: MutableState<List<OrderEditRow>>,
    order: MemberOrderDto,
    budgetText: String,
) {
    val next = globalOrdersScreenLambda11(editRows).map { row ->
        if (row.order.id == order.id) row.copy(budget = budgetText) else row
    }
    globalOrdersScreenLambda12(editRows, next)
}

@Composable
private fun budgetLabel(lang: String) {
    Text(globalOrdersScreenTr(lang, "orders.budget", "Budget"))
}

private fun launchSaveRow(
    scope: CoroutineScope,
    order: MemberOrderDto,
    orders: MutableState<List<MemberOrderDto>?>,
    dependencies: AppDependencies,
    clubId: Int,
    month: Int,
    row: OrderEditRow,
    savingOrderId: MutableState<Int?>,
    statusMessage: MutableState<String?>,
) {
    // Returns at once; the row is saved in a coroutine on the given scope.
    scope.launch {
        saveOrderRow(order, orders, dependencies, clubId, month, row, savingOrderId, statusMessage)
    }
}

@Composable
private fun RowScope.saveButtonText(isSaving: Boolean, lang: String) {
    // Shows an ellipsis instead of the label while this row is saving.
    Text(if (isSaving) "…" else globalOrdersScreenTr(lang, "common.save", "Speichern"))
}

// True when the whole value has the year-month form yyyy-MM.
private fun monthYyyyMmOrNull(value: String): Boolean = Regex("\\d{4}-\\d{2}").matches(value)

/**
 * Only the first two letters count, case-insensitively, so "EN_us" gives en-GB; every other
 * language, including an empty string, falls back to de-DE.
 */
private fun billingLocaleTag(language: String): String = when (language.lowercase(Locale.ROOT).take(2)) {
    "en" -> "en-GB"
    else -> "de-DE"
}

private fun runDeletable(status: String?): Boolean {
    // A null status becomes empty and so never counts as deletable; the match ignores case, so
    // "Draft" and "DRAFT" both qualify.
    val normalizedStatus = status?.lowercase(Locale.ROOT).orEmpty()
    return normalizedStatus == "generated" ||
        normalizedStatus == "draft" ||
        normalizedStatus == "error" ||
        normalizedStatus == "cancelled"
}
