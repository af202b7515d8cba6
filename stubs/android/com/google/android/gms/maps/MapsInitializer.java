// Stand-in for Google Play services maps' MapsInitializer: there is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() { }

    /** Returns 0 (success). */
    public static int initialize(Context context) { return 0; }
}
