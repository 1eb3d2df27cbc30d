/*
 * Holds one drawn stroke sequence (start position, stroke, spin, target and follow-up strokes) and
 * renders it as a text code and as a JSON object with fixed keys. fromJson reads those keys back,
 * using defaults for anything missing or malformed.
 */
package de.elronex.tt_tagebuch.app.ui

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

data class DiaryCourtDrawingData(
    val start: String = "AS2",
    val stroke: String = "VH",
    val spin: String = "",
    val target: String = "",
    val additionalStrokes: List<DiaryCourtStroke> = emptyList()
) {
    /**
     * The default instance is not valid, since spin and target start empty.
     */
    val valid: Boolean
        get() = start.isNotBlank() && stroke.isNotBlank() && spin.isNotBlank() && target.isNotBlank()

    /**
     * Example: start AS2, stroke VH, spin X, target T1 and one follow-up RH/US to T2 give "AS2 VH
     * X -> T1 / RH US -> T2"; the final trim drops the trailing space when spin and target are
     * both blank.
     */
    fun fullCode(): String = buildString {
        append("$start $stroke $spin")
        if (target.isNotBlank()) append(" -> $target")
        additionalStrokes.forEach { followUp ->
            append(" / ${followUp.side} ${followUp.type} -> ${followUp.target}")
        }
    }.trim()

    fun toJson(): String = buildJsonObject {
        put("selectedStartPosition", start)
        // Derived from start only: AS1 maps to top, AS3 to bottom and any other value, including
        // the default AS2, to middle.
        put(
            "selectedCirclePosition",
            when (start) {
                "AS1" -> "top"
                "AS3" -> "bottom"
                else -> "middle"
            }
        )
        put("strokeType", stroke)
        put("spinType", spin)
        put("targetPosition", target)
        // The main stroke counts as number one, so follow-ups are numbered from two below.
        put("exerciseCounter", additionalStrokes.size + 1)
        put("code", fullCode())
        put("renderCode", fullCode())
        putJsonArray("additionalStrokes") {
            additionalStrokes.forEachIndexed { index, followUp ->
                add(
                    buildJsonObject {
                        put("side", followUp.side)
                        put("type", followUp.type)
                        put("targetPosition", followUp.target)
                        put("counter", index + 2)
                    }
                )
            }
        }
    }.toString()

    companion object {
        fun fromJson(raw: String?): DiaryCourtDrawingData {
            if (raw.isNullOrBlank()) return DiaryCourtDrawingData()
            // Malformed JSON or a root that is not an object yields the defaults instead of an
            // exception.
            val root = runCatching { Json.parseToJsonElement(raw) as? JsonObject }.getOrNull()
                ?: return DiaryCourtDrawingData()
            // Entries that are not objects or lack a target are dropped before the cap, so the
            // first four usable follow-ups are kept; a missing side or type becomes VH or US.
            val additionalStrokes = (root["additionalStrokes"] as? JsonArray)
                .orEmpty()
                .mapNotNull { element ->
                    val item = element as? JsonObject ?: return@mapNotNull null
                    val target = item["targetPosition"]?.jsonPrimitive?.contentOrNull.orEmpty()
                    if (target.isBlank()) return@mapNotNull null
                    DiaryCourtStroke(
                        side = item["side"]?.jsonPrimitive?.contentOrNull ?: "VH",
                        type = item["type"]?.jsonPrimitive?.contentOrNull ?: "US",
                        target = target
                    )
                }
                .take(4)
            return DiaryCourtDrawingData(
                start = root.stringValue("selectedStartPosition", "AS2"),
                stroke = root.stringValue("strokeType", "VH"),
                spin = root.stringValue("spinType", ""),
                target = root.stringValue("targetPosition", ""),
                additionalStrokes = additionalStrokes
            )
        }

        private fun JsonObject.stringValue(key: String, default: String): String {
            return this[key]?.jsonPrimitive?.contentOrNull ?: default
        }
    }
}

/** A follow-up stroke of a drawing: stroke side (VH/RH), stroke type (US/OS/...) and target field. */
data class DiaryCourtStroke(
    val side: String,
    val type: String,
    val target: String,
)
