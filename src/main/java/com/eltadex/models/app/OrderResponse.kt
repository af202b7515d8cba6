/*
 * Wraps a list of Datum orders that defaults to empty rather than null.
 */
package com.eltadex.models.app

data class OrderResponse(
    var data: ArrayList<Datum> = ArrayList()
)
