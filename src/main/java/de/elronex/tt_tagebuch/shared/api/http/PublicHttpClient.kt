/*
 * Builds a Ktor client for backend calls without auth headers. It parses JSON while ignoring
 * unknown keys, applies the base URL and JSON content type to each request, and uses the same
 * timeouts as AuthedHttpClient. Any status of 400 or above becomes an ApiException carrying the
 * message from userFacingErrorOr.
 */
package de.elronex.tt_tagebuch.shared.api.http

import de.elronex.tt_tagebuch.shared.api.ApiConfig
import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Ktor [HttpClient] for endpoints that need no credentials.
 * Does not inject credentials.
 */
class PublicHttpClient(
    apiConfig: ApiConfig,
    httpClientEngineFactory: HttpClientEngineFactory,
) {
    /**
     * Each instance calls create() on the injected factory, so it builds its own engine.
     */
    val http: HttpClient = HttpClient(httpClientEngineFactory.create()) {
        install(ContentNegotiation) {
            json(
                Json {
                    ignoreUnknownKeys = true
                },
            )
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 60_000
            connectTimeoutMillis = 15_000
            socketTimeoutMillis = 60_000
        }
        HttpResponseValidator {
            validateResponse { response ->
                val status = response.status.value
                // A 401 is thrown like any other error here, since this client has no
                // onUnauthorized callback.
                if (status >= 400) {
                    // An empty error body yields the fallback, for example "API Fehler 404" for
                    // status 404.
                    throw ApiException(status, response.userFacingErrorOr("API Fehler $status"))
                }
            }
        }
        install(DefaultRequest) {
            url(apiConfig.baseUrl)
            contentType(ContentType.Application.Json)
        }
    }
}
