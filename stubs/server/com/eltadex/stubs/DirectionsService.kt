// Stand-in for the Google Directions web service (.../directions/json?origin=LAT,LNG&destination=LAT,LNG...)
// that HomeFragment.drawPath asks for a driving route. It computes a straight-line route from the
// request: a few points from origin to destination over two steps (encoded polylines), a haversine
// distance and a duration at 40 km/h. Backend serves it under /directions/.
package com.eltadex.stubs

import com.google.gson.GsonBuilder
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse

/**
 * Builds the answer from the two coordinates alone and ignores every other query parameter, so a
 * missing or wrong API key still gets status OK, where the Google service answers REQUEST_DENIED.
 */
object DirectionsService {
    const val SPEED_KMH = 40.0
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /** Answers a directions request URL (reads its origin and destination query parameters). */
    fun respond(url: HttpUrl?): MockResponse = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(json(url?.queryParameter("origin"), url?.queryParameter("destination")))

    /** The JSON answer for origin/destination given as "LAT,LNG". */
    fun json(origin: String?, destination: String?): String {
        val o = parse(origin)
        val d = parse(destination)
        // Place names and any text other than two in-range numbers give INVALID_REQUEST here,
        // whereas the Google service geocodes addresses for origin and destination.
        if (o == null || d == null) return gson.toJson(mapOf("status" to "INVALID_REQUEST", "routes" to emptyList<Any>()))
        // Each route carries only legs; the Google service also returns route fields such as
        // summary, bounds and overview_polyline, and a top-level geocoded_waypoints list.
        return gson.toJson(mapOf("status" to "OK", "routes" to listOf(mapOf("legs" to listOf(leg(o, d))))))
    }

    /** Points along the straight line: origin, quarter, half, three quarters, destination. */
    fun routePoints(o: Pair<Double, Double>, d: Pair<Double, Double>): List<Pair<Double, Double>> =
        (0..4).map { i -> Pair(o.first + (d.first - o.first) * i / 4, o.second + (d.second - o.second) * i / 4) }

    private fun leg(o: Pair<Double, Double>, d: Pair<Double, Double>): Map<String, Any> {
        val pts = routePoints(o, d)
        val metres = haversineMetres(o, d)
        val seconds = (metres / (SPEED_KMH * 1000 / 3600)).roundToLong()
        val steps = listOf(pts.subList(0, 3), pts.subList(2, 5)).map { s ->
            mapOf("start_location" to latLng(s.first()), "end_location" to latLng(s.last()),
                "polyline" to mapOf("points" to encode(s)))
        }
        return mapOf(
            "distance" to mapOf("text" to distanceText(metres), "value" to metres.roundToLong()),
            "duration" to mapOf("text" to durationText(seconds), "value" to seconds),
            "start_location" to latLng(o), "end_location" to latLng(d),
            "steps" to steps)
    }

    private fun latLng(p: Pair<Double, Double>) = mapOf("lat" to p.first, "lng" to p.second)

    private fun parse(s: String?): Pair<Double, Double>? {
        val parts = s?.split(",")?.map { it.trim().toDoubleOrNull() } ?: return null
        if (parts.size != 2) return null
        val lat = parts[0] ?: return null
        val lng = parts[1] ?: return null
        return if (lat in -90.0..90.0 && lng in -180.0..180.0) Pair(lat, lng) else null
    }

    fun haversineMetres(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val dLat = Math.toRadians(b.first - a.first)
        val dLng = Math.toRadians(b.second - a.second)
        val h = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(a.first)) * cos(Math.toRadians(b.first)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * 6371000.0 * asin(sqrt(h))
    }

    /** "850 m" below a kilometre, else e.g. "3.2 km". */
    fun distanceText(metres: Double): String =
        if (metres < 1000) "${metres.roundToInt()} m" else String.format(Locale.US, "%.1f km", metres / 1000)

    /** e.g. "1 min", "5 mins", "1 hour 5 mins". */
    fun durationText(seconds: Long): String {
        val mins = maxOf(1L, (seconds / 60.0).roundToLong())
        fun unit(n: Long, word: String) = "$n $word" + if (n == 1L) "" else "s"
        return if (mins < 60) unit(mins, "min")
        else unit(mins / 60, "hour") + if (mins % 60 == 0L) "" else " " + unit(mins % 60, "min")
    }

    /** The encoded-polyline algorithm at 1e5 precision. */
    fun encode(points: List<Pair<Double, Double>>): String {
        val sb = StringBuilder()
        var prevLat = 0L
        var prevLng = 0L
        for ((lat, lng) in points) {
            val iLat = (lat * 1e5).roundToLong()
            val iLng = (lng * 1e5).roundToLong()
            encodeValue(iLat - prevLat, sb)
            encodeValue(iLng - prevLng, sb)
            prevLat = iLat
            prevLng = iLng
        }
        return sb.toString()
    }

    private fun encodeValue(delta: Long, sb: StringBuilder) {
        var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (v >= 0x20) {
            sb.append(((0x20 or (v and 0x1f).toInt()) + 63).toChar())
            v = v shr 5
        }
        sb.append((v.toInt() + 63).toChar())
    }

    /** Inverse of [encode], for tests. */
    fun decode(encoded: String): List<Pair<Double, Double>> {
        val out = ArrayList<Pair<Double, Double>>()
        var i = 0
        var lat = 0L
        var lng = 0L
        fun next(): Long {
            var result = 0L
            var shift = 0
            var b: Int
            do {
                b = encoded[i++].code - 63
                result = result or ((b and 0x1f).toLong() shl shift)
                shift += 5
            } while (b >= 0x20)
            return if (result and 1L != 0L) (result shr 1).inv() else result shr 1
        }
        while (i < encoded.length) {
            lat += next()
            lng += next()
            out.add(Pair(lat / 1e5, lng / 1e5))
        }
        return out
    }
}
