/*
 * Image reference of a member; id and url may each be absent.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MemberImageDto(
    val id: Int? = null,
    val url: String? = null,
)
