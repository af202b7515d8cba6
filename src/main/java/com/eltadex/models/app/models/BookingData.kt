/*
 * Holds one booking, as carried in a BookingResponse's data field; every field is nullable.
 */
package com.eltadex.models.app.models

class BookingData {
    var phoneNo: String? = null

    var _id: String? = null
    var ambulanceId: String?=null
    var userId: Boolean?=null
    var location:Location?=null
    var address: String? = null
    var name: String? = null
    var status: String? = null
}
