/*
 * Returned by apiOtpResend, with the reply's data kept as a plain string.
 */
package com.eltadex.models.app.models

class OtpResponse{
    var statusCode:Int?=null
    var message:String?=null
    var data: String?=null
}
