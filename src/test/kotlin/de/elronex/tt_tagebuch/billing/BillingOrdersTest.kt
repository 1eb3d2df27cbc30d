/*
 * Tests the orders list under More → Billing & orders, using data created over HTTP and the shared
 * navigation helpers at the end of the file. openMore logs in, waits for the club in the list,
 * selects it and opens a More entry. openBillingSection goes one level further, and openOrders
 * picks the orders section. order posts one order for a member and returns its id; extra fields
 * such as status or cost travel with the item. The tests check filtering across clubs and the
 * saving of edited amounts.
 */
package de.elronex.tt_tagebuch.billing

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.tournaments.Rule as ComposeRule
import de.elronex.tt_tagebuch.tournaments.TournamentStub
import de.elronex.tt_tagebuch.tournaments.clickText
import de.elronex.tt_tagebuch.tournaments.type
import de.elronex.tt_tagebuch.tournaments.waitFor
import de.elronex.tt_tagebuch.tournaments.waitNoText
import de.elronex.tt_tagebuch.tournaments.waitText
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** More → Billing & orders → Orders: the list across clubs, its filters, and editing one order. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp") // a phone-sized screen
class BillingOrdersTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * JSONObject.put changes extra in place, so the caller's object also receives the item.
     */
    private fun order(stub: TournamentStub, clubId: Int, memberId: Int, item: String, extra: JSONObject = JSONObject()) =
        stub.obj("POST", "/api/member-orders/$clubId/$memberId", extra.put("item", item)).getJSONObject("order").getInt("id")

    @Test
    fun ordersAcrossClubsSearchAndFilter() {
        val stub = TournamentStub().userWithClub()
        val anna = stub.member("Anna", "Schmidt")
        order(stub, stub.clubId, anna, "Trikot")
        // Paid and handed over is the state the list hides by default.
        order(stub, stub.clubId, anna, "Hose", JSONObject().put("status", "handed_over").put("paidConfirmed", true))
        val clubB = "TTC B ${UUID.randomUUID().toString().take(6)}"
        // A random suffix makes the second club's name unique in the stub, so it can be picked in
        // the club filter.
        val clubBId = stub.obj("POST", "/api/clubs", JSONObject().put("name", clubB)).getInt("id")
        stub.call("POST", "/api/clubmembers/set/$clubBId", JSONObject().put("firstname", "Max").put("lastname", "Muster"))
        // Max is the only member of the new club, so index 0 is his entry.
        val max = stub.arr("GET", "/api/clubmembers/get/$clubBId/true").getJSONObject(0).getInt("id")
        order(stub, clubBId, max, "Schläger")

        compose.openOrders(stub)
        compose.waitText("Trikot")
        compose.waitText("Schläger")
        // Paid and handed over: hidden until "Erledigte anzeigen".
        compose.waitNoText("Hose")
        // The first toggle on screen is the show-completed switch. Two taps restore the default.
        val showCompleted = compose.onAllNodes(isToggleable())[0]
        showCompleted.performClick()
        compose.waitText("Hose")
        showCompleted.performClick()
        compose.waitNoText("Hose")

        // The lower-case full name still finds Anna's order, so the search ignores case, and it
        // hides Max's order.
        compose.type("Suche", "anna schmidt")
        compose.waitNoText("Schläger")
        compose.waitText("Trikot")
        compose.type("Suche", "nichts davon")
        compose.waitText("Keine Bestellungen.")
        // Clearing the search first leaves the club filter as the only filter in effect.
        compose.type("Suche", "")

        compose.clickText("Alle Vereine")
        compose.clickText(clubB)
        compose.waitNoText("Trikot")
        compose.waitText("Schläger")
    }

    @Test
    fun editOrderSavesNormalisedAmountsAndQuickStatus() {
        val stub = TournamentStub().userWithClub()
        val anna = stub.member("Anna", "Schmidt")
        val id = order(stub, stub.clubId, anna, "Trikot", JSONObject().put("cost", 12.5))
        // Reads the member's first stored order afresh on each call, so it can be used for
        // polling.
        fun stored() = stub.obj("GET", "/api/member-orders/${stub.clubId}/$anna").getJSONArray("orders").getJSONObject(0)

        compose.openOrders(stub)
        compose.waitText("Trikot")
        // 12,5 is the stored 12.5: nothing changed, Save stays off.
        compose.type("Kosten", "12,5")
        compose.onNode(hasText("Speichern") and hasClickAction()).assertIsNotEnabled()
        // Cost 12.50 minus 10 paid leaves 2.50 open, shown with a comma and the euro sign.
        compose.type("Bezahlt", "10")
        compose.waitText("Offen: 2,50 €")
        compose.onNode(hasText("Speichern") and hasClickAction()).assertIsEnabled()
        compose.clickText("Speichern")
        // Polls because saving is asynchronous. The unchanged cost and id show that the order was
        // updated, not recreated.
        compose.waitUntil(10_000) { stored().getDouble("paidAmount") == 10.0 }
        assertEquals(12.5, stored().getDouble("cost"), 0.0)
        assertEquals(id, stored().getInt("id"))

        // A status button saves at once; the server adds a history entry.
        compose.clickText("bestellt")
        compose.waitUntil(10_000) { stored().getString("status") == "ordered" }
        compose.waitText("Verlauf (3)")
    }
}

/** Logs in, selects the stub user's club and opens More → Billing & orders → Orders. */
fun ComposeRule.openOrders(stub: TournamentStub) = openBillingSection(stub, "Bestellungen")

/**
 * Opens the billing entry in More and then the named section inside it.
 */
fun ComposeRule.openBillingSection(stub: TournamentStub, section: String) {
    openMore(stub, "Abrechnung & Bestellungen")
    clickText(section)
}

fun ComposeRule.openMore(stub: TournamentStub, entry: String) {
    // Waits up to 15 s for the login form, because the start screen stays until the stored session
    // has been checked.
    waitUntil(15_000) { onAllNodes(hasText("E-Mail")).fetchSemanticsNodes().isNotEmpty() }
    type("E-Mail", stub.email)
    type("Passwort", stub.password)
    clickText("Anmelden")
    // Logging in and loading the club list can take a while on a busy machine.
    waitFor(hasText(stub.clubName) and hasClickAction(), timeoutMs = 30_000)
    clickText(stub.clubName)
    // Mehr opens the More menu, where entry is chosen by its visible label.
    clickText("Mehr")
    clickText(entry)
}
