/*
 * Routes the chosen billing or orders section to its screen and handles system back. The helpers
 * turn a stored order into editable text drafts with toEditRow, then compare those drafts with the
 * stored values at cent precision and derive the unpaid amount.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderDto
import kotlin.math.max
import kotlin.math.round

internal val HubPad = 16.dp
internal val TouchMin = 48.dp
/**
 * Pairs each stored status value with its text key, in the order listed.
 */
internal val orderStatuses = listOf(
    "requested" to "orders.statusRequested",
    "ordered" to "orders.statusOrdered",
    "arrived" to "orders.statusArrived",
    "handed_over" to "orders.statusHandedOver",
)

enum class BillingOrdersSection { Orders, Billing }

/** One order card: the stored order plus the texts being edited. */
data class OrderEditRow(
    val order: MemberOrderDto,
    val draftItem: String,
    val draftStatus: String,
    val draftCost: String,
    val draftPaidAmount: String,
    val draftBudget: String,
    val draftPaidConfirmed: Boolean,
)

@Composable
fun BillingOrdersFlowScreen(
    section: BillingOrdersSection,
    dependencies: AppDependencies,
    onBack: () -> Unit,
) {
    /**
     * System back calls the same onBack that both screens receive.
     */
    BackHandler(onBack = onBack)
    when (section) {
        BillingOrdersSection.Orders -> GlobalOrdersScreen(dependencies, onBack)
        BillingOrdersSection.Billing -> BillingClubScreen(dependencies, onBack)
    }
}

// Accepts a comma as decimal separator; rounds to cents and never returns a negative amount.
internal fun normalizeAmount(value: String): Double =
    value
        .replace(',', '.')
        .trim()
        .toDoubleOrNull()
        ?.takeIf { it.isFinite() }
        ?.let { max(0.0, round(it * 100.0) / 100.0) }
        ?: 0.0

/**
 * Applies the same cent rounding and zero floor to stored values, so hasChanges compares like with
 * like; NaN or infinity become 0.
 */
internal fun normalizeAmount(value: Double): Double =
    if (value.isFinite()) max(0.0, round(value * 100.0) / 100.0) else 0.0

/**
 * Amounts become plain number text, for example 12.5 becomes "12.5", which parses back to the same
 * value, so a fresh row reports no changes.
 */
internal fun MemberOrderDto.toEditRow(): OrderEditRow = OrderEditRow(
    order = this,
    draftItem = item,
    draftStatus = status,
    draftCost = "$cost",
    draftPaidAmount = "$paidAmount",
    draftBudget = "$budget",
    draftPaidConfirmed = paidConfirmed,
)

/**
 * Amounts count as equal after normalizing, so a draft "12,50" matches a stored 12.5; item and
 * status must match exactly.
 */
internal fun OrderEditRow.hasChanges(): Boolean =
    draftItem != order.item ||
        draftStatus != order.status ||
        normalizeAmount(draftCost) != normalizeAmount(order.cost) ||
        normalizeAmount(draftPaidAmount) != normalizeAmount(order.paidAmount) ||
        normalizeAmount(draftBudget) != normalizeAmount(order.budget) ||
        draftPaidConfirmed != order.paidConfirmed

/**
 * For example, cost 20 and paid "7,5" give 12.5; paid 25.5 would go negative, so the result is 0.
 */
internal fun OrderEditRow.openAmount(): Double =
    max(0.0, normalizeAmount(draftCost) - normalizeAmount(draftPaidAmount))
