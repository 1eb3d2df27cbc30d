/*
 * Key function that returns null for every item, whatever its argument.
 */
package de.elronex.tt_tagebuch.app.ui

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
