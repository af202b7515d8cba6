/*
 * Pairs login account details with the server's message and numeric status code.
 */
package com.eltadex.models.app.models

class LoginResponse {
    var data: LoginDatas? = null
    var message: String? = null

    var statusCode: Int? = null

    val original: String?=null

}
