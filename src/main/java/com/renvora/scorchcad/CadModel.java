package com.renvora.scorchcad;

import java.util.List;

/**
 * A built model: its 3D part as faces (polygons) and its 2D part as a sketch. Either may be null;
 * a new CadModel() has neither and is the empty model.
 */
public class CadModel {

	/** Decimals that the vertex and plane caches compare. */
	static int precision = 5;
	/** Geometric tolerance. */
	static double epsilon = 1e-5;
	/** Id counters for styles, planes and vertices. */
	static int nextId = 1;
	static int vertexCounter = 1;
	/** Recursion depth kept on one thread before work moves to a new one; halved on overflow. */
	static int maxDepth = 1000;
	static boolean logStackOverflow = false;

	Polygon[] polygons;
	Sketch sketch;

	public CadModel() {
	}

	public CadModel(Polygon[] faces) {
		polygons = faces;
	}

	public CadModel(List faces) {
		polygons = (Polygon[]) faces.toArray(new Polygon[faces.size()]);
	}

	/**
	 * Runs the task on this thread with value depth+1 while depth is within maxDepth, otherwise on
	 * a new thread with value 0, waiting for it.
	 */
	void runTask(InputRunnable task, int depth, String name) {
		if (depth <= maxDepth) {
			try {
				task.setValue(depth + 1);
				task.run();
			} catch (StackOverflowError soe) {
				if (logStackOverflow) System.out.println("StackOverflowError: " + name + " limit = " + maxDepth + " Depth = " + depth + "\n");
				if (maxDepth == 0) throw new Error("Stack Overflow: " + name);
				maxDepth /= 2;
				task.setValue(maxDepth + 1);
				task.run();
			}
		} else {
			task.setValue(0);
			Thread thread = new Thread(task, name);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				System.out.println("InterruptedException: " + e);
			}
		}
	}

	/** The point (x, y) turned about the origin by the given radians. */
	double[] rotatePoint(double x, double y, double radians) {
		double c = Math.cos(radians), s = Math.sin(radians);
		return new double[] { x * c - y * s, x * s + y * c };
	}

	private static CadModel ofSketch(Sketch area) {
		CadModel model = new CadModel();
		model.sketch = area;
		return model;
	}

	public CadModel makeSquare(double[] size, boolean center) {
		return ofSketch(Sketch.square(this, size, center));
	}

	public CadModel makeCircle(double r, double fa, double fs, int fn) {
		return ofSketch(Sketch.circle(this, r, fa, fs, fn));
	}

	public CadModel makePolygon(List<double[]> points, List<Integer[]> paths) {
		return ofSketch(Sketch.polygon(this, points, paths));
	}

	public CadModel project(boolean cut) {
		return ofSketch(Sketch.project(this, cut));
	}

	public CadModel importFile(String path, String layer) {
		return ofSketch(Sketch.importDxf(this, path, layer));
	}

	public CadModel cleaned() { throw new UnsupportedOperationException("CadModel.cleaned"); }
	public CadModel union(CadModel other) { throw new UnsupportedOperationException("CadModel.union"); }
	public CadModel difference(CadModel other) { throw new UnsupportedOperationException("CadModel.difference"); }
	public CadModel intersection(CadModel other) { throw new UnsupportedOperationException("CadModel.intersection"); }
	public CadModel merge(CadModel other) { throw new UnsupportedOperationException("CadModel.merge"); }
	public CadModel hull() { throw new UnsupportedOperationException("CadModel.hull"); }
	public CadModel translate(double[] offset) { throw new UnsupportedOperationException("CadModel.translate"); }
	public CadModel translate(Vec3 offset) { throw new UnsupportedOperationException("CadModel.translate"); }
	public CadModel rotate(double[] degrees) { throw new UnsupportedOperationException("CadModel.rotate"); }
	public CadModel rotateAboutAxis(double degrees, double[] axis) { throw new UnsupportedOperationException("CadModel.rotateAboutAxis"); }
	public CadModel mirror(double[] normal) { throw new UnsupportedOperationException("CadModel.mirror"); }
	public CadModel scale(double[] factors) { throw new UnsupportedOperationException("CadModel.scale"); }
	public CadModel resize(double[] newSize, boolean[] auto) { throw new UnsupportedOperationException("CadModel.resize"); }
	public CadModel multMatrix(double[] matrix) { throw new UnsupportedOperationException("CadModel.multMatrix"); }
	public CadModel center(boolean[] axes) { throw new UnsupportedOperationException("CadModel.center"); }
	public CadModel setColor(double[] rgba) { throw new UnsupportedOperationException("CadModel.setColor"); }
	public double[] getBounds() { throw new UnsupportedOperationException("CadModel.getBounds"); }
	public float[] getFacePositions(float[] offsets) { throw new UnsupportedOperationException("CadModel.getFacePositions"); }
	public float[] getFaceNormals() { throw new UnsupportedOperationException("CadModel.getFaceNormals"); }
	public float[] getFaceColors() { throw new UnsupportedOperationException("CadModel.getFaceColors"); }
	public float[] getEdgePositions(float[] offsets) { throw new UnsupportedOperationException("CadModel.getEdgePositions"); }
	public float[] getEdgeNormals() { throw new UnsupportedOperationException("CadModel.getEdgeNormals"); }
	public float[] getEdgeColors() { throw new UnsupportedOperationException("CadModel.getEdgeColors"); }
	public void exportTo(String path, float[] offsets) { throw new UnsupportedOperationException("CadModel.exportTo"); }
	public String summary() { throw new UnsupportedOperationException("CadModel.summary"); }
}
