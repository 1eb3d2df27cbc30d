/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package de.elronex.tt_tagebuch.app.ui

private class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
