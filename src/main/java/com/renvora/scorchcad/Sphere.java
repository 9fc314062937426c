/*
 * Builds a sphere of the given radius, centered on the origin, as a CadModel of latitude bands
 * around the z axis closed by two flat polygons. The constructor does all the work: it picks the
 * number of points per ring and derives the number of bands from it. It then places every vertex
 * with pointOnSphere and stores the result in solid.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;

public class Sphere {

    final CadModel mesh;
    public CadModel solid;
    Vec3 center;
    double radius = 1.0d;
    double maxAngleDegrees = 12.0d;
    double maxEdgeLength = 2.0d;
    int segments = 0;
    Vec3 axisX;
    Vec3 axisY;

    /**
     * segmentCount is truncated to int. A positive count has a floor of 3. Otherwise the count is
     * ceil(max(min(360/maxAngleDegrees, 2πr/maxEdgeLength), 5)), e.g. 12° and 2 with radius 10 gives 30.
     */
    public Sphere(CadModel mesh, double radius, double maxAngleDegrees, double maxEdgeLength, double segmentCount) {
        this.mesh = mesh;
        this.center = new Vec3(mesh, 0.0d, 0.0d, 0.0d);
        this.radius = radius;
        this.maxAngleDegrees = maxAngleDegrees;
        this.maxEdgeLength = maxEdgeLength;
        this.segments = (int) segmentCount;
        int segments;
        if (this.segments > CadModel.epsilon) {
            if (this.segments > 3) {
                segments = this.segments;
            } else {
                segments = 3;
            }
        } else {
            double angleSegments = 360.0d / this.maxAngleDegrees;
            double lengthSegments = ((this.radius * 2.0d) * Math.PI) / this.maxEdgeLength;
            segments = (int) Math.ceil(Math.max(Math.min(angleSegments, lengthSegments), 5.0d));
        }

        this.axisX = new Vec3(mesh, 1.0d, 0.0d, 0.0d);
        this.axisY = new Vec3(mesh, 0.0d, 1.0d, 0.0d);
        List polygonList = new ArrayList();
        Vertex[] topVertices = new Vertex[segments];
        Vertex[] bottomVertices = new Vertex[segments];
        // The latitude step count is the ring count rounded up to an even number, with a minimum
        // of 6, so 30 stays 30, 5 gives 6 and 7 gives 8. stepDegrees is 360 divided by that count,
        // and there are (i−2)/2 bands; for example, 30 gives 12° steps and 14 bands running from
        // 6° to 174°.
        int i = (int) (2.0d * Math.ceil(segments / 2.0d));
        if (i < 6) {
            i = 6;
        }
        double stepDegrees = 360.0d / i;
        int segments_i2 = i - 2;
        int bandCount = segments_i2 / 2;
        for (int j = 0; j < bandCount; j++) {
            double theta0 = (stepDegrees / 2.0d) + (j * stepDegrees);
            // The angle is measured from the −z pole, since z = −r·cos θ and the ring radius is
            // r·sin θ. So band 0, whose ring is named top, lies nearest the −z pole.
            double topZ = -this.radius * Math.cos((Math.PI * theta0) / 180.0d);
            double angleRad1 = (theta0 * Math.PI) / 180.0d;
            double topRingRadius = this.radius * Math.sin(angleRad1);
            double angle1 = (stepDegrees / 2.0d) + ((j + 1) * stepDegrees);
            double bottomZ = -this.radius * Math.cos((Math.PI * angle1) / 180.0d);
            double angleRad2 = (angle1 * Math.PI) / 180.0d;
            double bottomRingRadius = this.radius * Math.sin(angleRad2);
            for (int i3 = 0; i3 < segments; i3++) {
                double fraction1 = (double) i3 / segments;
                double fractionNext = (i3 + 1.0d) / segments;
                // The first band's upper ring is saved in reverse order and the last band's lower
                // ring in forward order, so the two cap polygons wind in opposite directions.
                if (j == 0) {
                    topVertices[(segments - 1) - i3] = pointOnSphere(topZ, fraction1, topRingRadius);
                }
                if (j == bandCount - 1) {
                    bottomVertices[i3] = pointOnSphere(bottomZ, fraction1, bottomRingRadius);
                }
                // Each quad gets fresh vertices from pointOnSphere, so neighbouring quads share
                // positions but not Vertex objects.
                Polygon quad = new Polygon(mesh, new Vertex[]{
                    pointOnSphere(topZ, fraction1, topRingRadius),
                    pointOnSphere(topZ, fractionNext, topRingRadius),
                    pointOnSphere(bottomZ, fractionNext, bottomRingRadius),
                    pointOnSphere(bottomZ, fraction1, bottomRingRadius)
                });
                polygonList.add(quad);
            }
        }
        polygonList.add(new Polygon(mesh, topVertices));
        polygonList.add(new Polygon(mesh, bottomVertices));
        Polygon[] sphericalPolygons = (Polygon[]) polygonList.toArray(new Polygon[polygonList.size()]);
        this.solid = new CadModel(sphericalPolygons);
    }

    /**
     * Places a point at height z on a ring of the given radius around the z axis, where fraction
     * 0..1 is one full turn starting at +x. For example, fraction 0.25 gives (0, radius, z). It
     * reads axisX and axisY, which the constructor sets before the first call.
     */
    public Vertex pointOnSphere(double z, double fraction, double radius) {
        double angle = Math.PI * fraction * 2.0d;
        Vec3 radialU = this.axisX.scale(Math.cos(angle));
        Vec3 radialV = this.axisY.scale(Math.sin(angle));
        Vec3 radialVector = radialU.add(radialV);
        Vec3 position = new Vec3(this.mesh, 0.0d, 0.0d, z).add(radialVector.scale(radius));
        return new Vertex(this.mesh, position.x, position.y, position.z);
    }
}
