package de.elronex.tt_tagebuch.app.ui

/** Vorlagenzeile mit Typ sowie Heim- und Gastwert. */
data class FriendlyResultTemplateRow(
    val id: String,
    val type: String,
    val home: String,
    val guest: String,
)
