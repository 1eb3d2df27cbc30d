/*
 * Serializable body; classId defaults to null, but the nullable isExternal defaults to false.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateParticipantClassBody(
    val classId: Int? = null,
    val isExternal: Boolean? = false
)
