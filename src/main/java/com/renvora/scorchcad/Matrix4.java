/*
 * Applies a 16-entry row-vector transform to 3D and 2D points, and tells CadModel.transform
 * whether to reverse face winding.
 */
package com.renvora.scorchcad;

/**
 * 4x4 transform in the row-vector layout: a point (x, y, z, 1) is multiplied from the left, so
 * the translation sits at indexes 12, 13 and 14.
 */
public class Matrix4 {

    final CadModel context;
    final double[] m;

    Matrix4(CadModel context, double[] elements) {
        this.context = context;
        // The array is kept, not copied, so changing it later changes this transform.
        this.m = elements;
    }

    public Vec3 transform3D(Vec3 v) {
        double x = v.x * m[0] + v.y * m[4] + v.z * m[8] + m[12];
        double y = v.x * m[1] + v.y * m[5] + v.z * m[9] + m[13];
        double z = v.x * m[2] + v.y * m[6] + v.z * m[10] + m[14];
        double w = v.x * m[3] + v.y * m[7] + v.z * m[11] + m[15];
        // Affine matrices have 0, 0, 0, 1 as their last column, which gives w = 1 and no division;
        // a w of 0 leaves the point undivided.
        if (w != 1 && w != 0) {
            x /= w;
            y /= w;
            z /= w;
        }
        return new Vec3(v.mesh, x, y, z);
    }

    /**
     * The point is taken at z = 0.
     */
    public Vec2 transform2D(Vec2 v) {
        // The z rows are skipped and no z is returned, so a translation {1, 2, 3} moves (5, 5) to
        // (6, 7) and its z part is lost.
        double x = v.x * m[0] + v.y * m[4] + m[12];
        double y = v.x * m[1] + v.y * m[5] + m[13];
        double w = v.x * m[3] + v.y * m[7] + m[15];
        if (w != 1 && w != 0) {
            x /= w;
            y /= w;
        }
        return new Vec2(v.mesh, x, y);
    }

    /**
     * True when the linear part has a negative determinant, so it turns faces inside out.
     */
    public boolean isMirroring() {
        // Determinant of the upper-left 3x3; scale {-1, 1, 1} gives -1, a mirror.
        double det = m[0] * (m[5] * m[10] - m[6] * m[9])
                - m[1] * (m[4] * m[10] - m[6] * m[8])
                + m[2] * (m[4] * m[9] - m[5] * m[8]);
        return det < 0;
    }
}
