package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

/**
 * Forwards changed text to the diary detail screen's state.
 */
class DiaryDetailStateTextAction(
	private val state: MutableState<String>
) : ((String?) -> Unit) {
	
	/**
	 * Accepts null text, though the state holds a non-null String.
	 */
	override operator fun invoke(p1: String?) {
		diaryDetailScreenLambda1208(state, p1)
	}
	
	companion object {
		fun create(state: MutableState<String>) =
			DiaryDetailStateTextAction(state)
	}
}
