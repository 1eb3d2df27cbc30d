/*
 * Holds the settings for a member transfer as a kotlinx-serializable body: the target server, an
 * optional login step, the transfer request's shape and optional bulk wrapping.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only server, transferEndpoint and transferTemplate are required; when decoding, missing fields
 * take their defaults: json formats, POST, no login and bulk mode off.
 */
@Serializable
data class MemberTransferConfigSaveBody(
    val server: String,
    val loginEndpoint: String? = null,
    val loginFormat: String = "json",
    val loginCredentials: JsonObject? = null,
    val transferEndpoint: String,
    val transferMethod: String = "POST",
    val transferFormat: String = "json",
    val transferTemplate: String,
    val useBulkMode: Boolean = false,
    val bulkWrapperTemplate: String? = null,
)
