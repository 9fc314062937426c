/*
 * Builds 2D areas, combines them and turns them into CadModel solids, with every area kept as a
 * JTS geometry. The square, circle and polygon primitives, the projection of a model's faces and
 * the DXF import each produce a Geometry. The boolean operations, hull and transform each return a
 * new Sketch and leave this one's area as it is. linearExtrude and rotateExtrude take each polygon
 * part through parts and rings, lift its points into 3D and collect faces through addFace. Points
 * that must meet exactly are snapped to the grid built from CadModel.precision before the lines
 * are noded.
 */
package com.renvora.scorchcad;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateArrays;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.operation.overlayng.OverlayNG;
import org.locationtech.jts.operation.overlayng.OverlayNGRobust;
import org.locationtech.jts.operation.overlayng.UnaryUnionNG;
import org.locationtech.jts.operation.polygonize.Polygonizer;
import org.locationtech.jts.triangulate.polygon.ConstrainedDelaunayTriangulator;

/**
 * A model's 2D part: an area in the XY plane held as a JTS geometry. Only its polygons count;
 * points and lines left by an operation are ignored when it is extruded.
 */
public class Sketch {

	/**
	 * Shared by every method; built with no arguments, so it uses floating precision, and only
	 * grid() snaps coordinates.
	 */
	static final GeometryFactory factory = new GeometryFactory();

	/**
	 * Passed to every Vec2, Vec3, Vertex and Polygon this sketch creates; its rotatePoint does the
	 * twist in lift.
	 */
	final CadModel context;
	/**
	 * Never changed after construction: transform works on a copy, and the other operations build
	 * a new geometry.
	 */
	final Geometry area;

	Sketch(CadModel context, Geometry area) {
		this.context = context;
		this.area = area;
	}

	/** Coordinates that are joined (DXF ends, section points) are rounded to CadModel.precision decimals. */
	private static PrecisionModel grid() {
		// Scale 10^precision, so makePrecise rounds to that many decimals; for example, precision
		// 3 gives scale 1000 and 1.23456 becomes 1.235.
		return new PrecisionModel(Math.pow(10, CadModel.precision));
	}

	/** Segments of a full turn at radius r, counted as Cone and Sphere do. */
	static int segments(double r, double fa, double fs, int fn) {
		// An explicit fn wins, but never fewer than a triangle.
		if (fn > 0) return Math.max(fn, 3);
		// Otherwise the smaller of the angle limit and the length limit, at least 5, rounded up:
		// r=10, fa=12, fs=2 gives min(30, 31.4) = 30; r=1 gives max(3.14, 5) = 5.
		return (int) Math.ceil(Math.max(Math.min(360.0 / fa, r * 2 * Math.PI / fs), 5));
	}

	static Sketch square(CadModel context, double[] size, boolean center) {
		// With center the corner moves to minus half the size: size [4,2] gives x from -2 to 2 and
		// y from -1 to 1.
		double x = center ? -size[0] / 2 : 0, y = center ? -size[1] / 2 : 0;
		// Envelope sorts its bounds, so a negative size still gives a rectangle; a zero side gives
		// a line or a point instead of a polygon.
		return new Sketch(context, factory.toGeometry(new Envelope(x, x + size[0], y, y + size[1])));
	}

	static Sketch circle(CadModel context, double r, double fa, double fs, int fn) {
		int n = segments(r, fa, fs, fn);
		Coordinate[] ring = new Coordinate[n + 1];
		// Vertices run counterclockwise from (r,0): n=4 and r=1 give (1,0), (0,1), (-1,0), (0,-1).
		for (int i = 0; i < n; i++) {
			double angle = 2 * Math.PI * i / n;
			ring[i] = new Coordinate(r * Math.cos(angle), r * Math.sin(angle));
		}
		// JTS rings must repeat the first point at the end.
		ring[n] = ring[0];
		return new Sketch(context, factory.createPolygon(ring));
	}

