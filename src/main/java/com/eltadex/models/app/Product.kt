/*
 * One order line holding product details, quantity, pricing and its chosen combos and add-ons.
 */
package com.eltadex.models.app

class Product {
    var orderId: String? = null
    var productId: String? = null
    var productName: String? = null
    var productImage: String? = null
    /**
     * Price is a String? while totalPrice is an Int?, so price must be parsed before any
     * arithmetic.
     */
    var price: String? = null
    var productDescription: String? = null
    var instructions: String? = null
    var orderStatus: String? = null
    var promoCode: String? = null
    var totalTax: String? = null
    var totalPrice: Int? = null
    var quantity: Int? = null
    /**
     * Combos and add-ons start as empty lists, never null.
     */
    var combo: ArrayList<Combo> = ArrayList()
    var addOns: ArrayList<AddOns> = ArrayList()
    var _id: String? = null

}
