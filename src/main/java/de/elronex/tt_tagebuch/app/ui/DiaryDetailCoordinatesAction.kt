/*
 * Wraps one nullable LayoutCoordinates holder as a (LayoutCoordinates) -> Unit callback, and each
 * invoke passes the holder and the reported coordinates to diaryDetailScreenLambda1216.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Stores layout coordinates reported on the diary detail screen.
 */
class DiaryDetailCoordinatesAction(
	private val state: MutableState<LayoutCoordinates?>
) : ((LayoutCoordinates) -> Unit) {
	
	override operator fun invoke(p1: LayoutCoordinates) {
		diaryDetailScreenLambda1216(state, p1)
	}
	
	companion object {
		fun create(state: MutableState<LayoutCoordinates?>) =
			DiaryDetailCoordinatesAction(state)
	}
}
