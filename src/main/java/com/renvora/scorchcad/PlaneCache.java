/*
 * Interns planes. Each plane is keyed by its normal and offset formatted to CadModel.precision
 * decimals, and the first plane stored for a key is returned for every later plane that formats to
 * the same text.
 */
package com.renvora.scorchcad;

import java.util.HashMap;
import java.util.Map;

public class PlaneCache {

    final CadModel mesh;
    Map cache;
    int precision;
    double epsilon;
    String format;

    PlaneCache(CadModel mesh) {
        Object[] decimals = new Object[4];
        this.mesh = mesh;
        this.cache = new HashMap();
        this.precision = CadModel.precision;
        this.epsilon = CadModel.epsilon;
        // Because %% prints a single %, precision 4 yields "% .4f % .4f % .4f % .4f". The space
        // flag puts a space in front of non-negative values.
        String pattern = "%% .%df %% .%df %% .%df %% .%df";
        decimals[0] = Integer.valueOf(this.precision);
        decimals[1] = Integer.valueOf(this.precision);
        decimals[2] = Integer.valueOf(this.precision);
        decimals[3] = Integer.valueOf(this.precision);
        this.format = String.format(pattern, decimals);
    }

    public Plane intern(Plane plane) {
        // Values smaller than epsilon are set to exactly zero on the caller's own plane, so a tiny
        // negative value does not format as "-0.0000" and miss the key for zero. This changes the
        // passed plane even when a cached plane is returned.
        if (Math.abs(plane.normal.x) < this.epsilon) {
            plane.normal.x = 0.0d;
        }
        if (Math.abs(plane.normal.y) < this.epsilon) {
            plane.normal.y = 0.0d;
        }
        if (Math.abs(plane.normal.z) < this.epsilon) {
            plane.normal.z = 0.0d;
        }
        if (Math.abs(plane.offset) < this.epsilon) {
            plane.offset = 0.0d;
        }
        String key = String.format(this.format, Double.valueOf(plane.normal.x), Double.valueOf(plane.normal.y), Double.valueOf(plane.normal.z), Double.valueOf(plane.offset));
        if (this.cache.containsKey(key)) {
            return (Plane) this.cache.get(key);
        }
        this.cache.put(key, plane);
        return plane;
    }
}
