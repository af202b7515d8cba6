/*
 * A combo option's text and its price, both as nullable strings.
 */
package com.eltadex.models.app

class Combo {
    var text: String? = null
    var price: String? = null
}
