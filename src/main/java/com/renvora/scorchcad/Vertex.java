/*
 * A mesh vertex that wraps a Vec3 position and is given a number from a shared counter only when
 * first asked for one.
 */
package com.renvora.scorchcad;

public class Vertex {

    final CadModel mesh;
    Vec3 position;
    int index;

    public Vertex(CadModel mesh, double x, double y, double z) {
        this.mesh = mesh;
        this.index = 0;
        this.position = new Vec3(mesh, x, y, z);
    }

    Vertex(CadModel mesh, Vec3 vec3) {
        this.mesh = mesh;
        this.index = 0;
        // Stores the given Vec3 itself rather than a copy, so later changes to that Vec3 show
        // through this vertex.
        this.position = vec3;
    }

    public Vertex asVertex() {
        return this;
    }

    /**
     * Returns a new vertex whose index is 0, leaving this vertex and its index unchanged.
     */
    public Vertex transform(Matrix4 matrix4x4) {
        Vec3 vec3Transform = this.position.transform(matrix4x4);
        return new Vertex(mesh, vec3Transform);
    }

    /**
     * An index below 1 means none has been assigned yet. The first call takes
     * CadModel.vertexCounter, advances it and keeps the value, and later calls return the same
     * number. If the counter hands out a value below 1, it is not treated as assigned, so the next
     * call takes another.
     */
    public int getIndex() {
        int i = this.index;
        if (i < 1) {
            int next = CadModel.vertexCounter;
            CadModel.vertexCounter = next + 1;
            i = next;
            this.index = next;
        }
        return i;
    }

    public String toString() {
        return this.position.toString();
    }
}
