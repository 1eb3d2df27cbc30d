/*
 * A key function that returns null for every item.
 */
package de.elronex.tt_tagebuch.app.ui

private object UiPackageNullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
