// Stand-in for an AMap marker (replaces com.amap.api.maps.model.Marker of the AMap SDK): removing it takes it off its map's list.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private boolean removed;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
    }

    public boolean isRemoved() { return removed; }

    public void remove() {
        removed = true;
        map.remove(this);
    }
}
