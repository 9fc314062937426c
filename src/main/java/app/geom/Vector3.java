/*
 * Mutable three-component double vector whose operations overwrite the receiver rather than return
 * new vectors. It provides lengths, distances, dot and cross products, differences, scaling and
 * normalizing.
 */
package app.geom;

public class Vector3 {
  /**
   * The x coordinate.
   */
  public double x;
  /**
   * The y coordinate.
   */
  public double y;
  /**
   * The z coordinate.
   */
  public double z;

  public double length() {
    return Math.sqrt(x*x + y*y + z*z);
  }

  /**
   * Axes 0, 1 and 2 map to x, y and z; any other index throws.
   */
  public double get(int axis) {
    double value;
    switch (axis) {
    case 0:
      value = x;
      break;
    case 1:
      value = y;
      break;
    case 2:
      value = z;
      break;
    default:
      throw new ArrayIndexOutOfBoundsException(axis);
    }
    return value;
  }

  public void scale(double s) {
    this.x *= s;
    this.y *= s;
    this.z *= s;
  }

  public void set(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public void copyFrom(Vector3 v) {
    this.x = v.x;
    this.y = v.y;
    this.z = v.z;
  }

  /**
   * Each component reads only the matching components of the inputs, so this vector may also be v1
   * or v2.
   */
  public void setDifference(Vector3 v1, Vector3 v2) {
    this.x = v1.x - v2.x;
    this.y = v1.y - v2.y;
    this.z = v1.z - v2.z;
  }

  public double lengthSquared() {
    return x*x + y*y + z*z;
  }

  public void add(Vector3 v) {
    this.x += v.x;
    this.y += v.y;
    this.z += v.z;
  }

  /**
   * Results go into locals first so this vector may be v1 or v2; writing x directly would change
   * an input before y and z are computed. Example: (1,0,0) cross (0,1,0) gives (0,0,1).
   */
  public void setCross(Vector3 v1, Vector3 v2) {
    double x = v1.y*v2.z - v1.z*v2.y;
    double y = v1.z*v2.x - v1.x*v2.z;
    double z = v1.x*v2.y - v1.y*v2.x;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double distanceSquared(Vector3 v) {
    double dx = x- v.x;
    double dy = y - v.y;
    double dz = z - v.z;
    return dx*dx + dy*dy + dz*dz;
  }

  public void normalize() {
    double l2 = x*x + y*y + z*z;
    // Skip vectors whose squared length is already 1 within rounding error
    if (l2 - 1 > 4.440892098500626e-16 || l2 - 1 < -4.440892098500626e-16) {
      // Example: (3,0,4) has l2 of 25 and l of 5, giving (0.6,0,0.8); a zero vector gives l of 0
      // and NaN components.
      double l = Math.sqrt(l2);
      x /= l;
      y /= l;
      z /= l;
    }
  }

  public double dot(Vector3 v) {
    return x*v.x + y*v.y + z*v.z;
  }

  public void setZero() {
    x = 0;
    y = 0;
    z = 0;
  }

  @Override
  public String toString() {
    return x + " " + y + " " + z;
  }
}
