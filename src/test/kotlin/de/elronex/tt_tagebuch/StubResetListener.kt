package de.elronex.tt_tagebuch

import java.net.HttpURLConnection
import java.net.URL
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Registered in surefire: empties the stub backend before each test, so that no test sees the clubs and data
 * that earlier tests left behind (the club list, for one, lists every club).
 */
class StubResetListener : RunListener() {
    override fun testStarted(description: Description) {
        runCatching {
            val connection = URL("${BuildConfig.BACKEND_BASE_URL}/__stub/reset").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = 2000
            connection.readTimeout = 5000
            connection.responseCode
            connection.disconnect()
        }
    }
}
