package com.renvora.scorchcad;

import java.util.List;

/**
 * A model's 2D part.
 */
public class Sketch {

	static Sketch square(CadModel context, double[] size, boolean center) { throw new UnsupportedOperationException("Sketch.square"); }
	static Sketch circle(CadModel context, double r, double fa, double fs, int fn) { throw new UnsupportedOperationException("Sketch.circle"); }
	static Sketch polygon(CadModel context, List<double[]> points, List<Integer[]> paths) { throw new UnsupportedOperationException("Sketch.polygon"); }
	static Sketch project(CadModel model, boolean cut) { throw new UnsupportedOperationException("Sketch.project"); }
	static Sketch importDxf(CadModel context, String path, String layer) { throw new UnsupportedOperationException("Sketch.importDxf"); }

	Sketch union(Sketch other) { throw new UnsupportedOperationException("Sketch.union"); }
	Sketch difference(Sketch other) { throw new UnsupportedOperationException("Sketch.difference"); }
	Sketch intersection(Sketch other) { throw new UnsupportedOperationException("Sketch.intersection"); }
	Sketch merge(Sketch other) { throw new UnsupportedOperationException("Sketch.merge"); }
	Sketch hull() { throw new UnsupportedOperationException("Sketch.hull"); }
	Sketch transform(Matrix4 matrix) { throw new UnsupportedOperationException("Sketch.transform"); }
	/** {minX, minY, maxX, maxY} */
	double[] getBounds() { throw new UnsupportedOperationException("Sketch.getBounds"); }

	CadModel linearExtrude(double height, double twist, int slices, double[] scale) { throw new UnsupportedOperationException("Sketch.linearExtrude"); }
	CadModel rotateExtrude(double degrees, double fa, double fs, int fn) { throw new UnsupportedOperationException("Sketch.rotateExtrude"); }
	CadModel toModel(double height) { throw new UnsupportedOperationException("Sketch.toModel"); }
}
