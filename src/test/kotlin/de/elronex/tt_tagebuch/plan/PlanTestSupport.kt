/*
 * Helpers for the training-plan UI tests. PlanDay prepares server state over HTTP before the UI
 * starts: a user, a club with a random name and one training day, plus groups, plan activities and
 * participants on demand. It also reads the plan and the participant links back for assertions.
 * The rule extensions wait for a node to appear or vanish, tap it only once it is clickable and
 * enabled, type into dialog fields, and narrow a match to a dialog, the plan toolbar or a tagged
 * plan row. openPlan needs a built PlanDay, since it logs in with the stub's credentials and picks
 * the club by name.
 */
package de.elronex.tt_tagebuch.plan

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import de.elronex.tt_tagebuch.ShellTestSupport
import de.elronex.tt_tagebuch.diary.DiaryStub
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The alias accepts any compose test rule, whichever activity it hosts.
 */
typealias PlanRule = AndroidComposeTestRule<*, *>

/** A user owning a fresh club with one training day on 04.03.2025 (set up over HTTP). */
class PlanDay {
    // The random suffix keeps club names distinct, which openPlan relies on when it picks the club
    // by its name.
    val clubName = "Plan ${UUID.randomUUID().toString().take(8)}"
    val stub = DiaryStub("plan-${UUID.randomUUID().toString().take(8)}@example.org").userWithClub(clubName)
    // Properties initialise in declaration order, so stub, and with it its club, exists before the
    // day is created.
    val dateId = stub.date("2025-03-04")

    fun group(name: String): Int =
        stub.obj("POST", "/api/group", JSONObject().put("clubId", stub.clubId).put("diaryDateId", dateId).put("name", name).put("lead", JSONObject.NULL))
            .getInt("id")

    // A missing duration is sent as an explicit JSON null, and a timeblock item is the container
    // that group activities point to through timeblockId.
    fun activity(name: String, duration: Int? = null, timeblock: Boolean = false): Int =
        stub.obj(
            "POST", "/api/diary-date-activities/${stub.clubId}",
            JSONObject().put("diaryDateId", dateId).put("activity", name).put("isTimeblock", timeblock).put("duration", duration ?: JSONObject.NULL),
        ).getInt("id")

    /** Marks the member present; returns the participant row id. */
    fun participant(memberId: Int): Int =
        stub.obj("POST", "/api/participants/add", JSONObject().put("diaryDateId", dateId).put("memberId", memberId)).getInt("id")

    fun plan(): JSONArray = stub.arr("/api/diary-date-activities/${stub.clubId}/$dateId")
    // Collects the participant row ids linked to a plan or group activity, as a set so that order
    // and duplicates do not matter.
    fun links(activityId: Int): Set<Int> {
        val a = stub.arr("/api/diary-member-activities/${stub.clubId}/$activityId")
        return (0 until a.length()).map { a.getJSONObject(it).getInt("participantId") }.toSet()
    }
}

fun PlanRule.waitText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) =
    waitUntil(timeoutMs) { waitForIdle(); onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

fun PlanRule.waitNoText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) =
    waitUntil(timeoutMs) { waitForIdle(); onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isEmpty() }

fun PlanRule.click(matcher: SemanticsMatcher) {
    // A button is disabled while the plan saves: a tap then would be lost.
    waitUntil(20_000) { waitForIdle(); onAllNodes(matcher and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    // Scrolling is tried but its failure is ignored, because a node need not sit in a scrollable
    // container; the first enabled match is tapped.
    onAllNodes(matcher and hasClickAction() and isEnabled()).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    waitForIdle()
}

fun PlanRule.clickText(text: String, substring: Boolean = false) = click(hasText(text, substring))

/** A button of the plan section's toolbar or of a plan row ([row] = position in the plan, from 0). */
fun PlanRule.clickInRow(row: Int, text: String) = click(hasText(text) and hasAnyAncestor(hasTestTag("planItem:$row")))

fun PlanRule.clickInToolbar(text: String) = click(hasText(text) and hasAnyAncestor(hasTestTag("planToolbar")))

/**
 * Limiting the match to nodes inside a dialog keeps a label that also appears on the screen behind
 * it from being tapped.
 */
fun PlanRule.clickInDialog(text: String, substring: Boolean = false) = click(hasText(text, substring) and hasAnyAncestor(isDialog()))

fun PlanRule.typeInDialog(label: String, value: String) {
    val m = hasText(label) and hasSetTextAction() and hasAnyAncestor(isDialog())
    waitUntil(20_000) { waitForIdle(); onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    // The text is replaced rather than appended, so the field's previous value is overwritten and
    // an empty value clears it.
    onAllNodes(m).onFirst().apply { runCatching { performScrollTo() } }.performTextReplacement(value)
    waitForIdle()
}

/** Logs in through the login screen, picks the club and opens the training day from the Diary tab's list. */
fun PlanRule.openPlan(day: PlanDay) {
    with(ShellTestSupport) {
        loginThroughUi(day.stub.email, day.stub.password)
        waitForText("Verein auswählen")
        // The club list holds every club of the stub; scroll to ours once it has loaded.
        waitUntil(20_000) { runCatching { onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(day.clubName)) }.isSuccess }
        clickText(day.clubName)
        openTab("Tagebuch")
    }
    clickText("04.03.2025")
    // Waits for the day screen's scrollable content, then scrolls to the plan section, which may
    // lie below the visible part.
    waitUntil(20_000) { onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Trainingsplan"))
    waitText("Trainingsplan")
    waitForIdle()
}
