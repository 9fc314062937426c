/*
 * A 2D vector of doubles tied to a CadModel. Each operation returns a scalar or a new Vec2 built
 * with the same mesh and leaves this one unchanged, although the package-visible fields can still
 * be set directly.
 */
package com.renvora.scorchcad;

public class Vec2 {

    final CadModel mesh;
    double x;
    double y;

    Vec2(CadModel mesh) {
        this.mesh = mesh;
    }

    Vec2(CadModel mesh, double x, double y) {
        this.mesh = mesh;
        this.x = x;
        this.y = y;
    }

    public Vec2(CadModel mesh, Vec2 other) {
        this.mesh = mesh;
        this.x = other.x;
        this.y = other.y;
    }

    public double getX() {
        return this.x;
    }

    /**
     * Rotates counterclockwise by the given radians, so (1,0) rotated by π/2 gives about (0,1).
     */
    public Vec2 rotate(double radians) {
        double c = Math.cos(radians), s = Math.sin(radians);
        return new Vec2(mesh, x * c - y * s, x * s + y * c);
    }

    public Vec2 add(Vec2 other) {
        return new Vec2(mesh, this.x + other.x, this.y + other.y);
    }

    /**
     * The result comes entirely from the matrix's transform2D.
     */
    public Vec2 transform(Matrix4 matrix4x4) {
        return matrix4x4.transform2D(this);
    }

    public Vec2 copy() {
        return new Vec2(mesh, this);
    }

    public Vec2 subtract(Vec2 other) {
        return new Vec2(mesh, this.x - other.x, this.y - other.y);
    }

    public Vec3 toVec3(double z) {
        return new Vec3(mesh, this.x, this.y, z);
    }

    public Vec2 negate() {
        return new Vec2(mesh, -this.x, -this.y);
    }

    /**
     * Treats this as a profile point: x goes to mesh.rotatePoint with 0 and the angle in radians
     * (degrees = 90 gives π/2). Its first two results become x and y, and this y becomes z.
     */
    public Vec3 spinToVec3(double degrees) {
        double[] rotated = mesh.rotatePoint(this.x, 0.0d, (Math.PI * degrees) / 180.0d);
        return new Vec3(mesh, rotated[0], rotated[1], this.y);
    }

    /**
     * The result is returned as a boxed Double, which lengthSquared unboxes.
     */
    public Double dot(Vec2 other) {
        return (this.x * other.x) + (this.y * other.y);
    }

    public Object clone() {
        return copy();
    }

    public double lengthSquared() {
        return dot(this).doubleValue();
    }

    /**
     * Returns the z part of the 3D cross product, which is positive when other lies
     * counterclockwise of this; for example, (1,0)×(0,1) = 1.
     */
    public double cross(Vec2 other) {
        return (this.x * other.y) - (this.y * other.x);
    }

    public Vec2 scale(double s) {
        return new Vec2(mesh, this.x * s, this.y * s);
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double distance(Vec2 other) {
        return subtract(other).length();
    }

    public Vec2 divide(double s) {
        return new Vec2(mesh, this.x / s, this.y / s);
    }

    /**
     * A zero vector divides by a length of zero, which yields NaN components rather than an
     * exception.
     */
    public Vec2 normalize() {
        return divide(length());
    }

    /**
     * Compares exactly, with no tolerance, so 0.1+0.2 and 0.3 count as different.
     */
    public boolean isSameAs(Vec2 other) {
        return this.x == other.x && this.y == other.y;
    }

    /**
     * Turns the vector a quarter turn clockwise, so (1,0) gives (0,−1).
     */
    public Vec2 perpendicular() {
        return new Vec2(mesh, this.y, -this.x);
    }

    /**
     * Takes the minimum of each component separately, so (1,5) and (3,2) give (1,2); max gives
     * (3,5) the same way.
     */
    Vec2 min(Vec2 other) {
        return new Vec2(mesh, Math.min(this.x, other.x), Math.min(this.y, other.y));
    }

    Vec2 max(Vec2 other) {
        return new Vec2(mesh, Math.max(this.x, other.x), Math.max(this.y, other.y));
    }

    public String toString() {
        return "(" + this.x + ", " + this.y + ")";
    }
}
