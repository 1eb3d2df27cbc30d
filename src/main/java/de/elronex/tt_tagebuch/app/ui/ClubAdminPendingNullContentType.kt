package de.elronex.tt_tagebuch.app.ui

/** Standard-Content-Type: liefert für jedes Item `null`. */
internal object ClubAdminPendingNullContentType : (Any?) -> Nothing? {
  /**
   * Every item gets the same null content type, regardless of value.
   */
  override fun invoke(item: Any?): Nothing? = null
}
