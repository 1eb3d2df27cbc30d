package de.elronex.tt_tagebuch.shared.api.http

/** An HTTP answer with status 400 or higher; [message] is the user-facing text from the body. */
class ApiException(val statusCode: Int, message: String) : Exception(message)
