package de.elronex.tt_tagebuch.app.ui

/** Maps an item index to the content type of that item. */
class ItemsContentTypeLambda(
	private val contentType: (Any?) -> Any?,
	private val items: List<Any?>,
) : (Int) -> Any? {
	/**
	 * The index must lie within items. A null content type is allowed.
	 */
	override fun invoke(index: Int): Any? = contentType(items[index])
}
