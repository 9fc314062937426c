package app.geom;

/**
 * A node's face.
 */
class NodeInfo {
}
