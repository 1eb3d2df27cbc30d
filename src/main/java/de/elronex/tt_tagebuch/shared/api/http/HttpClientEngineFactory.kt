package de.elronex.tt_tagebuch.shared.api.http

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.Android

/** Creates the engine for the app's HTTP clients. */
interface HttpClientEngineFactory {
    fun create(): HttpClientEngine
}

class AndroidHttpClientEngineFactory : HttpClientEngineFactory {
    override fun create(): HttpClientEngine = Android.create()
}
