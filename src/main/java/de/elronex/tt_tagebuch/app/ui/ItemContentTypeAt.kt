package de.elronex.tt_tagebuch.app.ui

/** Maps a lazy list index to the content type of the item at that index. */
class ItemContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * Reads items on each call, so the index must still be valid.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
