/*
 * Wraps one booking with the server's message and numeric status code.
 */
package com.eltadex.models.app.models

class BookingResponse {
    var data: BookingData? = null

    var message: String? = null

    var statusCode: Int? = null
}
