package de.elronex.tt_tagebuch.app.ui

/** Bildet einen Listenindex über `contentType` auf den Content-Type des jeweiligen Items ab. */
internal class ClubAdminPendingItemContentType(
  private val contentType: (Any) -> Any?,
  private val items: List<Any>,
) : (Int) -> Any? {
  /**
   * The index must lie within items, and a null result is allowed.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