	/** Each path is a closed outline; the area is where a point lies inside an odd number of them. */
	static Sketch polygon(CadModel context, List<double[]> points, List<Integer[]> paths) {
		List<LineString> lines = new ArrayList<>();
		for (Integer[] path : paths) {
			Coordinate[] ring = new Coordinate[path.length + 1];
			// Path entries are indexes into points; only x and y are read.
			for (int i = 0; i < path.length; i++) ring[i] = new Coordinate(points.get(path[i])[0], points.get(path[i])[1]);
			ring[path.length] = ring[0];
			// A path of one index gives a two-point ring, which is dropped; a path of two indexes
			// becomes a line out and back, which encloses nothing.
			if (ring.length > 2) lines.add(factory.createLineString(ring));
		}
		return new Sketch(context, enclosed(lines));
	}

	/** The even-odd area bounded by the lines, once noded; loose ends are dropped. */
	private static Geometry enclosed(List<LineString> lines) {
		Polygonizer polygonizer = new Polygonizer(true);
		// Unioning the lines nodes them: crossings become shared end points and overlapping
		// segments merge. The Polygonizer builds faces only from edges that meet at their ends.
		polygonizer.add(OverlayNGRobust.union(factory.buildGeometry(lines)));
		return polygonizer.getGeometry();
	}

	/**
	 * cut false: the union of the faces' shadows on the XY plane. The faces seen from above cover
	 * a closed solid's whole shadow, so only they are used (faces seen edge-on are skipped).
	 * cut true: the area the faces' crossings with z=0 enclose.
	 */
	static Sketch project(CadModel model, boolean cut) {
		PrecisionModel grid = grid();
		List<Geometry> shadows = new ArrayList<>();
		List<LineString> lines = new ArrayList<>();
		// A model with no polygon array projects to an empty area instead of failing.
		Polygon[] faces = model.polygons == null ? new Polygon[0] : model.polygons;
		for (Polygon face : faces) {
			Vertex[] v = face.vertices;
			if (!cut) {
				// Faces whose normal points down or lies flat in z are skipped.
				if (face.plane.normal.z < CadModel.epsilon) continue;
				Coordinate[] ring = new Coordinate[v.length + 1];
				for (int i = 0; i < v.length; i++) ring[i] = new Coordinate(v[i].position.x, v[i].position.y);
				ring[v.length] = ring[0];
				// Each upward face's shadow is its vertices with z dropped; a triangle gives the
				// four coordinates a JTS polygon needs.
				shadows.add(factory.createPolygon(ring));
				continue;
			}
			List<Coordinate> crossing = new ArrayList<>();
			for (int i = 0; i < v.length; i++) {
				// The modulo wraps the last vertex to the first, so every edge is visited once.
				Vec3 p = v[i].position, q = v[(i + 1) % v.length].position;
				// A vertex on the plane counts as a crossing by itself, and its edges add no point
				// of their own.
				if (Math.abs(p.z) < CadModel.epsilon) crossing.add(new Coordinate(p.x, p.y));
				else if (p.z * q.z < 0 && Math.abs(q.z) >= CadModel.epsilon) {
					// Always from the lower end, so both faces of an edge give the same point.
					if (p.z > 0) { Vec3 t = p; p = q; q = t; }
					// The fraction of the way from the lower end to z=0: p.z=-1 and q.z=3 give
					// s=0.25.
					double s = p.z / (p.z - q.z);
					crossing.add(new Coordinate(p.x + (q.x - p.x) * s, p.y + (q.y - p.y) * s));
				}
			}
			// A face lying in z=0 is skipped: the edges of the faces beside it bound it.
			if (crossing.size() < 2 || crossing.size() == v.length) continue;
			// The segment between the face's first two crossings is its trace on z=0.
			Coordinate a = crossing.get(0), b = crossing.get(1);
			// Neighbouring faces compute the same crossing separately, so snapping makes their end
			// points equal and the traces join when noded.
			grid.makePrecise(a);
			grid.makePrecise(b);
			// A trace that shrinks to a point after snapping is dropped.
			if (!a.equals2D(b)) lines.add(factory.createLineString(new Coordinate[] { a, b }));
		}
		// The shadows are unioned on the same grid, so overlapping and touching shadows merge into
		// one area.
		Geometry area = cut ? enclosed(lines) : UnaryUnionNG.union(shadows, factory, grid);
		return new Sketch(model, area);
	}

