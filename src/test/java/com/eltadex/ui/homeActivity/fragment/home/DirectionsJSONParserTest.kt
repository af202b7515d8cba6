/*
 * Parses a one-route directions reply and checks the shape of the result: the first leg's distance
 * text, then its duration text, then one lat/lng map per decoded polyline point, step after step
 * in order. The expected list repeats the point where the two steps meet, so the steps are
 * appended without merging that join.
 */
package com.eltadex.ui.homeActivity.fragment.home

import com.eltadex.AppTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class DirectionsJSONParserTest : AppTest() {

    @Test
    fun firstLegTotalsThenEveryStepsPointsInOrder() {
        val reply = JSONObject("""{"routes":[{"legs":[{"distance":{"text":"530 km"},"duration":{"text":"5 hours 2 mins"},
            "steps":[{"polyline":{"points":"_p~iF~ps|U_ulLnnqC"}},{"polyline":{"points":"_flwFn`faV_mqNvxq`@"}}]}]}]}""")
        // single() fails unless exactly one route is returned.
        val route = DirectionsJSONParser().parse(reply).single()
        assertEquals("530 km", route[0]["distance"])
        assertEquals("5 hours 2 mins", route[1]["duration"])
        assertEquals(listOf("38.5,-120.2", "40.7,-120.95", "40.7,-120.95", "43.252,-126.453"),
            route.drop(2).map { it["lat"] + "," + it["lng"] })
    }
}
