package de.elronex.tt_tagebuch.app.ui

/** Maps an item index to the key of that item. */
class ItemsKeyLambda(
	private val key: (Any?) -> Any,
	private val items: List<Any?>,
) : (Int) -> Any {
	/**
	 * The index must lie within items. Otherwise the list lookup throws.
	 */
	override fun invoke(index: Int): Any = key(items[index])
}
