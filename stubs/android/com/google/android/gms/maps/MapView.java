// Stand-in for Google Play services maps' MapView: a plain FrameLayout that draws nothing and
// hands out one GoogleMap stand-in, which keeps what the app tells it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void onCreate(Bundle savedInstanceState) { }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { }

    /** Hands the map to the callback at once. */
    public void getMapAsync(OnMapReadyCallback callback) { callback.onMapReady(map); }

    /** Read-back for runs and tests: the map this view hands out. */
    public GoogleMap getMap() { return map; }
}
