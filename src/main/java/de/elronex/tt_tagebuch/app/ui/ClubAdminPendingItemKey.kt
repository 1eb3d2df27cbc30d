package de.elronex.tt_tagebuch.app.ui

/** Bildet einen Listenindex über `key` auf den Schlüssel des jeweiligen Items ab. */
internal class ClubAdminPendingItemKey(
  private val key: (Any) -> Any,
  private val items: List<Any>,
) : (Int) -> Any {
  /**
   * The index must lie within items, and the keys must stay unique across the list.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
