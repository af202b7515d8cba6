/*
 * Minimal reply holding a message and a nullable integer status code.
 */
package com.eltadex.models.app

class SucessResponse {
    var message: String? = null
    var statusCode: Int? = null
}
