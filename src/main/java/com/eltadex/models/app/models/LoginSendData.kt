/*
 * Carries editable profile fields; documents starts as an empty list rather than null.
 */
package com.eltadex.models.app.models

import java.util.ArrayList

class LoginSendData {
    var fullName: String? = null
    var profilePicture: String? = null
    var phoneNo: String? = null
    var email: String? = null
    var documents = ArrayList<String>()
    var drivingLicence: String? = null
}
