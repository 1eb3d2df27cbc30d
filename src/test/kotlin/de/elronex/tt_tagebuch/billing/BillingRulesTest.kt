/*
 * Unit tests for the billing helpers, run without the UI. They cover parsing amounts to
 * non-negative cents, change detection and the open amount on an order edit row, the month format
 * check, the billing locale tag and which run statuses can be deleted.
 */
package de.elronex.tt_tagebuch.billing

import de.elronex.tt_tagebuch.app.ui.OrderEditRow
import de.elronex.tt_tagebuch.app.ui.billingLocaleTag
import de.elronex.tt_tagebuch.app.ui.hasChanges
import de.elronex.tt_tagebuch.app.ui.monthYyyyMmOrNull
import de.elronex.tt_tagebuch.app.ui.normalizeAmount
import de.elronex.tt_tagebuch.app.ui.openAmount
import de.elronex.tt_tagebuch.app.ui.runDeletable
import de.elronex.tt_tagebuch.app.ui.toEditRow
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BillingRulesTest {
    @Test
    fun amountsAreNormalisedToNonNegativeCents() {
        assertEquals(12.5, normalizeAmount("12,50"), 0.0)
        // 3.456 rounds to 3.46 and surrounding spaces are ignored. Negatives, words and NaN all
        // become 0.
        assertEquals(3.46, normalizeAmount(" 3.456 "), 0.0)
        assertEquals(0.0, normalizeAmount("-4"), 0.0)
        assertEquals(0.0, normalizeAmount("zwölf"), 0.0)
        assertEquals(0.0, normalizeAmount(Double.NaN), 0.0)
    }

    @Test
    fun orderRowChangesAndOpenAmount() {
        val row = MemberOrderDto(id = 1, item = "Trikot", cost = 12.5, paidAmount = 0.0).toEditRow()
        assertFalse(row.copy(draftCost = "12,50").hasChanges())
        assertTrue(row.copy(draftCost = "12,51").hasChanges())
        assertTrue(row.copy(draftStatus = "ordered").hasChanges())
        // The open amount is cost minus paid, 12.5 − 10 = 2.5, and it floors at zero when paid
        // exceeds cost.
        assertEquals(2.5, row.copy(draftPaidAmount = "10").openAmount(), 1e-9)
        assertEquals(0.0, row.copy(draftPaidAmount = "20").openAmount(), 0.0)
    }

    @Test
    fun billingMonthLocaleAndDeletableRuns() {
        assertTrue(monthYyyyMmOrNull("2025-01"))
        assertFalse(monthYyyyMmOrNull("2025-1"))
        assertFalse(monthYyyyMmOrNull("01-2025"))
        // en-US maps to en-GB, and fr falls back to de-DE.
        assertEquals("en-GB", billingLocaleTag("en-US"))
        assertEquals("de-DE", billingLocaleTag("fr"))
        // The status check ignores case, so Generated counts as deletable.
        assertTrue(runDeletable("Generated"))
        assertFalse(runDeletable("processing"))
        assertFalse(runDeletable(null))
    }
}
