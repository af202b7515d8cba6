package com.eltadex.ui.homeActivity.fragment.home

import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * Reads a Google Directions reply into the shape HomeFragment's ParserTask draws from.
 */
class DirectionsJSONParser {

    /**
     * Returns one list per route. In each, entry 0 holds "distance" and entry 1 holds "duration",
     * both the text of the first leg; every further entry is one point with "lat" and "lng" as
     * strings, decoded from the polylines of all legs and steps in order. A route without legs
     * gives an empty list, and a reply with no routes an empty result.
     *
     * @throws JSONException if routes, legs, steps or a polyline is missing
     */
    @Throws(JSONException::class)
    fun parse(jObject: JSONObject): List<List<HashMap<String, String>>> {
        val routes = ArrayList<List<HashMap<String, String>>>()
        val jRoutes = jObject.getJSONArray("routes")

        for (i in 0 until jRoutes.length()) {
            val path = ArrayList<HashMap<String, String>>()
            val jLegs = jRoutes.getJSONObject(i).getJSONArray("legs")

            for (j in 0 until jLegs.length()) {
                val jLeg = jLegs.getJSONObject(j)

                // Only the first leg's totals are kept, at the two leading positions.
                if (j == 0) {
                    val distance = HashMap<String, String>()
                    distance["distance"] = jLeg.getJSONObject("distance").getString("text")
                    path.add(distance)

                    val duration = HashMap<String, String>()
                    duration["duration"] = jLeg.getJSONObject("duration").getString("text")
                    path.add(duration)
                }

                val jSteps = jLeg.getJSONArray("steps")
                for (k in 0 until jSteps.length()) {
                    val points = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points")
                    path.addAll(decodePoly(points))
                }
            }
            routes.add(path)
        }
        return routes
    }

    /**
     * Decodes an encoded polyline: each value is a zigzag-encoded delta from the previous point,
     * written in 5-bit chunks offset by 63, at 1e5 precision. For example "_p~iF~ps|U" is the
     * single point 38.5, -120.2.
     */
    private fun decodePoly(encoded: String): List<HashMap<String, String>> {
        val poly = ArrayList<HashMap<String, String>>()
        var index = 0
        var lat = 0
        var lng = 0

        // Reads the next value: its 5-bit chunks, then the zigzag sign.
        fun next(): Int {
            var b: Int
            var shift = 0
            var result = 0
            do {
                b = encoded[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            return if (result and 1 != 0) (result shr 1).inv() else result shr 1
        }

        while (index < encoded.length) {
            lat += next()
            lng += next()

            val point = HashMap<String, String>()
            point["lat"] = (lat / 1E5).toString()
            point["lng"] = (lng / 1E5).toString()
            poly.add(point)
        }
        return poly
    }
}
