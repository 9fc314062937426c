/*
 * A 3D vector of doubles tied to a CadModel. Arithmetic returns a new Vec3 with this mesh and
 * leaves its operands untouched. The package-visible coordinates can still be written in place, as
 * VertexCache and PlaneCache do.
 */
package com.renvora.scorchcad;

public class Vec3 {

    final CadModel mesh;
    double x;
    double y;
    double z;

    /**
     * Sets all three coordinates to v, so v = 2 gives (2,2,2).
     */
    public Vec3(CadModel mesh, double v) {
        this.mesh = mesh;
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
        this.x = v;
        this.y = v;
        this.z = v;
    }

    public Vec3(CadModel mesh, double x, double y, double z) {
        this.mesh = mesh;
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(CadModel mesh, Vec3 other) {
        this.mesh = mesh;
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    /**
     * Reads only the first three entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public Vec3(CadModel mesh, double[] coords) {
        this.mesh = mesh;
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
        this.x = coords[0];
        this.y = coords[1];
        this.z = coords[2];
    }

    public double getX() {
        return this.x;
    }

    public Vec3 scale(double d) {
        return new Vec3(this.mesh, this.x * d, this.y * d, this.z * d);
    }

    public Vec3 add(Vec3 other) {
        return new Vec3(this.mesh, this.x + other.x, this.y + other.y, this.z + other.z);
    }

    /**
     * The result comes entirely from the matrix's transform3D.
     */
    Vec3 transform(Matrix4 matrix4x4) {
        return matrix4x4.transform3D(this);
    }

    public double getY() {
        return this.y;
    }

    public Vec3 subtract(Vec3 other) {
        return new Vec3(this.mesh, this.x - other.x, this.y - other.y, this.z - other.z);
    }

    public Vec3 divide(double d) {
        return new Vec3(this.mesh, this.x / d, this.y / d, this.z / d);
    }

    public double getZ() {
        return this.z;
    }

    /**
     * The result is returned as a boxed Double, which lengthSquared unboxes.
     */
    public Double dot(Vec3 other) {
        return (this.x * other.x) + (this.y * other.y) + (this.z * other.z);
    }

    public Object clone() {
        return copy();
    }

    public Vec3 copy() {
        return new Vec3(this.mesh, this);
    }

    /**
     * Right-handed cross product: (1,0,0)×(0,1,0) gives (0,0,1).
     */
    Vec3 cross(Vec3 other) {
        return new Vec3(this.mesh, (this.y * other.z) - (this.z * other.y), (this.z * other.x) - (this.x * other.z), (this.x * other.y) - (this.y * other.x));
    }

    double distanceSquared(Vec3 other) {
        return subtract(other).lengthSquared();
    }

    public Vec3 negate() {
        return new Vec3(this.mesh, -this.x, -this.y, -this.z);
    }

    public Vec3 abs() {
        return new Vec3(this.mesh, Math.abs(this.x), Math.abs(this.y), Math.abs(this.z));
    }

    Vec3 min(Vec3 other) {
        return new Vec3(this.mesh, Math.min(this.x, other.x), Math.min(this.y, other.y), Math.min(this.z, other.z));
    }

    public double lengthSquared() {
        return dot(this).doubleValue();
    }

    Vec3 max(Vec3 other) {
        return new Vec3(this.mesh, Math.max(this.x, other.x), Math.max(this.y, other.y), Math.max(this.z, other.z));
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    /**
     * A zero vector yields NaN components rather than an exception.
     */
    public Vec3 normalize() {
        return divide(length());
    }

    /**
     * Returns the unit axis along which this vector has the smallest magnitude, which is the axis
     * least aligned with it. Ties go to x first, then y. For example, (3,−1,2) gives (0,1,0).
     */
    Vec3 smallestAxis() {
        Vec3 vec3AbsThis = abs();
        return (vec3AbsThis.x <= vec3AbsThis.y && vec3AbsThis.x <= vec3AbsThis.z) ? new Vec3(this.mesh, 1.0d, 0.0d, 0.0d) : (vec3AbsThis.y <= vec3AbsThis.x && vec3AbsThis.y <= vec3AbsThis.z) ? new Vec3(this.mesh, 0.0d, 1.0d, 0.0d) : new Vec3(this.mesh, 0.0d, 0.0d, 1.0d);
    }

    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
}
