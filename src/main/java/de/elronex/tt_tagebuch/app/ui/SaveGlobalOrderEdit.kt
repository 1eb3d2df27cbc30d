/*
 * Saves one order row's drafts to the server and, when the server answers with the order, swaps
 * that version into the row list. While the request runs, the order id is held in savingIds, and
 * any error's message goes to err.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderDto
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderPatchBody

internal suspend fun saveGlobalOrderEdit(
    savingIds: MutableState<Set<Int>>,
    dependencies: AppDependencies,
    cid: Int,
    mid: Int,
    dto: MemberOrderDto,
    row: OrderEditRow,
    rows: MutableState<List<OrderEditRow>>,
    err: MutableState<String?>,
) {
    // Marking the id first lets the UI treat this row as saving, and the finally block clears it
    // again.
    savingIds.value = savingIds.value + dto.id
    try {
        val body = MemberOrderPatchBody(
            item = row.draftItem.trim(),
            status = row.draftStatus,
            cost = normalizeAmount(row.draftCost),
            paidAmount = normalizeAmount(row.draftPaidAmount),
            budget = normalizeAmount(row.draftBudget),
            paidConfirmed = row.draftPaidConfirmed,
        )
        val updated = dependencies.memberOrdersApi.update(cid, mid, dto.id, body).order
        // Without a returned order the rows stay as they are, drafts included.
        if (updated != null) {
            // Replace the edited row with the server's version of the order
            rows.value = rows.value.map { item ->
                if (item.order.id == dto.id) updated.toEditRow() else item
            }
        }
    } catch (ex: Throwable) {
        err.value = ex.message
    } finally {
        savingIds.value = savingIds.value - dto.id
    }
}
