package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.shared.api.models.Member

// Maps a lazy list index to the content type of the item at that position.
class ItemContentTypeMapper(
    private val contentType: (Member) -> Any?,
    private val items: List<Member>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; contentType may return null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
