package de.elronex.tt_tagebuch.shared.api.http

import de.elronex.tt_tagebuch.shared.api.ApiConfig
import de.elronex.tt_tagebuch.shared.state.TokenProvider
import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Ktor [HttpClient] configured for the TT-Tagebuch backend. Injects the current
 * `authcode` + `userid` as headers.
 *
 * The auth headers are set dynamically on every request (not baked in at construction
 * time), allowing the same client instance to work across login/logout cycles without
 * needing to recreate the client.
 */
class AuthedHttpClient(
    apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    httpClientEngineFactory: HttpClientEngineFactory,
    internal val onUnauthorized: () -> Unit = {},
) {

    val http: HttpClient = HttpClient(httpClientEngineFactory.create()) {
        install(ContentNegotiation) {
            json(
                Json {
                    ignoreUnknownKeys = true
                    // A null or unknown enum value for a property with a default yields the
                    // default instead of failing the decode.
                    coerceInputValues = true
                },
            )
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 60_000
            // Connecting must succeed within 15 s; the whole request may then take up to 60 s.
            connectTimeoutMillis = 15_000
            socketTimeoutMillis = 60_000
        }
        HttpResponseValidator {
            validateResponse { response ->
                val status = response.status.value
                when {
                    // The callback runs before the throw, so it fires even when the caller catches
                    // the ApiException.
                    status == 401 -> {
                        onUnauthorized()
                        throw ApiException(status, response.userFacingErrorOr("Session abgelaufen"))
                    }
                    // Any status from 400 up, including 5xx, becomes an ApiException; lower
                    // statuses pass through.
                    status >= 400 -> {
                        throw ApiException(status, response.userFacingErrorOr("API Fehler $status"))
                    }
                }
            }
        }
        install(DefaultRequest) {
            url(apiConfig.baseUrl)
            contentType(ContentType.Application.Json)
            // A header is sent only when its value is non-null, so requests without a token carry
            // no auth headers.
            tokenProvider.token?.let { header("authcode", it) }
            tokenProvider.username?.let { header("userid", it) }
        }
    }
}
