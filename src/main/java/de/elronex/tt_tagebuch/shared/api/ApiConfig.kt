package de.elronex.tt_tagebuch.shared.api

/** Base URL of the backend; every Api call is relative to it. */
class ApiConfig(val baseUrl: String)

fun ApiConfig.toAbsoluteUrl(relativeOrAbsolute: String): String {
    val t = relativeOrAbsolute.trim()
    if (t.startsWith("http://", ignoreCase = true) || t.startsWith("https://", ignoreCase = true)) return t
    // Trailing base slashes are dropped and one leading slash is ensured: "a/" plus "x" gives
    // "a/x".
    return baseUrl.trimEnd('/') + (if (t.startsWith("/")) t else "/$t")
}

fun memberProfileImagePath(clubId: Int, memberId: Int): String =
    "/api/clubmembers/image/$clubId/$memberId"
