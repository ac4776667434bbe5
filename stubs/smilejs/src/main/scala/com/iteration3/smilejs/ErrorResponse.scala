// Stand-in for the missing browser framework com.iteration3.smilejs: the errors a backend call gives.
package com.iteration3.smilejs

sealed trait ErrorResponse
case class ErrorItem(message: String)
/** 400 and other 4xx but 401, 403, 404, 408: the server's list of {code, message}. */
case class ClientErrors(list: List[ErrorItem]) extends ErrorResponse
/** 500 and other 5xx but 502-504, or a 2xx reply that does not decode: a list of {message}. */
case class ClientExceptions(list: List[ErrorItem]) extends ErrorResponse
case class Unauthorized(message: String) extends ErrorResponse
case class Forbidden(message: String) extends ErrorResponse
/** No reply (status 0), 408, 502, 503 or 504. */
case class ServerTimeout(message: String) extends ErrorResponse
/** Any other status (404, 3xx). */
case class UnknownError(status: Int, body: String) extends ErrorResponse
