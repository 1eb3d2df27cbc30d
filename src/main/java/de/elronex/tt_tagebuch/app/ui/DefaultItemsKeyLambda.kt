package de.elronex.tt_tagebuch.app.ui

/** Default content type of `items`: none. */
object DefaultItemsKeyLambda : (Any?) -> Nothing? {
	/**
	 * Returns null for every item, whatever the input.
	 */
	override fun invoke(data: Any?): Nothing? = null
}
