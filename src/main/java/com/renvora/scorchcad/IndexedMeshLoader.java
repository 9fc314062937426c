/*
 * Turns an indexed mesh into a cleaned CadModel stored in solid. The input is a list of Double[3]
 * positions and a list of Integer[] faces whose entries index into those positions.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;

public class IndexedMeshLoader {

    final CadModel mesh;
    public CadModel solid;

    public IndexedMeshLoader(CadModel mesh, List vertexPositions, List faceIndices) {
        this.mesh = mesh;
        List polyList = new ArrayList();
        List vertexList = new ArrayList();
        new Polygon(mesh);
        for (int i = 0; i < vertexPositions.size(); i++) {
            Vec3 newPos = new Vec3(mesh, ((Double[]) vertexPositions.get(i))[0].doubleValue(), ((Double[]) vertexPositions.get(i))[1].doubleValue(), ((Double[]) vertexPositions.get(i))[2].doubleValue());
            // One Vertex is made per position, so faces that share an index share the same Vertex
            // object. An index outside the list throws when the faces are read.
            vertexList.add(new Vertex(mesh, newPos));
        }
        for (int i2 = 0; i2 < faceIndices.size(); i2++) {
            Integer[] vertexIndices = (Integer[]) faceIndices.get(i2);
            List faceVertices = new ArrayList();
            for (int j = 0; j < vertexIndices.length; j++) {
                faceVertices.add((Vertex) vertexList.get(vertexIndices[j].intValue()));
            }
            polyList.add(new Polygon(mesh, faceVertices));
        }
        this.solid = new CadModel(polyList).cleaned();
    }
}
