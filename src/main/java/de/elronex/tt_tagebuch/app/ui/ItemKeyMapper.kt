package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.Member

// Maps a lazy list index to the key of the item at that position.
class ItemKeyMapper(
    private val key: (Member) -> Any,
    private val items: List<Member>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or this throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
