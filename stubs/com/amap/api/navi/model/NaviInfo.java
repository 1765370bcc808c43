// Stand-in for navigation progress (replaces com.amap.api.navi.model.NaviInfo of the AMap navigation SDK): holds its values.
package com.amap.api.navi.model;

public class NaviInfo {
    private final String nextRoadName;
    private final int curStepRetainDistance, pathRetainDistance, pathRetainTime;

    public NaviInfo(String nextRoadName, int curStepRetainDistance, int pathRetainDistance, int pathRetainTime) {
        this.nextRoadName = nextRoadName;
        this.curStepRetainDistance = curStepRetainDistance;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
    }

    public String getNextRoadName() { return nextRoadName; }
    public int getCurStepRetainDistance() { return curStepRetainDistance; }
    public int getPathRetainDistance() { return pathRetainDistance; }
    public int getPathRetainTime() { return pathRetainTime; }
}
