package de.elronex.tt_tagebuch.app.ui

/**
 * Returns a function that ignores its argument and always yields null.
 */
internal fun NoKey(): (Any?) -> Any? {
    return object : (Any?) -> Any? {
        override fun invoke(p1: Any?): Any? = null
    }
}
