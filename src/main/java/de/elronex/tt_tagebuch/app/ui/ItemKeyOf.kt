/*
 * Turns a per-item key function into a lookup by list index.
 */
package de.elronex.tt_tagebuch.app.ui

private class ItemKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
