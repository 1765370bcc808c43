// Stand-in for one AMap driving path (replaces com.amap.api.services.route.DrivePath of the AMap SDK): holds its steps.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    private final List<DriveStep> steps;

    public DrivePath(List<DriveStep> steps) { this.steps = steps; }

    public List<DriveStep> getSteps() { return steps; }
}
