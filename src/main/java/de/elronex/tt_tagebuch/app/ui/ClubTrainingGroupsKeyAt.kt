/*
 * Maps a list index to a key by applying key to the item at that index. An out-of-range index
 * throws.
 */
package de.elronex.tt_tagebuch.app.ui

class ClubTrainingGroupsKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Any?, Any> {

    override fun invoke(index: Any?): Any {
        return invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
