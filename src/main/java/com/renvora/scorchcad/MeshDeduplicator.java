/*
 * Rebuilds a CadModel so that equal values share one object. internMesh walks each face, and
 * internFace swaps the face's plane, style and each vertex for the first equal one seen, using a
 * plane cache, a vertex cache and a map of styles keyed by color string. The caches last as long
 * as this object, so meshes interned through the same instance also share objects with each other.
 */
package com.renvora.scorchcad;

import java.util.HashMap;
import java.util.Map;

class MeshDeduplicator {
    final CadModel mesh;
    VertexCache vertexCache;
    PlaneCache planeCache;
    Map materialCache;

    MeshDeduplicator(CadModel mesh) {
        this.mesh = mesh;
        this.vertexCache = new VertexCache(mesh);
        this.planeCache = new PlaneCache(mesh);
        this.materialCache = new HashMap();
    }

    public Plane internPlane(Plane plane) {
        return planeCache.intern(plane);
    }

    public Polygon internFace(Polygon polygon) {
        Plane uniquePlane = internPlane(polygon.plane);
        PolygonStyle uniqueMaterial = internMaterial(polygon.style);
        // Vertex order is kept, so each face keeps its winding.
        int vertexCount = polygon.vertices.length;
        Vertex[] uniqueVertices = new Vertex[vertexCount];
        for (int i = 0; i < vertexCount; i++) {
            uniqueVertices[i] = internVertex(polygon.vertices[i]);
        }
        // A new Polygon is returned and the source face is not replaced. However, the caches may
        // already have zeroed near-epsilon coordinates on the source's own plane and vertices.
        return new Polygon(mesh, uniqueVertices, uniqueMaterial, uniquePlane);
    }

    PolygonStyle internMaterial(PolygonStyle material) {
        // Styles with the same colorString count as equal, and the first one seen stands in for
        // every later one.
        String key = material.colorString();
        if (materialCache.containsKey(key)) {
            return (PolygonStyle) materialCache.get(key);
        } else {
            materialCache.put(key, material);
            return material;
        }
    }

    public Vertex internVertex(Vertex vertex) {
        return vertexCache.intern(vertex);
    }

    public CadModel internMesh(CadModel source) {
        int faceCount = source.polygons.length;
        Polygon[] uniqueFaces = new Polygon[faceCount];
        for (int i = 0; i < faceCount; i++) {
            uniqueFaces[i] = internFace(source.polygons[i]);
        }
        return new CadModel(uniqueFaces);
    }
}
