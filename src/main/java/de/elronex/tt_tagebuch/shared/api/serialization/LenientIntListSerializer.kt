/*
 * Decodes id lists leniently from JSON and uses the strict list serializer for any other format;
 * encoding always writes a plain array of numbers.
 */
package de.elronex.tt_tagebuch.shared.api.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Player-id lists as the server stores them: a JSON array of numbers or numeric strings, a string
 * holding such an array or comma-separated ids, or null; anything else gives an empty list.
 */
object LenientIntListSerializer : KSerializer<List<Int>> {
    /**
     * Used for encoding, for the descriptor and for non-JSON decoding.
     */
    private val delegate = ListSerializer(Int.serializer())
    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun serialize(encoder: Encoder, value: List<Int>) = delegate.serialize(encoder, value)

    override fun deserialize(decoder: Decoder): List<Int> {
        // Non-JSON decoders have no element tree, so the strict list reader handles them.
        val input = decoder as? JsonDecoder ?: return delegate.deserialize(decoder)
        return idsOf(input.decodeJsonElement())
    }

    /**
     * Unusable entries are dropped one by one: [1, "2", "x", null, [3]] gives [1, 2].
     */
    private fun idsOf(element: JsonElement): List<Int> = when (element) {
        is JsonNull -> emptyList()
        is JsonArray -> element.mapNotNull { (it as? JsonPrimitive)?.content?.trim()?.toIntOrNull() }
        is JsonPrimitive -> {
            val text = element.content.trim()
            if (text.startsWith("[")) {
                // A string such as "[3,4]" is parsed and read again as an array; broken JSON gives
                // an empty list.
                runCatching { idsOf(Json.parseToJsonElement(text)) }.getOrDefault(emptyList())
            } else {
                // "5, 6,x" gives [5, 6]; an empty string gives an empty list.
                text.split(',').mapNotNull { it.trim().toIntOrNull() }
            }
        }
        else -> emptyList()
    }
}
