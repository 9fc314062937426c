/*
 * Builds an axis-aligned rectangular solid as a CadModel of six four-sided faces over eight corner
 * vertices. Both constructors set the three edge lengths and the centered flag, then call build,
 * which stores the result in solid. build reads the current fields each time, so calling it again
 * after they change rebuilds the box.
 */
package com.renvora.scorchcad;

public class Box {

    final CadModel mesh;
    public CadModel solid;
    double sizeX;
    double sizeY;
    double sizeZ;
    boolean centered;

    Box(CadModel mesh, double sizeX, double sizeY, double sizeZ) {
        this.mesh = mesh;
        this.sizeX = 1.0;
        this.sizeY = 1.0;
        this.sizeZ = 1.0;
        this.centered = false;

        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;

        build();
    }

    /**
     * A sizes array of length 1 or 2 is padded by repeating its first entry, so {2} becomes
     * {2,2,2} and {2,3} becomes {2,3,2}. An empty array is not padded, so sizes[0] then throws,
     * and a longer array uses only its first three entries. A null centered throws when it is
     * unboxed.
     */
    Box(CadModel mesh, double[] sizes, Boolean centered) {
        this.mesh = mesh;
        this.sizeX = 1.0;
        this.sizeY = 1.0;
        this.sizeZ = 1.0;
        this.centered = false;
        double[] paddedSizes = {1.0d, 1.0d, 1.0d};
        if (sizes.length < 3 && sizes.length > 0) {
            for (int i = 0; i < 3; i++) {
                if (sizes.length > i) {
                    paddedSizes[i] = sizes[i];
                } else {
                    paddedSizes[i] = sizes[0];
                }
            }
            sizes = paddedSizes;
        }
        this.sizeX = sizes[0];
        this.sizeY = sizes[1];
        this.sizeZ = sizes[2];
        this.centered = centered.booleanValue();

        build();
    }

    void build() {
        // Corners 0–3 lie on z=0 and corners 4–7 on z=sizeZ, each set in the order (0,0), (X,0),
        // (X,Y), (0,Y). Before centering, the box therefore spans from the origin to (sizeX,
        // sizeY, sizeZ).
        Vertex[] vertexArr = {new Vertex(this.mesh, 0.0d, 0.0d, 0.0d), new Vertex(this.mesh, this.sizeX, 0.0d, 0.0d), new Vertex(this.mesh, this.sizeX, this.sizeY, 0.0d), new Vertex(this.mesh, 0.0d, this.sizeY, 0.0d), new Vertex(this.mesh, 0.0d, 0.0d, this.sizeZ), new Vertex(this.mesh, this.sizeX, 0.0d, this.sizeZ), new Vertex(this.mesh, this.sizeX, this.sizeY, this.sizeZ), new Vertex(this.mesh, 0.0d, this.sizeY, this.sizeZ)};

        // The faces come in the order z=0, z=sizeZ, y=0, y=sizeY, x=0, x=sizeX. For positive
        // sizes, each corner order makes the cross product of successive edges point out of the
        // box; for example, bottom edges (0,Y,0)×(X,0,0) give (0,0,−XY).
        Polygon[] polyArr = {new Polygon(this.mesh, new Vertex[]{vertexArr[0], vertexArr[3], vertexArr[2], vertexArr[1]}), new Polygon(this.mesh, new Vertex[]{vertexArr[4], vertexArr[5], vertexArr[6], vertexArr[7]}), new Polygon(this.mesh, new Vertex[]{vertexArr[0], vertexArr[1], vertexArr[5], vertexArr[4]}), new Polygon(this.mesh, new Vertex[]{vertexArr[3], vertexArr[7], vertexArr[6], vertexArr[2]}), new Polygon(this.mesh, new Vertex[]{vertexArr[0], vertexArr[4], vertexArr[7], vertexArr[3]}), new Polygon(this.mesh, new Vertex[]{vertexArr[1], vertexArr[2], vertexArr[6], vertexArr[5]})};

        CadModel solid = new CadModel(polyArr);
        // Centering shifts the box by half of each size, so a 2×4×6 box moves by (−1,−2,−3) and
        // then spans −1..1, −2..2 and −3..3.
        if (this.centered) {
            solid = solid.translate(new Vec3(this.mesh, (-this.sizeX) / 2.0d, (-this.sizeY) / 2.0d, (-this.sizeZ) / 2.0d));
        }
        this.solid = solid;
    }
}
