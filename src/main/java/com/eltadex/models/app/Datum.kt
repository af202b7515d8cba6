/*
 * One order with its line items; here the table number and total price are integers, unlike
 * AcceptReject.
 */
package com.eltadex.models.app

class Datum {
    var _id: String? = null
    var orderId: String? = null
    var vendorId: String? = null
    var tableNumber: Int? = null
    var dateAndtime: String? = null
    var orderStatus: String? = null
    /**
     * Typed Any?, so instructions may hold any value, not only text.
     */
    var instructions: Any? = null
    var totalPrice: Int? = null
    var totalTax: String? = null
    var orderNumber: Int? = null
    var orderDetails: ArrayList<Product> = ArrayList()
}
