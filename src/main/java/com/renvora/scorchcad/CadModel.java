/*
 * Builds and combines models that hold a 3D part as a Polygon array and a 2D part as a Sketch, and
 * turns them into renderer arrays, an STL file or a text summary. Every operation returns a new
 * CadModel and leaves the receiver unchanged, though parts that need no change are shared by
 * reference. Booleans go through Solid2 BSP trees and transforms through 16-entry row-vector
 * matrices handed to Matrix4. The float getters all walk the faces in the same order, so their
 * arrays line up. The static fields are shared by every model and thread, and maxDepth stays
 * lowered once runTask halves it.
 */
package com.renvora.scorchcad;

import com.github.quickhull3d.Point3d;
import com.github.quickhull3d.QuickHull3D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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
	/**
	 * When set, runTask prints every StackOverflowError it recovers from, with the task name, the
	 * limit and the depth.
	 */
	static boolean logStackOverflow = false;

	/**
	 * Null means no 3D part, while an empty array is an empty solid; combine treats the two
	 * differently.
	 */
	Polygon[] polygons;
	Sketch sketch;

	public CadModel() {
	}

	public CadModel(Polygon[] faces) {
		polygons = faces;
	}

	/**
	 * The raw list must hold only Polygons, or toArray throws ArrayStoreException.
	 */
	public CadModel(List faces) {
		polygons = (Polygon[]) faces.toArray(new Polygon[faces.size()]);
	}

	/**
	 * Runs the task on this thread with value depth+1 while depth is within maxDepth, otherwise on
	 * a new thread with value 0, waiting for it.
	 */
	void runTask(InputRunnable task, int depth, String name) {
		// Depth counts nested calls on the current thread; each task is handed its own depth so
		// that its nested runTask calls can compare it with maxDepth.
		if (depth <= maxDepth) {
			try {
				task.setValue(depth + 1);
				task.run();
			} catch (StackOverflowError soe) {
				if (logStackOverflow) System.out.println("StackOverflowError: " + name + " limit = " + maxDepth + " Depth = " + depth + "\n");
				// Once the limit has been halved down to 0 there is nothing left to lower (1000,
				// 500, 250 ... 1, 0), so a further overflow ends the work.
				if (maxDepth == 0) throw new Error("Stack Overflow: " + name);
				// The task runs again from the start with depth maxDepth + 1, so its first nested
				// call already exceeds the new limit and moves to a fresh thread. Example: limit
				// 1000 and an overflow at depth 600 give limit 500, and the rerun starts at 501.
				maxDepth /= 2;
				task.setValue(maxDepth + 1);
				task.run();
			}
		} else {
			task.setValue(0);
			// A new thread starts with an empty stack, so the count restarts at 0; join makes the
			// call finish before runTask returns, just as on the same thread.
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
		// Anticlockwise for positive radians: (1, 0) turned by pi/2 gives about (0, 1).
		double c = Math.cos(radians), s = Math.sin(radians);
		return new double[] { x * c - y * s, x * s + y * c };
	}

	private static CadModel ofSketch(Sketch area) {
		// Polygons stay null, so in combine and merge such a model takes the other model's faces
		// unchanged.
		CadModel model = new CadModel();
		model.sketch = area;
		return model;
	}

	/**
	 * The result has no 3D part, only the Sketch built from the arguments, with this model passed
	 * along to Sketch.
	 */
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

	/** The solid with equal vertices, planes and styles shared (MeshDeduplicator). */
	public CadModel cleaned() {
		// Only the faces are rebuilt; the sketch is carried over as the same object.
		CadModel model = (polygons == null) ? new CadModel() : new MeshDeduplicator(this).internMesh(this);
		model.sketch = sketch;
		return model;
	}

	public CadModel union(CadModel other) {
		return combine(other, 0);
	}

	public CadModel difference(CadModel other) {
		return combine(other, 1);
	}

	public CadModel intersection(CadModel other) {
		return combine(other, 2);
	}

	/**
	 * BSP CSG of the 3D parts (op 0 union, 1 difference, 2 intersection) and the matching Sketch
	 * operation of the 2D parts. A null part takes the other model's part.
	 */
	private CadModel combine(CadModel other, int op) {
		CadModel model = new CadModel();
		// A missing side shares the other side's array as it is; when both are null the result
		// stays null.
		if (polygons == null || other.polygons == null) model.polygons = (polygons == null) ? other.polygons : polygons;
		else if (polygons.length == 0 || other.polygons.length == 0) {
			// An empty solid has no plane to clip with, so these cases are settled here.
			if (op == 0) model.polygons = (polygons.length == 0) ? other.polygons : polygons;
			else model.polygons = (op == 1) ? polygons : new Polygon[0];
		} else {
			Solid2 a = new Solid2(this, polygons);
			Solid2 b = new Solid2(this, other.polygons);
			// Union: each solid drops its parts inside the other, then b is inverted, clipped and
			// inverted back so its faces lying on a's surface are dropped as well and a shared
			// face is kept once.
			if (op == 0) {
				a.clipTo(b);
				b.clipTo(a);
				b.invert();
				b.clipTo(a);
				b.invert();
			} else if (op == 1) {
				// Difference as the complement of (complement of a) union b: a's inverted faces
				// inside b go, then b's faces outside a, with the true flag also dropping b's
				// faces coplanar with a's and facing the same way.
				a.invert();
				a.clipTo(b);
				b.clipTo(a, true);
			} else {
				// Intersection as the complement of (complement of a) union (complement of b):
				// both are inverted and clipped against each other.
				a.invert();
				b.clipTo(a);
				b.invert();
				a.clipTo(b);
				b.clipTo(a);
			}
			// b's remaining faces join a's tree, so the final inversion also turns them over.
			a.addFaces(b.getFaces());
			// Difference and intersection were worked on the complement, so the joined result is
			// turned back outward.
			if (op != 0) a.invert();
			model.polygons = a.getFaces();
		}
		if (sketch == null || other.sketch == null) model.sketch = (sketch == null) ? other.sketch : sketch;
		else model.sketch = (op == 0) ? sketch.union(other.sketch) : (op == 1) ? sketch.difference(other.sketch) : sketch.intersection(other.sketch);
		return model;
	}

	/** Both models' parts together, without a boolean. */
	public CadModel merge(CadModel other) {
		CadModel model = new CadModel();
		// Faces are only concatenated, this model's first: 3 faces and 5 give an array of 8, and
		// overlapping volumes stay overlapping rather than being unioned.
		if (polygons == null || other.polygons == null) model.polygons = (polygons == null) ? other.polygons : polygons;
		else {
			model.polygons = new Polygon[polygons.length + other.polygons.length];
			System.arraycopy(polygons, 0, model.polygons, 0, polygons.length);
			System.arraycopy(other.polygons, 0, model.polygons, polygons.length, other.polygons.length);
		}
		if (sketch == null || other.sketch == null) model.sketch = (sketch == null) ? other.sketch : sketch;
		else model.sketch = sketch.merge(other.sketch);
		return model;
	}

	/** Convex hull of all vertices (quickhull3d); points that span no volume are kept as they are. */
	public CadModel hull() {
		CadModel model = new CadModel();
		if (polygons != null) {
			// Every face lists its own corners, so a shared vertex is added once per face;
			// duplicates do not change the hull.
			List points = new ArrayList();
			for (int i = 0; i < polygons.length; i++) {
				for (int j = 0; j < polygons[i].vertices.length; j++) {
					Vec3 p = polygons[i].vertices[j].position;
					points.add(new Point3d(p.x, p.y, p.z));
				}
			}
			QuickHull3D quickHull = new QuickHull3D();
			try {
				// QuickHull3D.build throws IllegalArgumentException for fewer than four points or
				// points that are all colinear or coplanar, which lands in the catch.
				quickHull.build((Point3d[]) points.toArray(new Point3d[points.size()]));
				Point3d[] corners = quickHull.getVertices();
				// Each face is a list of indexes into getVertices, counter-clockwise when seen
				// from outside the hull.
				int[][] faces = quickHull.getFaces();
				Vertex[] vertices = new Vertex[corners.length];
				// One Vertex per hull corner, shared by every face that uses it.
				for (int i = 0; i < corners.length; i++) vertices[i] = new Vertex(model, corners[i].x, corners[i].y, corners[i].z);
				model.polygons = new Polygon[faces.length];
				for (int i = 0; i < faces.length; i++) {
					Vertex[] face = new Vertex[faces[i].length];
					for (int j = 0; j < face.length; j++) face[j] = vertices[faces[i][j]];
					model.polygons[i] = new Polygon(model, face);
				}
			} catch (IllegalArgumentException e) {
				model.polygons = polygons;
			}
		}
		if (sketch != null) model.sketch = sketch.hull();
		return model;
	}

	public CadModel translate(double[] offset) {
		// Row-vector layout: the offset fills the last row, so (0, 0, 0) moved by {1, 2, 3} lands
		// on (1, 2, 3).
		return transform(new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, offset[0], offset[1], offset[2], 1 });
	}

	public CadModel translate(Vec3 offset) {
		return translate(new double[] { offset.x, offset.y, offset.z });
	}

	/** Turns about x, then y, then z by the given degrees. */
	public CadModel rotate(double[] degrees) {
		// Example: degrees {0, 0, 90} maps (1, 0, 0) to (0, 1, 0).
		double[] matrix = rotation(degrees[0], new double[] { 1, 0, 0 });
		matrix = product(matrix, rotation(degrees[1], new double[] { 0, 1, 0 }));
		return transform(product(matrix, rotation(degrees[2], new double[] { 0, 0, 1 })));
	}

	public CadModel rotateAboutAxis(double degrees, double[] axis) {
		return transform(rotation(degrees, axis));
	}

	/** Reflection in the plane through the origin with this normal; a zero normal changes nothing. */
	public CadModel mirror(double[] normal) {
		double length2 = normal[0] * normal[0] + normal[1] * normal[1] + normal[2] * normal[2];
		double[] matrix = identity();
		for (int r = 0; r < 3 && length2 > 0; r++) {
			for (int c = 0; c < 3; c++) matrix[r * 4 + c] -= 2 * normal[r] * normal[c] / length2;
		}
		return transform(matrix);
	}

	public CadModel scale(double[] factors) {
		return transform(new double[] { factors[0], 0, 0, 0, 0, factors[1], 0, 0, 0, 0, factors[2], 0, 0, 0, 0, 1 });
	}

	/**
	 * Scales about the origin to the new size; an axis given as 0 keeps its size, or with its auto
	 * flag takes the largest factor of the given axes.
	 */
	public CadModel resize(double[] newSize, boolean[] auto) {
		double[] box = extent();
		// With no bounds this still returns a new copy of the model through an identity transform.
		if (box == null) return transform(identity());
		double[] factors = { 0, 0, 0 };
		double autoFactor = 0;
		for (int i = 0; i < 3; i++) {
			double size = box[i + 3] - box[i];
			// An axis with zero extent keeps factor 0 here and so counts as unset. Example: size
			// {10, 20, 5}, newSize {20, 0, 0} and auto {false, true, false} give factors {2, 2,
			// 1}.
			if (newSize[i] > 0 && size > 0) factors[i] = newSize[i] / size;
			autoFactor = Math.max(autoFactor, factors[i]);
		}
		for (int i = 0; i < 3; i++) {
			if (factors[i] == 0) factors[i] = (auto[i] && autoFactor > 0) ? autoFactor : 1;
		}
		return scale(factors);
	}

	/** The matrix in the row-vector layout that applyOperator fills (translation at 12, 13, 14). */
	public CadModel multMatrix(double[] matrix) {
		// Matrix4 keeps the array it is handed, so the clone separates it from the caller's array.
		return transform(matrix.clone());
	}

	/** Moves the bounding box centre to the origin on the flagged axes. */
	public CadModel center(boolean[] axes) {
		double[] box = extent();
		double[] offset = { 0, 0, 0 };
		// An empty model has no box, so the offset stays zero.
		for (int i = 0; i < 3 && box != null; i++) {
			if (axes[i]) offset[i] = -(box[i] + box[i + 3]) / 2;
		}
		return translate(offset);
	}

	/**
	 * PolygonStyle keeps r, g and b in 0..255 and alpha in 0..1 (default {255,220,50,1}), so rgba
	 * in 0..1 is stored as rgb*255 and alpha rounded.
	 */
	public CadModel setColor(double[] rgba) {
		CadModel model = new CadModel();
		model.sketch = sketch;
		if (polygons != null) {
			// Example: {1, 0.5, 0, 0.6} is stored as {255, 128, 0, 1}; alpha is rounded to a whole
			// number.
			int[] color = { (int) Math.round(rgba[0] * 255), (int) Math.round(rgba[1] * 255), (int) Math.round(rgba[2] * 255), (int) Math.round(rgba[3]) };
			model.polygons = new Polygon[polygons.length];
			for (int i = 0; i < polygons.length; i++) {
				Polygon face = polygons[i];
				// The source face's vertices, style and plane go to the new Polygon, and the
				// colour is applied through setColor, whose returned polygon is kept.
				model.polygons[i] = new Polygon(model, face.vertices, face.style, face.plane).setColor(color[0], color[1], color[2], color[3]);
			}
		}
		return model;
	}

	/** {centre x, centre y, centre z, size}: size is the largest extent, or 1 when that is 0. */
	public double[] getBounds() {
		double[] box = extent();
		if (box == null) return new double[] { 0, 0, 0, 1 };
		double size = Math.max(box[3] - box[0], Math.max(box[4] - box[1], box[5] - box[2]));
		// Example: box (0, 0, 0) to (2, 4, 1) gives {1, 2, 0.5, 4}; a single point gets size 1.
		return new double[] { (box[0] + box[3]) / 2, (box[1] + box[4]) / 2, (box[2] + box[5]) / 2, (size > 0) ? size : 1 };
	}

	/** Face triangles (fans over the convex faces), 3 floats a vertex plus offsets. */
	public float[] getFacePositions(float[] offsets) {
		// A face of n corners gives n - 2 triangles of 9 floats: a quad yields (v0, v1, v2) and
		// (v0, v2, v3), 18 floats.
		float[] out = new float[triangleCount() * 9];
		int k = 0;
		for (int i = 0; polygons != null && i < polygons.length; i++) {
			Vertex[] v = polygons[i].vertices;
			for (int j = 1; j < v.length - 1; j++) {
				k = put(out, k, v[0].position, offsets);
				k = put(out, k, v[j].position, offsets);
				k = put(out, k, v[j + 1].position, offsets);
			}
		}
		return out;
	}

	public float[] getFaceNormals() {
		return perVertex(true, false);
	}

	public float[] getFaceColors() {
		return perVertex(true, true);
	}

	/** Each face edge as a line pair, 3 floats a vertex plus offsets. */
	public float[] getEdgePositions(float[] offsets) {
		// Each face emits all n of its edges, closing back to v[0], so an edge between two faces
		// appears once for each face.
		float[] out = new float[edgeCount() * 6];
		int k = 0;
		for (int i = 0; polygons != null && i < polygons.length; i++) {
			Vertex[] v = polygons[i].vertices;
			for (int j = 0; j < v.length; j++) {
				k = put(out, k, v[j].position, offsets);
				k = put(out, k, v[(j + 1) % v.length].position, offsets);
			}
		}
		return out;
	}

	public float[] getEdgeNormals() {
		return perVertex(false, false);
	}

	public float[] getEdgeColors() {
		return perVertex(false, true);
	}

	/** Writes the face triangles, moved by offsets, as an ASCII STL file. */
	public void exportTo(String path, float[] offsets) {
		float[] positions = getFacePositions(offsets);
		// Normals hold 3 floats per triangle vertex in the same face order, so normals[t] is the
		// normal of the triangle that starts at positions[t].
		float[] normals = getFaceNormals();
		try {
			Writer out = new BufferedWriter(new FileWriter(path));
			out.write("solid ScorchCAD\n");
			for (int t = 0; t < positions.length; t += 9) {
				// Locale.US keeps a dot as the decimal separator whatever the device locale.
				out.write(String.format(Locale.US, "facet normal %e %e %e\n outer loop\n", normals[t], normals[t + 1], normals[t + 2]));
				for (int k = t; k < t + 9; k += 3) {
					out.write(String.format(Locale.US, "  vertex %e %e %e\n", positions[k], positions[k + 1], positions[k + 2]));
				}
				out.write(" endloop\nendfacet\n");
			}
			out.write("endsolid ScorchCAD\n");
			out.close();
		} catch (IOException e) {
			throw new Error("STL export to " + path + " failed: " + e.getMessage());
		}
	}

	/** Console lines: faces, distinct vertices and the bounding box, or a line for an empty model. */
	public String summary() {
		if (polygons == null || polygons.length == 0) return "Empty model: nothing to show";
		Set corners = new HashSet();
		for (int i = 0; i < polygons.length; i++) {
			for (int j = 0; j < polygons[i].vertices.length; j++) {
				Vec3 p = polygons[i].vertices[j].position;
				// Corners are counted by their text at 5 decimals; adding 0.0 turns -0.0 into 0.0,
				// so both zeros count as one vertex.
				corners.add(String.format(Locale.US, "%.5f %.5f %.5f", p.x + 0.0, p.y + 0.0, p.z + 0.0));
			}
		}
		double[] box = extent();
		return String.format(Locale.US, "Faces: %d\nVertices: %d\nBounding box: [%.3f, %.3f, %.3f] to [%.3f, %.3f, %.3f]",
				polygons.length, corners.size(), box[0], box[1], box[2], box[3], box[4], box[5]);
	}

	/** A new model of both parts moved by the row-vector matrix; mirroring keeps faces outward. */
	private CadModel transform(double[] elements) {
		Matrix4 matrix = new Matrix4(this, elements);
		CadModel model = new CadModel();
		if (polygons != null) {
			boolean mirroring = matrix.isMirroring();
			model.polygons = new Polygon[polygons.length];
			for (int i = 0; i < polygons.length; i++) {
				Polygon face = polygons[i];
				int n = face.vertices.length;
				Vertex[] vertices = new Vertex[n];
				// a mirror turns the winding over, so the order is reversed to face outward again
				for (int j = 0; j < n; j++) vertices[mirroring ? n - 1 - j : j] = face.vertices[j].transform(matrix);
				// Example: a triangle (a, b, c) under a mirror becomes (c', b', a'). The style
				// object is shared with the source face, and the plane is moved by the same
				// matrix.
				model.polygons[i] = new Polygon(model, vertices, face.style, face.plane.transformed(matrix));
			}
		}
		if (sketch != null) model.sketch = sketch.transform(matrix);
		return model;
	}

	private static double[] identity() {
		return new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	}

	/** Row-vector rotation by degrees about the axis (right hand); a zero axis gives identity. */
	private static double[] rotation(double degrees, double[] axis) {
		double length = Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
		double[] matrix = identity();
		if (length == 0) return matrix;
		// Rodrigues' form with a unit axis: the diagonal gets c + (1 - c)u_r^2 and the
		// off-diagonals (1 - c)u_r u_col, plus the sine terms below.
		double[] u = { axis[0] / length, axis[1] / length, axis[2] / length };
		double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
		for (int r = 0; r < 3; r++) {
			for (int col = 0; col < 3; col++) matrix[r * 4 + col] = (r == col ? c : 0) + (1 - c) * u[r] * u[col];
		}
		// row r, column col holds the column-vector matrix entry (col, r)
		matrix[1] += s * u[2];
		matrix[2] -= s * u[1];
		matrix[4] -= s * u[2];
		matrix[6] += s * u[0];
		matrix[8] += s * u[1];
		matrix[9] -= s * u[0];
		return matrix;
	}

	/** a then b, in the row-vector layout. */
	private static double[] product(double[] a, double[] b) {
		// With row vectors p(ab) = (pa)b, so a's motion comes first: product(x rotation, y
		// rotation) turns about x first.
		double[] out = new double[16];
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				for (int k = 0; k < 4; k++) out[r * 4 + c] += a[r * 4 + k] * b[k * 4 + c];
			}
		}
		return out;
	}

	/** {minX, minY, minZ, maxX, maxY, maxZ} of both parts (the 2D part at z = 0), or null when empty. */
	private double[] extent() {
		// grow creates the box at the first point and then widens it in place.
		double[] box = null;
		for (int i = 0; polygons != null && i < polygons.length; i++) {
			for (int j = 0; j < polygons[i].vertices.length; j++) {
				Vec3 p = polygons[i].vertices[j].position;
				box = grow(box, p.x, p.y, p.z);
			}
		}
		double[] area = (sketch == null) ? null : sketch.getBounds();
		if (area != null) {
			// The sketch bounds are read as {minX, minY, maxX, maxY} and placed at z = 0.
			box = grow(box, area[0], area[1], 0);
			box = grow(box, area[2], area[3], 0);
		}
		return box;
	}

	private static double[] grow(double[] box, double x, double y, double z) {
		if (box == null) return new double[] { x, y, z, x, y, z };
		box[0] = Math.min(box[0], x);
		box[1] = Math.min(box[1], y);
		box[2] = Math.min(box[2], z);
		box[3] = Math.max(box[3], x);
		box[4] = Math.max(box[4], y);
		box[5] = Math.max(box[5], z);
		return box;
	}

	private int triangleCount() {
		int count = 0;
		// Faces of fewer than 3 corners add no triangles rather than a negative count.
		for (int i = 0; polygons != null && i < polygons.length; i++) count += Math.max(0, polygons[i].vertices.length - 2);
		return count;
	}

	private int edgeCount() {
		int count = 0;
		for (int i = 0; polygons != null && i < polygons.length; i++) count += polygons[i].vertices.length;
		return count;
	}

	private static int put(float[] out, int k, Vec3 p, float[] offsets) {
		// The coordinate is cast to float before the offset is added.
		out[k] = (float) p.x + offsets[0];
		out[k + 1] = (float) p.y + offsets[1];
		out[k + 2] = (float) p.z + offsets[2];
		return k + 3;
	}

	/**
	 * A face value for every vertex of the face triangles (faces) or edge pairs: the normal, or the
	 * RGBA colour in 0..1 (edges drawn white, to show on the black background).
	 */
	private float[] perVertex(boolean faces, boolean colors) {
		int width = colors ? 4 : 3;
		// One value per emitted vertex: 3 per triangle or 2 per edge, times 3 floats for normals
		// or 4 for colours, so each array lines up index by index with its positions array.
		float[] out = new float[(faces ? triangleCount() * 3 : edgeCount() * 2) * width];
		int k = 0;
		for (int i = 0; polygons != null && i < polygons.length; i++) {
			Polygon face = polygons[i];
			int n = face.vertices.length;
			// Example: a quad gives 6 copies for faces and 8 for edges.
			int count = faces ? Math.max(0, n - 2) * 3 : n * 2;
			int[] rgba = face.style.rgba;
			Vec3 normal = face.plane.normal;
			float[] value = !colors ? new float[] { (float) normal.x, (float) normal.y, (float) normal.z }
					: faces ? new float[] { rgba[0] / 255f, rgba[1] / 255f, rgba[2] / 255f, rgba[3] } : new float[] { 1, 1, 1, 1 };
			for (int j = 0; j < count; j++, k += width) System.arraycopy(value, 0, out, k, width);
		}
		return out;
	}
}
