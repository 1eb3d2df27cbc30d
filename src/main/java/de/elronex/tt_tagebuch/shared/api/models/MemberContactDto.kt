/*
 * Holds one member contact entry as a serializable value.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Only type lacks a default, so decoding input without it fails.
 */
@Serializable
data class MemberContactDto(
    val id: Int? = null,
    val memberId: Int? = null,
    val type: String,
    val value: String = "",
    val isParent: Boolean = false,
    val parentName: String? = null,
    val isPrimary: Boolean = false,
)
