/*
 * Member name snippet of an order; both names are optional.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class OrderMemberSnippetDto(
    val firstName: String? = null,
    val lastName: String? = null,
)
