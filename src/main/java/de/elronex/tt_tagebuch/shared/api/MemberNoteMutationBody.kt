/*
 * Serializable payload with a required club id plus optional member id and content.
 */
package de.elronex.tt_tagebuch.shared.api

import kotlinx.serialization.Serializable

/**
 * Null defaults let JSON input omit memberId and content.
 */
@Serializable
data class MemberNoteMutationBody(
    val clubId: Int,
    val memberId: Int? = null,
    val content: String? = null,
)
