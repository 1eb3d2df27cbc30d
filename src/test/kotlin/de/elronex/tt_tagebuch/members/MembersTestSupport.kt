package de.elronex.tt_tagebuch.members

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import de.elronex.tt_tagebuch.ShellTestSupport
import de.elronex.tt_tagebuch.ShellTestSupport.enterNewClub
import de.elronex.tt_tagebuch.ShellTestSupport.screen
import org.json.JSONArray
import org.json.JSONObject

/** A user with a new club open in the main tabs (through the UI) and its API access for preconditions. */
class MembersClub(val email: String, val token: String, val clubId: Int) {
    fun call(method: String, path: String, body: JSONObject? = null): String {
        val (code, text) = ShellTestSupport.http(method, path, body, token, email)
        check(code < 400) { "$method $path -> $code $text" }
        return text
    }

    /** Creates a member over HTTP (wire names as the app sends them) and returns its id. */
    fun member(first: String, last: String, extra: JSONObject = JSONObject()): Int {
        val body = JSONObject(extra.toString()).put("firstname", first).put("lastname", last)
        return JSONObject(call("POST", "/api/clubmembers/set/$clubId", body)).getJSONObject("member").getInt("id")
    }

    fun members(): List<JSONObject> = JSONArray(call("GET", "/api/clubmembers/get/$clubId/true")).let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }
    }

    fun memberNamed(first: String): JSONObject = members().first { it.getString("firstName") == first }

    companion object {
        fun AndroidComposeTestRule<*, *>.newClub(): MembersClub {
            val name = ShellTestSupport.uniqueName()
            val email = enterNewClub(name)
            val token = ShellTestSupport.apiLogin(email)
            val clubs = JSONArray(ShellTestSupport.http("GET", "/api/clubs", null, token, email).second)
            val id = (0 until clubs.length()).map { clubs.getJSONObject(it) }.first { it.getString("name") == name }.getInt("id")
            return MembersClub(email, token, id)
        }
    }
}

internal fun AndroidComposeTestRule<*, *>.onAllNodesWithTextCount(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().size

/** Taps an entry of an open dropdown menu (the popup's nodes come after the screen's). */
internal fun AndroidComposeTestRule<*, *>.clickMenuItem(text: String) {
    waitUntil(5_000) { waitForIdle(); onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
}

/** Scrolls the open list until a node with this text is composed (rows below the visible part are not). */
internal fun AndroidComposeTestRule<*, *>.showInList(text: String, substring: Boolean = false) {
    try {
        waitUntil(10_000) {
            waitForIdle()
            runCatching { onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = substring)) }.isSuccess
        }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("\"$text\" not found in the list. Screen:\n${screen()}", e)
    }
}

/** Waits until no input field holds this text any more (the screen clears it once the server took it). */
internal fun AndroidComposeTestRule<*, *>.waitFieldCleared(text: String) =
    waitUntil(10_000) { waitForIdle(); onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isEmpty() }

/** Ticks the selection checkbox of a member row ("Last, First"). */
internal fun AndroidComposeTestRule<*, *>.selectRow(row: String) {
    showInList(row)
    onAllNodes(isToggleable() and hasParent(hasText(row))).onFirst().performClick()
}

/** Waits for the image picker the tapped button starts. */
internal fun AndroidComposeTestRule<*, *>.awaitPicker() {
    try {
        waitUntil(5_000) { org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("no picker started. Screen:\n${screen()}", e)
    }
}

/** Answers the image picker the screen started with a JPEG file. */
internal fun pickImage(activity: android.app.Activity, name: String) {
    val file = java.io.File(activity.cacheDir, name)
    file.outputStream().use {
        android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it)
    }
    val shadow = org.robolectric.Shadows.shadowOf(activity)
    val started = checkNotNull(shadow.nextStartedActivityForResult) { "no picker started" }
    shadow.receiveResult(
        started.intent,
        android.app.Activity.RESULT_OK,
        android.content.Intent().setData(android.net.Uri.fromFile(file)),
    )
}
