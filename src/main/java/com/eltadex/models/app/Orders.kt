/*
 * Full order record with its line items, adding a user id, completion and deletion flags and a
 * creation time to Datum's fields.
 */
package com.eltadex.models.app

class Orders {
    var _id: String? = null
    var userId: String? = null
    var vendorId: String? = null
    var tableNo: Int? = null
    var dateAndtime: String? = null
    var totalTax: String? = null
    var totalPrice: Int? = null
    /**
     * Instructions is a String here, while Datum types it as Any?.
     */
    var instructions: String? = null
    var orderNumber: Int? = null
    var orderStatus: String? = null
    var isCompleted: Boolean? = null
    var isDeleted: Boolean? = null
    var createdAt: Int? = null
    var orderDetails: ArrayList<Product> = ArrayList()
}
