package app.geom;

/**
 * A node's point.
 */
class NodeBounds extends Vector3 {
}
