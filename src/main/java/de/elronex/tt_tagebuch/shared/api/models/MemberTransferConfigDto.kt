/*
 * Carries a club's member-transfer settings: server, login endpoint, format and credentials, then
 * transfer endpoint, method, format, template, and an optional bulk-mode wrapper template.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization can decode input that omits any of
 * these fields.
 */
@Serializable
data class MemberTransferConfigDto(
    val id: Int? = null,
    val clubId: Int? = null,
    val server: String? = null,
    val loginEndpoint: String? = null,
    val loginFormat: String? = null,
    val loginCredentials: MemberTransferLoginCredentialsDto? = null,
    val transferEndpoint: String? = null,
    val transferMethod: String? = null,
    val transferFormat: String? = null,
    val transferTemplate: String? = null,
    val useBulkMode: Boolean? = null,
    val bulkWrapperTemplate: String? = null
)