	/**
	 * Reads the ENTITIES section of a DXF file: LINE, LWPOLYLINE, POLYLINE with its VERTEX
	 * entities, CIRCLE and ARC, only those on the layer when one is given; their segments are
	 * joined into closed areas.
	 */
	static Sketch importDxf(CadModel context, String path, String layer) {
		DxfDocument document = new DxfDocument();
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			List<CodedValue> groups = new ArrayList<>();
			String code, value;
			// A DXF file is pairs of lines, a group code and then its value; an unpaired last line
			// is ignored.
			while ((code = reader.readLine()) != null && (value = reader.readLine()) != null) {
				// A blank code line is skipped together with its value, and a code that is not an
				// integer throws and is reported below.
				if (code.trim().length() > 0) groups.add(new CodedValue(Integer.parseInt(code.trim()), value.trim()));
			}
			for (CodedValue group : groups) {
				// Nothing after EOF is read.
				if (group.code == 0 && group.value.equals("EOF")) break;
				if (group.code == 0 && group.value.equals("SECTION")) document.startSection();
				else if (group.code == 0 && group.value.equals("ENDSEC")) document.currentSection = null;
				else if (document.currentSection == null) continue;
				else if (group.code == 0) document.startEntity(group.value);
				else document.addGroup(group.code, group.value);
			}
		} catch (IOException | RuntimeException e) {
			// Read and parse failures alike become one Error naming the file; the cause is not
			// kept.
			throw new Error("Unreadable DXF file: " + path);
		}
		PrecisionModel grid = grid();
		List<LineString> lines = new ArrayList<>();
		// Points of a POLYLINE that is still taking VERTEX entities; null when none is open.
		List<Coordinate> polyline = null;
		boolean polylineClosed = false;
		// Only the ENTITIES section is used; without it there are no lines and the Error below is
		// raised.
		DxfSection section = (DxfSection) document.namedSections.get("ENTITIES");
		List entities = section == null ? new ArrayList() : section.entities;
		for (Object item : entities) {
			DxfEntity entity = (DxfEntity) item;
			// A POLYLINE's VERTEX entities follow it; any other entity ends it.
			if (entity.name.equals("VERTEX")) {
				// A VERTEX is placed before the layer check, so it goes with its POLYLINE and is
				// dropped when no POLYLINE is open, including one skipped for its layer.
				if (polyline != null) polyline.add(new Coordinate(number(entity, 10, 0), number(entity, 20, 0)));
				continue;
			}
			// The open POLYLINE is closed off before the next entity is handled.
			if (polyline != null) addPath(lines, polyline, polylineClosed, grid);
			polyline = null;
			List layers = (List) entity.stringValues.get(8);
			// Group 8 holds the layer name; when a layer is asked for, entities without one or on
			// another are skipped.
			if (layer != null && layer.length() > 0 && (layers == null || !layer.equals(layers.get(0)))) continue;
			// Bit 1 of group 70 marks a closed polyline.
			boolean closed = (flags(entity) & 1) != 0;
			List<Coordinate> points = new ArrayList<>();
			if (entity.name.equals("LINE")) {
				points.add(new Coordinate(number(entity, 10, 0), number(entity, 20, 0)));
				// A LINE runs from group 10/20 to group 11/21; a missing group reads as 0.
				points.add(new Coordinate(number(entity, 11, 0), number(entity, 21, 0)));
				addPath(lines, points, false, grid);
			} else if (entity.name.equals("LWPOLYLINE")) {
				List xs = (List) entity.doubleValues.get(10), ys = (List) entity.doubleValues.get(20);
				// LWPOLYLINE repeats groups 10 and 20 once per vertex; they are paired by index,
				// and the longer list's extras are dropped.
				for (int i = 0; xs != null && ys != null && i < Math.min(xs.size(), ys.size()); i++) {
					points.add(new Coordinate((Double) xs.get(i), (Double) ys.get(i)));
				}
				addPath(lines, points, closed, grid);
			} else if (entity.name.equals("POLYLINE")) {
				// The empty list waits for the VERTEX entities that follow, and the closed flag is
				// kept for when it is closed off.
				polyline = points;
				polylineClosed = closed;
			} else if (entity.name.equals("CIRCLE") || entity.name.equals("ARC")) {
				// Circles use the default $fa 12 and $fs 2; an arc runs counterclockwise from
				// its start angle to its end angle and gets its share of a circle's segments.
				double r = number(entity, 40, 0), start = 0, sweep = 360;
				if (entity.name.equals("ARC")) {
					start = number(entity, 50, 0);
					sweep = number(entity, 51, 0) - start;
					// The end angle can be below the start angle: start 350 and end 10 give a
					// sweep of 20, and equal angles give a full circle.
					if (sweep <= 0) sweep += 360;
				}
				// A full circle of r=10 gets 30 segments, so a 90-degree arc gets ceil(7.5) = 8;
				// every arc gets at least one.
				int n = Math.max(1, (int) Math.ceil(segments(r, 12, 2, 0) * sweep / 360));
				// n+1 points, so the arc ends exactly at its end angle; for a circle the last
				// point lands on the first, and snapping makes them equal.
				for (int i = 0; i <= n; i++) {
					double angle = Math.toRadians(start + sweep * i / n);
					points.add(new Coordinate(number(entity, 10, 0) + r * Math.cos(angle), number(entity, 20, 0) + r * Math.sin(angle)));
				}
				addPath(lines, points, false, grid);
			}
		}
		// A POLYLINE that is the last entity is closed off here.
		if (polyline != null) addPath(lines, polyline, polylineClosed, grid);
		Geometry area = lines.isEmpty() ? factory.createGeometryCollection() : enclosed(lines);
		// Lines that enclose nothing give zero area, so an open drawing fails here too.
		if (area.getArea() <= 0) {
			throw new Error("No closed area in DXF file: " + path + (layer != null && layer.length() > 0 ? " (layer " + layer + ")" : ""));
		}
		return new Sketch(context, area);
	}

	/** The index-th value of a numeric group code, or 0. */
	private static double number(DxfEntity entity, int code, int index) {
		List values = (List) entity.doubleValues.get(code);
		// Missing group or index past the end gives 0, so a LINE without group 11 ends at x 0.
		return values == null || values.size() <= index ? 0 : ((Double) values.get(index)).doubleValue();
	}

	private static int flags(DxfEntity entity) {
		List values = (List) entity.intValues.get(70);
		// Only the first group 70 value is read; no group means no flags.
		return values == null ? 0 : ((Integer) values.get(0)).intValue();
	}

	private static void addPath(List<LineString> lines, List<Coordinate> points, boolean closed, PrecisionModel grid) {
		// The closing point is a copy, so snapping never touches the same object twice; a closed
		// polyline of two points stays one open segment.
		if (closed && points.size() > 2) points.add(new Coordinate(points.get(0)));
		// A lone point makes no segment.
		if (points.size() < 2) return;
		// Snapping changes the coordinates in place, so ends from different entities that agree to
		// precision decimals become equal and can be joined.
		for (Coordinate c : points) grid.makePrecise(c);
		lines.add(factory.createLineString(points.toArray(new Coordinate[points.size()])));
	}

	private Geometry areaOf(Sketch other) {
		// No other sketch counts as an empty polygon: union and difference then give this area
		// back, and intersection gives nothing.
		return other == null ? factory.createPolygon() : other.area;
	}

	Sketch union(Sketch other) {
		return new Sketch(context, OverlayNGRobust.overlay(area, areaOf(other), OverlayNG.UNION));
	}

	Sketch difference(Sketch other) {
		return new Sketch(context, OverlayNGRobust.overlay(area, areaOf(other), OverlayNG.DIFFERENCE));
	}

	Sketch intersection(Sketch other) {
		return new Sketch(context, OverlayNGRobust.overlay(area, areaOf(other), OverlayNG.INTERSECTION));
	}

	/** Areas have no separate parts to keep apart, so merging is their union. */
	Sketch merge(Sketch other) {
		return union(other);
	}

	Sketch hull() {
		// Covers all parts, points and lines included; the hull of an empty area is empty.
		return new Sketch(context, area.convexHull());
	}

	Sketch transform(final Matrix4 matrix) {
		// apply changes coordinates in place, so it runs on a copy and this sketch's area stays as
		// it is.
		Geometry moved = area.copy();
		moved.apply(new CoordinateSequenceFilter() {
			public void filter(CoordinateSequence seq, int i) {
				// Only x and y go through the matrix.
				Vec2 p = matrix.transform2D(new Vec2(context, seq.getX(i), seq.getY(i)));
				seq.setOrdinate(i, 0, p.x);
				seq.setOrdinate(i, 1, p.y);
			}

			public boolean isDone() {
				// Never stops early, so every coordinate is moved.
				return false;
			}

			public boolean isGeometryChanged() {
				// Makes JTS drop its cached envelope after the coordinates change, so getBounds
				// sees the moved area.
				return true;
			}
		});
		return new Sketch(context, moved);
	}

	/** {minX, minY, maxX, maxY}, or null for an empty area. */
	double[] getBounds() {
		// Tested first because an empty geometry's envelope has no bounds to read.
		if (area.isEmpty()) return null;
		Envelope e = area.getEnvelopeInternal();
		return new double[] { e.getMinX(), e.getMinY(), e.getMaxX(), e.getMaxY() };
	}

	/**
	 * From z=0 to height; the outline at height fraction t is scaled by 1+(scale-1)·t and turned
	 * clockwise (seen from above) by twist·t degrees. Walls are quads when they stay planar
	 * (no twist, equal scales), otherwise triangles.
	 */
	CadModel linearExtrude(double height, double twist, int slices, double[] scale) {
		// Zero or negative slices give one slice.
		int steps = Math.max(1, slices);
		// With no twist and equal scales each slice's top edge is a parallel copy of its bottom
		// edge, so the quad is flat; otherwise it is split into two triangles.
		boolean planar = twist == 0 && scale[0] == scale[1];
		List faces = new ArrayList();
		for (org.locationtech.jts.geom.Polygon part : parts(area)) {
			for (Coordinate[] ring : rings(part)) {
				// Rings repeat their first point, so consecutive pairs cover every edge, the
				// closing one included.
				for (int i = 0; i + 1 < ring.length; i++) {
					for (int k = 0; k < steps; k++) {
						double t0 = (double) k / steps, t1 = (double) (k + 1) / steps;
						Vec3 a0 = lift(ring[i], t0, height, twist, scale), b0 = lift(ring[i + 1], t0, height, twist, scale);
						Vec3 a1 = lift(ring[i], t1, height, twist, scale), b1 = lift(ring[i + 1], t1, height, twist, scale);
						if (planar) {
							// With the area on the ring's left, the order bottom a, bottom b, top
							// b, top a faces outward: an edge along +x with the area at +y gives
							// normal (0,-1,0).
							addFace(faces, a0, b0, b1, a1);
						} else {
							addFace(faces, a0, b0, b1);
							addFace(faces, a0, b1, a1);
						}
					}
				}
			}
			for (Coordinate[] t : triangles(part)) {
				// The bottom at t=0 takes each triangle in reverse order so it faces down; the top
				// at t=1 keeps counterclockwise order so it faces up. Both use lift, so their
				// corners equal the walls' corners.
				addFace(faces, lift(t[0], 0, height, twist, scale), lift(t[2], 0, height, twist, scale), lift(t[1], 0, height, twist, scale));
				addFace(faces, lift(t[0], 1, height, twist, scale), lift(t[1], 1, height, twist, scale), lift(t[2], 1, height, twist, scale));
			}
		}
		return new CadModel(faces);
	}

	private Vec3 lift(Coordinate c, double t, double height, double twist, double[] scale) {
		// The scale grows linearly and is applied before the turn: scale [3,1] at t=0.5 maps (1,0)
		// to (2,0), which is then lifted to half the height.
		double[] p = context.rotatePoint(c.x * (1 + (scale[0] - 1) * t), c.y * (1 + (scale[1] - 1) * t), Math.toRadians(-twist * t));
		return new Vec3(context, p[0], p[1], height * t);
	}

	/**
	 * Turns the area (x as the radius, y as the height; the part at x<0 is dropped) about the z
	 * axis; the callers always turn it a whole turn (360 degrees).
	 */
	CadModel rotateExtrude(double degrees, double fa, double fs, int fn) {
		double[] bounds = getBounds();
		// An empty area gives an empty model.
		if (bounds == null) return new CadModel(new Polygon[0]);
		// The box runs from x=0 to the largest x, so everything at x<0 is cut off; when the
		// largest x is not positive the box has no width and the profile is empty.
		Geometry profile = OverlayNGRobust.overlay(area, factory.toGeometry(new Envelope(0, Math.max(0, bounds[2]), bounds[1], bounds[3])), OverlayNG.INTERSECTION);
		// The segment count uses the largest x as the radius.
		int n = segments(bounds[2], fa, fs, fn);
		double step = degrees / n;
		List faces = new ArrayList();
		for (org.locationtech.jts.geom.Polygon part : parts(profile)) {
			for (Coordinate[] ring : rings(part)) {
				for (int i = 0; i + 1 < ring.length; i++) {
					Vec2 a = new Vec2(context, ring[i].x, ring[i].y), b = new Vec2(context, ring[i + 1].x, ring[i + 1].y);
					for (int j = 0; j < n; j++) {
						// the last step ends at angle 0 exactly, so the ring closes
						double end = (j == n - 1) ? 0 : (j + 1) * step;
						addFace(faces, a.spinToVec3(j * step), a.spinToVec3(end), b.spinToVec3(end), b.spinToVec3(j * step));
					}
				}
			}
		}
		return new CadModel(faces);
	}

	CadModel toModel(double height) {
		// A straight extrusion with no twist, one slice and no scaling, so the walls are single
		// quads.
		return linearExtrude(height, 0, 1, new double[] { 1, 1 });
	}

	private static List<org.locationtech.jts.geom.Polygon> parts(Geometry geometry) {
		List<org.locationtech.jts.geom.Polygon> parts = new ArrayList<>();
		// A plain Polygon counts as one geometry that is itself, so it is handled like a
		// collection of one.
		for (int i = 0; i < geometry.getNumGeometries(); i++) {
			Geometry part = geometry.getGeometryN(i);
			if (part instanceof org.locationtech.jts.geom.Polygon && !part.isEmpty()) parts.add((org.locationtech.jts.geom.Polygon) part);
		}
		return parts;
	}

	/** The outline counterclockwise, then the holes clockwise, so the area is on each one's left. */
	private static List<Coordinate[]> rings(org.locationtech.jts.geom.Polygon part) {
		List<Coordinate[]> rings = new ArrayList<>();
		for (int i = -1; i < part.getNumInteriorRing(); i++) {
			// Cloned because reverse works in place and the array may be the ring's own.
			Coordinate[] ring = (i < 0 ? part.getExteriorRing() : part.getInteriorRingN(i)).getCoordinates().clone();
			// Index -1 is the outline; a ring is reversed when its turning direction differs from
			// the one wanted for its kind.
			if (Orientation.isCCW(ring) != (i < 0)) CoordinateArrays.reverse(ring);
			rings.add(ring);
		}
		return rings;
	}

	/** The area's triangles, each counterclockwise. */
	private static List<Coordinate[]> triangles(org.locationtech.jts.geom.Polygon part) {
		List<Coordinate[]> triangles = new ArrayList<>();
		// The triangles keep the polygon's edges, holes included, as triangle sides.
		Geometry all = ConstrainedDelaunayTriangulator.triangulate(part);
		for (int i = 0; i < all.getNumGeometries(); i++) {
			// Each triangle polygon's coordinates are four, with the first repeated; only the
			// first three are used.
			Coordinate[] c = all.getGeometryN(i).getCoordinates();
			boolean ccw = Orientation.index(c[0], c[1], c[2]) == Orientation.COUNTERCLOCKWISE;
			triangles.add(ccw ? new Coordinate[] { c[0], c[1], c[2] } : new Coordinate[] { c[0], c[2], c[1] });
		}
		return triangles;
	}

	/** Adds the face through the points in order, without repeated points; a face of no area is skipped. */
	private void addFace(List faces, Vec3... points) {
		List vertices = new ArrayList();
		Vec3 normal = new Vec3(context, 0, 0, 0);
		for (int i = 0; i < points.length; i++) {
			Vec3 p = points[i], q = points[(i + 1) % points.length];
			// Exact equality only; the wrap from last to first is checked as well.
			if (p.x == q.x && p.y == q.y && p.z == q.z) continue;
			vertices.add(new Vertex(context, p));
			// The summed cross products give twice the area along the normal for a flat face: the
			// right triangle (0,0,0), (1,0,0), (0,1,0) gives length 1.
			normal = normal.add(p.cross(q));
		}
		// Fewer than three distinct points, or a doubled area at or below epsilon squared, adds no
		// face.
		if (vertices.size() >= 3 && normal.length() > CadModel.epsilon * CadModel.epsilon) faces.add(new Polygon(context, vertices));
	}
}
