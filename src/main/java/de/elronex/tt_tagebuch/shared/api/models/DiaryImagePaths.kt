package de.elronex.tt_tagebuch.shared.api.models

/**
 * Only links containing /image/<digits> count as displayable, so "api/image/12" becomes
 * "/api/image/12".
 */
private val imageIdInPath = Regex("""/image/(\d+)""")

/**
 * Relativer Bildpfad, immer mit führendem `/`. Wenn [PredefinedActivitySummary.imageLink] nicht parsebar ist,
 * bleibt null.
 */
fun PredefinedActivitySummary?.imageRelativePath(): String? {
    if (this == null || !hasDisplayableImage()) return null
    // The !! cannot throw, because the check above passes only for a non-null, non-blank link.
    val link = imageLink!!.trim()
    return if (link.startsWith("/")) link else "/$link"
}

/**
 * True, wenn ein Bild angefordert werden kann ([imageRelativePath] nicht null).
 */
fun PredefinedActivitySummary?.hasDisplayableImage(): Boolean {
    if (this == null) return false
    val link = imageLink?.trim()?.takeIf { it.isNotEmpty() } ?: return false
    return imageIdInPath.containsMatchIn(link)
}

/** Bild der Haupt-Aktivität (`predefinedActivity` am Tages-Eintrag). */
fun DiaryDateActivityItem.mainActivityImagePath(): String? =
    predefinedActivity.imageRelativePath()

/** Bild einer geschachtelten Aktivität (`groupPredefinedActivity`). */
fun GroupActivitySummary.nestedActivityImagePath(): String? =
    groupPredefinedActivity.imageRelativePath()
