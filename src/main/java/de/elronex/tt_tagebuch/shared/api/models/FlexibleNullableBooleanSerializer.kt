/*
 * Lets Boolean? fields accept the mixed boolean forms a JSON reply may carry, while writing back
 * only plain JSON booleans or null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/** Reads true/false, 0/1 and "true"/"false" (any case) as a Boolean; null and other values as null. */
object FlexibleNullableBooleanSerializer : KSerializer<Boolean?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FlexibleNullableBoolean", PrimitiveKind.BOOLEAN)

    override fun deserialize(decoder: Decoder): Boolean? {
        // Outside JSON there is no element tree, so a plain boolean is read directly and the
        // lenient rules do not apply.
        val element = (decoder as? JsonDecoder)?.decodeJsonElement() ?: return decoder.decodeBoolean()
        // Arrays and objects give null instead of failing the whole enclosing object.
        if (element is JsonNull || element !is JsonPrimitive) return null
        // Trimming and lowercasing make " TRUE " true; only exactly 1 and 0 count as numbers, so 2
        // or 1.0 give null.
        return when (element.content.trim().lowercase()) {
            "true", "1" -> true
            "false", "0" -> false
            else -> null
        }
    }

    override fun serialize(encoder: Encoder, value: Boolean?) {
        // Always writes a real boolean, never 0/1 or a string.
        if (value == null) encoder.encodeNull() else encoder.encodeBoolean(value)
    }
}
