/*
 * Unit tests for the plan's model rules, run with a kotlinx.serialization Json set up the way the
 * comment below describes the app's client. Plan items are ordered by the comparator the screen
 * uses. Drawing data is decoded whether it arrives as an embedded object, a JSON string or not at
 * all, and is then turned back into its code. The update request is encoded to check that an
 * explicit null group id is written.
 */
package de.elronex.tt_tagebuch.plan

import de.elronex.tt_tagebuch.app.ui.DiaryCourtDrawingData
import de.elronex.tt_tagebuch.app.ui.DiaryCourtStroke
import de.elronex.tt_tagebuch.app.ui.SameTrainingPlanScope
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import de.elronex.tt_tagebuch.shared.api.models.UpdateDiaryPlanActivityRequest
import de.elronex.tt_tagebuch.shared.api.models.drawingDataForDisplay
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Rules the plan jobs rest on: plan order, drawing data on the wire, and the explicit "no group". */
class PlanRulesTest {
    // The app's client configuration (AuthedHttpClient): defaults are not encoded.
    private val json = Json {
        // Unknown keys from the server are skipped instead of failing the decode, and
        // coerceInputValues lets a null or unfitting value fall back to the property's default.
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    @Test
    fun planIsOrderedByOrderIdThenId() {
        val items = listOf(
            DiaryDateActivityItem(id = 9, orderId = 2),
            DiaryDateActivityItem(id = 7, orderId = 2),
            DiaryDateActivityItem(id = 30, orderId = 1),
            DiaryDateActivityItem(id = 4, orderId = 1, groupId = 1),
        )
        // A group does not move an item out of the plan order.
        assertEquals(listOf(4, 30, 7, 9), items.sortedWith(SameTrainingPlanScope).map { it.id })
    }

    @Test
    fun drawingDataIsReadAsStringObjectOrNullAndDrawsItsCode() {
        val drawing = DiaryCourtDrawingData("AS2", "VH", "US", "5", listOf(DiaryCourtStroke("RH", "OS", "7")))
        val asObject = json.decodeFromString(DiaryDateActivityItem.serializer(), 
            """{"id":1,"predefinedActivity":{"id":3,"drawingData":${drawing.toJson()}},"drawingData":null}""",
        )
        val fromObject = DiaryCourtDrawingData.fromJson(asObject.predefinedActivity.drawingDataForDisplay())
        assertEquals("AS2 VH US -> 5 / RH OS -> 7", fromObject.fullCode())
        assertNull(asObject.drawingData)

        // Wraps the drawing JSON in quotes and escapes it, giving the string form in which drawing
        // data can also arrive.
        val quoted = JsonPrimitive(drawing.toJson()).toString()
        val asString = json.decodeFromString(DiaryDateActivityItem.serializer(), """{"id":2,"drawingData":$quoted}""")
        assertEquals(drawing, DiaryCourtDrawingData.fromJson(asString.drawingData))
        assertNull(json.decodeFromString(DiaryDateActivityItem.serializer(), """{"id":3}""").drawingData)
    }

    @Test
    fun removingTheGroupSendsAnExplicitNull() {
        // Although defaults are not encoded, groupId is written when it is null, while the other
        // unset fields stay out.
        assertEquals("""{"groupId":null}""", json.encodeToString(UpdateDiaryPlanActivityRequest.serializer(), UpdateDiaryPlanActivityRequest(groupId = null)))
        assertEquals(
            """{"duration":15,"groupId":4}""",
            json.encodeToString(UpdateDiaryPlanActivityRequest.serializer(), UpdateDiaryPlanActivityRequest(duration = 15, groupId = 4)),
        )
    }
}
