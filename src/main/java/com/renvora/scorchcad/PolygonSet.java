package com.renvora.scorchcad;

import java.util.List;

/**
 * BSP node over the BspNodes of a Solid2: a plane, front and back halves, and the nodes that lie
 * on its plane.
 */
public class PolygonSet {

	public void clear(int depth) { throw new UnsupportedOperationException("PolygonSet.clear"); }

	public void union(Solid2 tree, boolean removeCoplanarFront, int depth) { throw new UnsupportedOperationException("PolygonSet.union"); }

	public void addPolygons(List nodes, int depth) { throw new UnsupportedOperationException("PolygonSet.addPolygons"); }
}
