/*
 * Holds one formatted phone entry with an optional label.
 */
package de.elronex.tt_tagebuch.app.pdf

internal data class PhoneLine(
    val value: String,
    val label: String?,
)
