package de.elronex.tt_tagebuch.app.ui

/** Maps a lazy list index to the key of the item at that index. */
class ItemKeyAt(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  /**
   * An index outside items throws. Keys must stay unique across the list.
   */
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
