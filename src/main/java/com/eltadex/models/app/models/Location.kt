package com.eltadex.models.app.models

import java.util.ArrayList

/**
 * The booking's GeoJSON point. coordinates holds longitude at index 0 and latitude at index 1.
 */
class Location {
    var coordinates = ArrayList<Double>()
}
