package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds each face in a child node of root, and the same nodes in the PolygonSet. The operations
 * here work through polygons from depth 0, while getFaces reads from root.
 */
public class Solid2 {

    final CadModel mesh;
    BspNode root;
    PolygonSet polygons;

    /**
     * A null faces array gives an empty solid.
     */
    public Solid2(CadModel mesh, Polygon[] faces) {
        this.mesh = mesh;

        root = new BspNode(mesh);
        polygons = new PolygonSet();

        if (faces != null) {
            addFaces(faces);
        }
    }

    public void invert() {
        root.invertFromRoot();
        polygons.invert(0);
    }

    public void clipTo(Solid2 solid) {
        polygons.clipTo(solid, false, 0);
    }

    public void clipTo(Solid2 solid, boolean removeCoplanarFront) {
        polygons.clipTo(solid, removeCoplanarFront, 0);
    }

    /**
     * Each face is stored as given in a new child node of root, and those nodes go into
     * polygons, so the caller's Polygon objects are kept, not copied. A null array is ignored.
     */
    public void addFaces(Polygon[] faces) {
        if (faces != null) {
            int faceCount = faces.length;
            List newPolys = new ArrayList();
            for (int i = 0; i < faceCount; i++) {
                newPolys.add(root.addChild(faces[i]));
            }
            polygons.addPolygons(newPolys, 0);
        }
    }

    /**
     * Collected from root, not from polygons.
     */
    public Polygon[] getFaces() {
        List faceList = new ArrayList();
        root.collectPolygons(faceList);
        return (Polygon[]) faceList.toArray(new Polygon[faceList.size()]);
    }
}
