/*
 * Drives the club-admin screens end to end against the stub backend. Each test builds an admin
 * with a club through TournamentStub and adds requesting accounts over HTTP. It then logs in
 * through the UI with openMore and checks both what the screen shows and what the backend now
 * returns. requester takes a second account through register, the stub's mail endpoint for the
 * activation code, activation, login and a join request. Backend state is polled with waitUntil,
 * because a tap in the UI saves asynchronously.
 */
package de.elronex.tt_tagebuch.admin

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.billing.openMore
import de.elronex.tt_tagebuch.tournaments.TournamentStub
import de.elronex.tt_tagebuch.tournaments.clickText
import de.elronex.tt_tagebuch.tournaments.type
import de.elronex.tt_tagebuch.tournaments.waitNoText
import de.elronex.tt_tagebuch.tournaments.waitText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** More → Club admin: access requests, member permissions, role, access switch, API logs. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp") // a phone-sized screen
class ClubAdminTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** A second account that asks for access to the admin's club. */
    private fun requester(admin: TournamentStub): TournamentStub {
        val other = TournamentStub()
        other.call("POST", "/api/auth/register", JSONObject().put("email", other.email).put("password", other.password))
        // Reads the activation code from the stub's mail endpoint instead of an inbox.
        val code = other.obj("GET", "/__stub/mail?email=${other.email}").getString("activationCode")
        other.call("GET", "/api/auth/activate/$code")
        // The login token authorises this account's join request and its later permission lookups.
        other.token = other.obj("POST", "/api/auth/login", JSONObject().put("email", other.email).put("password", other.password)).getString("token")
        other.call("GET", "/api/clubs/request/${admin.clubId}")
        // Set only on the local object, so perms() queries the admin's club as this account.
        // Access still depends on the admin's approval.
        other.clubId = admin.clubId
        return other
    }

    @Test
    fun pendingRequestsApproveAndReject() {
        val admin = TournamentStub().userWithClub()
        val first = requester(admin)
        val second = requester(admin)
        compose.openMore(admin, "Vereinsverwaltung")
        compose.clickText("Vereinsverwaltung")
        compose.waitText(first.email)
        compose.waitText(second.email)
        // The test relies on the rows listing in request order. The first Freigeben acts on first,
        // and the Ablehnen that remains afterwards acts on second.
        compose.clickText("Freigeben")
        // The permission lookup fails until the approval is stored, and runCatching turns each
        // failure into another poll.
        compose.waitUntil(10_000) { runCatching { first.obj("GET", "/api/permissions/${admin.clubId}") }.isSuccess }
        compose.waitNoText(first.email)
        compose.clickText("Ablehnen")
        compose.waitText("Keine ausstehenden Anträge.")
        // A rejected request leaves second without access, so the same lookup must fail.
        assertTrue(runCatching { second.obj("GET", "/api/permissions/${admin.clubId}") }.isFailure)
    }

    @Test
    fun memberOverridesRoleAndAccess() {
        val admin = TournamentStub().userWithClub()
        val member = requester(admin)
        // Approves over HTTP with the userId found in the pending list, so the test starts with an
        // existing member.
        admin.call("POST", "/api/clubs/approve", JSONObject().put("clubId", admin.clubId).put("requestingUserId", userId(admin, member)))
        compose.openMore(admin, "Vereinsverwaltung")
        compose.clickText("Berechtigungen")
        compose.waitText(member.email)

        // Role: member -> trainer from the role menu.
        compose.clickText("Mitglied")
        compose.clickText("Trainer")
        // Polls the member's own permission entry until the stored role reads trainer.
        compose.waitUntil(10_000) { perms(member).getString("role") == "trainer" }

        // Override: one tap turns the inherited diary read ("Standard (Ja)") into an explicit allow.
        compose.clickText("Anpassen…")
        compose.clickText("Standard (Ja)", substring = true)
        compose.waitText("Erlaubt")
        compose.clickText("Speichern")
        compose.waitUntil(10_000) {
            // Picks the member's row by excluding the admin's id. The club has only these two
            // people, so one row remains.
            val row = admin.arr("GET", "/api/permissions/${admin.clubId}/members").let { rows ->
                (0 until rows.length()).map { rows.getJSONObject(it) }.first { it.getInt("userId") != adminId(admin) }
            }
            // A missing permissions or diary object reads as null, so the check keeps polling
            // until read is stored as true.
            row.optJSONObject("permissions")?.optJSONObject("diary")?.optBoolean("read") == true
        }

        // Access off: the member loses the club.
        compose.onAllNodes(isToggleable())[0].performClick()
        // Revoked access makes the member's own permission lookup fail.
        compose.waitUntil(10_000) { runCatching { perms(member) }.isFailure }
    }

    @Test
    fun apiLogsFilterPageAndDetail() {
        val admin = TournamentStub().userWithClub()
        // Three calls leave exactly three log entries under this path, which is why the filtered
        // list below shows 1–3 / 3.
        repeat(3) { admin.call("GET", "/api/billing/templates/${admin.clubId}") }
        compose.openMore(admin, "Vereinsverwaltung")
        compose.clickText("Logs")
        compose.waitText("/api/", substring = true)
        compose.type("Pfad enthält", "/api/billing/templates")
        compose.clickText("Anwenden")
        compose.waitText("1–3 / 3")
        compose.clickText("/api/billing/templates/${admin.clubId}", substring = true)
        compose.waitText("method=GET")
        compose.waitText("status=200")
        compose.clickText("Schließen")
        compose.type("Pfad enthält", "/gibt-es-nicht")
        compose.clickText("Anwenden")
        // A filter that matches nothing shows the empty range 1–0 / 0.
        compose.waitText("1–0 / 0")
    }

    /**
     * Logs in again only to read the admin's user id from the login response.
     */
    private fun adminId(admin: TournamentStub) =
        admin.obj("POST", "/api/auth/login", JSONObject().put("email", admin.email).put("password", admin.password))
            .getJSONObject("user").getInt("id")

    private fun perms(member: TournamentStub) = member.obj("GET", "/api/permissions/${member.clubId}")

    private fun userId(admin: TournamentStub, member: TournamentStub): Int {
        // Reads the pending requests as the admin and matches them by email, the only thing the
        // test knows about the member.
        val rows = admin.arr("GET", "/api/clubs/pending/${admin.clubId}")
        return (0 until rows.length()).map { rows.getJSONObject(it) }
            .first { it.optJSONObject("user")?.optString("email") == member.email }.getInt("userId")
    }
}

