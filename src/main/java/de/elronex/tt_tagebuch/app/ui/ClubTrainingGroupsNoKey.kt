/*
 * Key function that ignores its item and always returns null.
 */
package de.elronex.tt_tagebuch.app.ui

object ClubTrainingGroupsNoKey : Function1<Any?, Nothing?> {

    override fun invoke(item: Any?): Nothing? = null
}
