/*
 * Turns any throwable into a German message for the user: API 401 and 403 get fixed texts,
 * network-like failures get a connection hint, and anything else gets its raw message or the given
 * fallback.
 */
package de.elronex.tt_tagebuch.shared.state

import de.elronex.tt_tagebuch.shared.api.http.ApiException

fun Throwable.toUserMessage(fallback: String): String {
    if (this is ApiException) {
        return when (statusCode) {
            401 -> "Session abgelaufen. Bitte erneut anmelden."
            403 -> "Keine Berechtigung für diese Aktion."
            else -> message ?: fallback
        }
    }

    val raw = message.orEmpty()
    val normalized = raw.lowercase()
    return when {
        // Matching is a case-insensitive substring search, so "Read timeout" or "Network is
        // unreachable" both become the connection hint.
        normalized.contains("failed to connect") ||
            normalized.contains("unable to resolve") ||
            normalized.contains("connection refused") ||
            normalized.contains("timeout") ||
            normalized.contains("network") ->
            "Keine Netzwerkverbindung zum Backend. Bitte Verbindung und Backend-URL prüfen."
        raw.isNotBlank() -> raw
        else -> fallback
    }
}
