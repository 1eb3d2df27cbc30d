/*
 * Wraps the auto-register request for a fixed club and tournament as a suspend callable; invoking
 * it returns the API's raw JSON result.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import kotlinx.serialization.json.JsonElement

internal class AutoRegisterCall(
    private val dependencies: AppDependencies,
    private val clubId: Int,
    private val tid: Int,
) {
    suspend operator fun invoke(): JsonElement = dependencies.officialTournamentsApi.autoRegister(clubId, tid)
}
