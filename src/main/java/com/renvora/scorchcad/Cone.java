/*
 * Builds a cone, or a truncated cone, as a CadModel along the z axis from the origin to height z.
 * The constructor stores its parameters and calls build. build picks a segment count and derives
 * an orthonormal frame around the axis. It then uses pointAt to place the ring vertices for the
 * side faces and the two caps, and stores the result in solid.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;

public class Cone {

    final CadModel mesh;
    public CadModel solid;
    Vec3 base;
    Vec3 apex;
    double topRadius;
    double bottomRadius;
    boolean centered;
    /**
     * These are only defaults; the constructor overwrites all three.
     */
    double maxAngleStep = 12.0d;
    double maxEdgeLength = 2.0d;
    int fixedSegments = 0;
    int segments = 14;
    Vec3 axisVector;
    Vec3 axis;
    Vec3 basisU;
    Vec3 basisV;

    public Cone(CadModel mesh, double z, double bottomRadius, double topRadius, boolean centered, double maxAngleStep, double maxEdgeLength, int fixedSegments) {
        this.mesh = mesh;
        this.base = new Vec3(mesh, 0.0d, 0.0d, 0.0d);
        this.apex = new Vec3(mesh, 0.0d, 0.0d, z);
        this.bottomRadius = bottomRadius;
        this.topRadius = topRadius;
        this.centered = centered;
        this.maxAngleStep = maxAngleStep;
        this.maxEdgeLength = maxEdgeLength;
        this.fixedSegments = fixedSegments;

        build();
    }

    /**
     * s runs along the axis, with 0 at the base and 1 at the apex, and fraction goes around it,
     * with 0 to 1 making one full turn. The point is base + s·axisVector + radius·(cos·basisU +
     * sin·basisV), using the frame fields that build sets.
     */
    public Vertex pointAt(double s, double fraction, double radius) {
        double angle = Math.PI * fraction * 2.0d;

        Vec3 radialU = this.basisU.scale(Math.cos(angle));
        Vec3 radialV = this.basisV.scale(Math.sin(angle));
        Vec3 radialVector = radialU.add(radialV);

        Vec3 position = this.base.add(this.axisVector.scale(s)).add(radialVector.scale(radius));
        return new Vertex(this.mesh, position.x, position.y, position.z);
    }

    public void build() {
        // A positive fixedSegments is used directly, with a floor of 3, so 1 gives 3. Otherwise
        // the count is ceil(max(min(360/maxAngleStep, 2π·bottomRadius/maxEdgeLength), 5)); for
        // example, 12 and 2 with bottomRadius 10 give min(30, 31.4) = 30.
        if (this.fixedSegments > CadModel.epsilon) {
            if (this.fixedSegments > 3) {
                this.segments = this.fixedSegments;
            } else {
                this.segments = 3;
            }
        } else {
            double angularSegments = 360.0d / this.maxAngleStep;
            double lateralSegments = ((this.bottomRadius * 2.0d) * Math.PI) / this.maxEdgeLength;
            this.segments = (int) Math.ceil(Math.max(Math.min(angularSegments, lateralSegments), 5.0d));
        }
        this.axisVector = this.apex.subtract(this.base);
        this.axis = this.axisVector.normalize();
        // Radii below epsilon, including negative ones, are snapped to exactly zero. This happens
        // after the segment count, which uses the bottom radius before snapping.
        if (this.bottomRadius < CadModel.epsilon) {
            this.bottomRadius = 0.0d;
        }
        if (this.topRadius < CadModel.epsilon) {
            this.topRadius = 0.0d;
        }
        // The reference is chosen to be far from parallel to the axis so that the cross product is
        // not near zero. For the z axis, axis.y is 0, so the reference is (0,1,0), basisU becomes
        // (1,0,0) and basisV becomes (0,−1,0).
        Vec3 reference = Math.abs(this.axis.y) > 0.5d ? new Vec3(this.mesh, 1.0d, 0.0d, 0.0d) : new Vec3(this.mesh, 0.0d, 1.0d, 0.0d);
        this.basisU = reference.cross(this.axis).normalize();
        this.basisV = this.basisU.cross(this.axis).normalize();
        List polygonList = new ArrayList();
        Vertex[] bottomVertices = new Vertex[this.segments];
        Vertex[] topVertices = new Vertex[this.segments];
        // The bottom ring is stored in increasing angle and the top ring in reverse, so the two
        // caps wind in opposite directions. A zero bottom radius turns each side face into a
        // triangle that meets at the base point, a zero top radius gives a triangle that meets at
        // the apex, and otherwise each side face is a quad.
        for (int i2 = 0; i2 < this.segments; i2++) {
            double fraction1 = (double) i2 / this.segments;
            double fraction2 = (i2 + 1.0d) / this.segments;
            bottomVertices[i2] = pointAt(0.0d, fraction1, this.bottomRadius);
            topVertices[(this.segments - 1) - i2] = pointAt(1.0d, fraction1, this.topRadius);
            if (this.bottomRadius < CadModel.epsilon) {
                polygonList.add(new Polygon(this.mesh, new Vertex[]{pointAt(1.0d, fraction1, this.topRadius), pointAt(1.0d, fraction2, this.topRadius), pointAt(0.0d, fraction2, this.bottomRadius)}));
            } else if (this.topRadius < CadModel.epsilon) {
                polygonList.add(new Polygon(this.mesh, new Vertex[]{pointAt(1.0d, fraction1, this.topRadius), pointAt(0.0d, fraction2, this.bottomRadius), pointAt(0.0d, fraction1, this.bottomRadius)}));
            } else {
                polygonList.add(new Polygon(this.mesh, new Vertex[]{pointAt(1.0d, fraction1, this.topRadius), pointAt(1.0d, fraction2, this.topRadius), pointAt(0.0d, fraction2, this.bottomRadius), pointAt(0.0d, fraction1, this.bottomRadius)}));
            }
        }
        polygonList.add(new Polygon(this.mesh, bottomVertices));
        polygonList.add(new Polygon(this.mesh, topVertices));
        Polygon[] polygons = (Polygon[]) polygonList.toArray(new Polygon[polygonList.size()]);
        CadModel result = new CadModel(polygons);
        if (this.centered) {
            // Centering shifts along z by minus the midpoint of the base and apex heights, so
            // height 10 moves by −5 and then spans −5..5.
            result = result.translate(new Vec3(this.mesh, 0.0d, 0.0d, -((this.base.getZ() + this.apex.getZ()) / 2.0d)));
        }
        this.solid = result;
    }
}
