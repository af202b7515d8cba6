/*
 * Vendor identity and display fields (id, logo, names and address), all nullable.
 */
package com.eltadex.models.app

class VendorDatas {
    var _id: String? = null
    var logo: String? = null
    var name: String? = null
    var businessName: String? = null
    var address: String? = null
}
