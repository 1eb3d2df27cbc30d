package de.elronex.tt_tagebuch.shared.api.http

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

private val looseJson = Json { ignoreUnknownKeys = true }

/**
 * Extracts a user-facing message from a backend error body: `error` (wins) or `message`.
 * If neither exists, returns the body text (cut to 500 characters); an empty body yields
 * [fallback]. Maps a small set of backend tokens to German UI strings.
 */
suspend fun HttpResponse.userFacingErrorOr(fallback: String): String {
    // A failed body read counts as an empty body, so the caller still gets [fallback].
    val text = runCatching { bodyAsText() }.getOrNull().orEmpty().trim()
    if (text.isEmpty()) return fallback
    val fromJson = runCatching {
        // Non-object JSON (array, string, number) falls through to the raw text. If `error` is an
        // object or array, jsonPrimitive throws, so `message` is skipped too.
        val element = looseJson.parseToJsonElement(text) as? JsonObject
        element?.run {
            get("error")?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
                ?: get("message")?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
        }
    }.getOrNull()
    // A 600-character plain body becomes its first 500 characters plus "…".
    val raw = fromJson ?: text.take(500).let { if (text.length > 500) "$it…" else it }
    return mapKnownBackendErrorTokens(raw)
}

private fun mapKnownBackendErrorTokens(raw: String): String {
    // Only a whole-message match is mapped, ignoring case and outer spaces.
    val key = raw.trim().lowercase()
    return when (key) {
        "notrequested" -> "Für diesen Verein wurde kein Zugriff beantragt."
        "alreadyexists" -> "Ein Verein mit diesem Namen existiert bereits."
        "noaccess" -> "Kein Zugriff auf diese Ressource."
        "internalerror" -> "Serverfehler. Bitte später erneut versuchen."
        else -> raw
    }
}
