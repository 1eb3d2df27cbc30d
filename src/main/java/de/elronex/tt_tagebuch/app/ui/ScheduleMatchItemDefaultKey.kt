/*
 * Key function that ignores its argument and always returns null.
 */
package de.elronex.tt_tagebuch.app.ui

internal object ScheduleMatchItemDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
