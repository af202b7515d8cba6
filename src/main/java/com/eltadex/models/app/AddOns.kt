/*
 * An add-on item that carries both _id and id as separate fields.
 */
package com.eltadex.models.app

class AddOns {
    var _id: String? = null
    var id: String? = null
    var name: String? = null
    var image: String? = null
    var description: String? = null
    var price: String? = null
}
