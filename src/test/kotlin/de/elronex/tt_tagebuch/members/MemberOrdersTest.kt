/*
 * Creates orders from a member's detail screen. The test first checks that an empty article is
 * rejected, then that each new order appears as requested while the earlier ones stay listed.
 */
package de.elronex.tt_tagebuch.members

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.clickText
import de.elronex.tt_tagebuch.ShellTestSupport.field
import de.elronex.tt_tagebuch.ShellTestSupport.openTab
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.members.MembersClub.Companion.newClub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MemberOrdersTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun listsAndCreatesOrdersOfAMember() {
        val club = compose.newClub()
        club.member("Olga", "Order")
        compose.openTab("Mitglieder")
        compose.clickText("Order, Olga")
        // The orders header names the member by first name.
        compose.waitForText("Bestellungen: Olga")
        compose.waitForText("Für dieses Mitglied gibt es noch keine Bestellungen.")
        compose.clickText("Bestellung anlegen")
        // Creating with an empty article shows an error instead of an order.
        compose.waitForText("Bitte einen Artikel eingeben.")
        compose.field("Artikel").performTextInput("Hoodie")
        compose.clickText("Bestellung anlegen")
        // Substring match, since the order row carries more text than article and status.
        compose.waitForText("Hoodie – angefragt", substring = true)
        compose.field("Artikel").performTextInput("Trikot")
        compose.clickText("Bestellung anlegen")
        compose.waitForText("Trikot – angefragt", substring = true)
        // The first order is still listed after the second is added.
        compose.waitForText("Hoodie – angefragt", substring = true)
    }
}
