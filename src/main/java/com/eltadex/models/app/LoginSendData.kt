/*
 * Gathers account, contact, vehicle and document fields so they can be sent together as one
 * object.
 */
package com.eltadex.models.app

class LoginSendData {
    var phoneNo: String? = null
    var fullName: String? = null
    var password: String? = null
    /**
     * The document and registration image lists start empty rather than null, unlike the scalar
     * fields.
     */
    var documents: ArrayList<String> = ArrayList()
    var registrationImage: ArrayList<String> = ArrayList()
    var drivingLicence: String? = null
    var vehicleNo: String? = null
    var registrationNo: String? = null
    var association: String? = null
    var type: String? = null
    var email: String? = null
    var profilePicture: String? = null
}
