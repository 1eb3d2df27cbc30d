package de.elronex.tt_tagebuch.app.ui

// Default content type for lazy list items: none.
object NullItemMapper : (Any?) -> Nothing? { override fun invoke(item: Any?) = null }
