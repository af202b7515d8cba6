/*
 * One order's vendor, table, time, price, status and id, all kept as nullable strings.
 */
package com.eltadex.models.app

class AcceptReject {
    var vendorId: String? = null
    var tableNo: String? = null
    var dateAndtime: String? = null
    var totalPrice: String? = null
    var orderStatus: String? = null
    var _id: String? = null
}
