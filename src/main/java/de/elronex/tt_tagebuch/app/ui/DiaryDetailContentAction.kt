/*
 * Holds the eight values that a member group photo block needs and acts as a (Composer, Int) ->
 * Unit, so it can be passed wherever Compose expects content of that shape. Each call forwards all
 * captured values, plus the composer and the int, to diaryDetailScreenLambda1214.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto

/**
 * Composable content of a member group photo on the diary detail screen.
 */
class DiaryDetailContentAction(
	private val dto: MemberGroupPhotoDto,
	private val s: String,
	private val map: Map<String, Boolean>,
	private val z: Boolean,
	private val dependencies: AppDependencies,
	private val i: Int,
	private val state: MutableState<String?>,
	private val state1: MutableState<String?>
) : ((Composer, Int) -> Unit) {
	
	override operator fun invoke(p1: Composer, p2: Int) {
		// Arguments go in constructor order, followed by the two call parameters, so reordering
		// either side changes which value each parameter receives.
		diaryDetailScreenLambda1214(dto, s, map, z, dependencies, i, state, state1, p1, p2)
	}
	
	companion object {
		/**
		 * Takes the same parameters in the same order as the constructor and builds a new instance
		 * on each call.
		 */
		fun create(
			dto: MemberGroupPhotoDto,
			s: String,
			map: Map<String, Boolean>,
			z: Boolean,
			dependencies: AppDependencies,
			i: Int,
			state: MutableState<String?>,
			state1: MutableState<String?>
		) =
			DiaryDetailContentAction(dto, s, map, z, dependencies, i, state, state1)
	}
}
