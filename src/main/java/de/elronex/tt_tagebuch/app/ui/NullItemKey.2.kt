package de.elronex.tt_tagebuch.app.ui

/** Default content type for lazy list items: none. */
object NullItemKey : (Any?) -> Any? {
  /**
   * Every item gets the same null content type, whatever its value.
   */
  override fun invoke(item: Any?): Any? = null
}
