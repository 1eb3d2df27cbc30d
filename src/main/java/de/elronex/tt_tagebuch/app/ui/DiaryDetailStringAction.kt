package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

/**
 * Forwards a string value to the diary detail screen's state.
 */
class DiaryDetailStringAction(
	private val state: MutableState<String?>
) : ((String) -> Unit) {
	
	/**
	 * Takes a non-null string, though the state it feeds also allows null.
	 */
	override operator fun invoke(p1: String) {
		diaryDetailScreenLambda1221(state, p1)
	}
	
	companion object {
		fun create(state: MutableState<String?>) =
			DiaryDetailStringAction(state)
	}
}
