/*
 * Holds the account and vehicle details that a LoginResponse carries in its data field, including
 * the access token and verification flags.
 */
package com.eltadex.models.app.models

import java.util.ArrayList

class LoginDatas {
    var accessToken: String? = null
    var association: String? = null
    var type: String? = null
    var adminVerified: Boolean? = null
    var otpVerify: Boolean? = null
    var passwordSet: Boolean? = null
    var fullName: String? = null
    var password: String? = null
    var phoneNo: String? = null
    var profileUpdated: Boolean? = null
    var email: String? = null
    /**
     * Both lists start empty rather than null, so an object built without them can be iterated
     * without a null check.
     */
    var documents = ArrayList<String>()
    var registrationImage = ArrayList<String>()
    var drivingLicence: String? = null
    var profilePicture: String? = null
    var otp: String? = null
    var vehicleNo: String? = null
    var registrationNo: String? = null
}
