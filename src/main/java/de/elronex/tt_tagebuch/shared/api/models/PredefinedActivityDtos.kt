/*
 * Builds a display label for a predefined activity.
 */
package de.elronex.tt_tagebuch.shared.api.models

fun PredefinedActivityDto.displayLabel(): String {
    // A name that is blank after trimming falls through to the code.
    val n = name?.trim().orEmpty()
    if (n.isNotEmpty()) return n
    val c = code?.trim().orEmpty()
    if (c.isNotEmpty()) return c
    // Used when neither name nor code has text, e.g. id 7 gives "Übung 7".
    return "Übung $id"
}
