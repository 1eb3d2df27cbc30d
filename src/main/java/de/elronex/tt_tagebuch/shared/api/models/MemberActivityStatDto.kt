/*
 * Serializable activity stat for one member; missing JSON fields take the shown defaults.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * dates stays an untyped JsonArray, so readers must parse its elements themselves.
 */
@Serializable
data class MemberActivityStatDto(
    val name: String? = null,
    val code: String? = null,
    val count: Int = 0,
    val dates: JsonArray? = null,
)
