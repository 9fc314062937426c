/*
 * Interns vertices by position. The coordinates, formatted to CadModel.precision decimals, form a
 * text key, and the first vertex stored for a key is returned for every later vertex with the same
 * key.
 */
package com.renvora.scorchcad;

import java.util.HashMap;
import java.util.Map;

public class VertexCache {

    final CadModel mesh;
    Map cache;
    int precision;
    double epsilon;
    String format;

    VertexCache(CadModel mesh) {
        Object[] decimals = new Object[3];
        this.mesh = mesh;
        this.cache = new HashMap();
        this.precision = CadModel.precision;
        this.epsilon = CadModel.epsilon;
        // Because %% prints a single %, precision 4 yields "% .4f % .4f % .4f".
        String pattern = "%% .%df %% .%df %% .%df";
        decimals[0] = Integer.valueOf(this.precision);
        decimals[1] = Integer.valueOf(this.precision);
        decimals[2] = Integer.valueOf(this.precision);
        this.format = String.format(pattern, decimals);
    }

    public Vertex intern(Vertex vertex) {
        // Coordinates smaller than epsilon are zeroed on the passed vertex's own position, so
        // −0.00001 and 0.00001 share the key for zero. This changes the caller's vertex even when
        // a cached vertex is returned.
        if (Math.abs(vertex.position.x) < this.epsilon) {
            vertex.position.x = 0.0d;
        }
        if (Math.abs(vertex.position.y) < this.epsilon) {
            vertex.position.y = 0.0d;
        }
        if (Math.abs(vertex.position.z) < this.epsilon) {
            vertex.position.z = 0.0d;
        }
        String key = String.format(this.format, Double.valueOf(vertex.position.x), Double.valueOf(vertex.position.y), Double.valueOf(vertex.position.z));
        if (this.cache.containsKey(key)) {
            return (Vertex) this.cache.get(key);
        }
        this.cache.put(key, vertex);
        return vertex;
    }
}
