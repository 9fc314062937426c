/*
 * Turns a grid of heights into a closed solid: a triangulated top, walls around the edge and one
 * flat bottom. The grid comes either straight from a caller or from a .dat text matrix; both
 * constructors end in build, which sets solid. build collects the edge points once and shares them
 * between the walls and the bottom, so the walls meet the top and the bottom at exactly the same
 * vertices.
 */
package com.renvora.scorchcad;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a closed solid from a grid of heights.
 */
class SurfaceBuilder {

	/**
	 * Always set by build, the empty model included.
	 */
	CadModel solid;

	/**
	 * heights[x][y] is the top at (x, y); the bottom lies at base. A grid of fewer than 2 by 2
	 * points gives the empty model.
	 */
	SurfaceBuilder(CadModel context, Double[][] heights, double base) {
		build(context, heights, base);
	}

	/**
	 * Reads a .dat matrix: a line's index (counting only rows read) is y, a number's place in it x.
	 * Lines starting with # and blank lines are skipped. The bottom lies one below the lowest
	 * height.
	 */
	SurfaceBuilder(CadModel context, String path) {
		List rows = new ArrayList();
		double min = Double.MAX_VALUE;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				String[] words = line.split("\\s+");
				Double[] row = new Double[words.length];
				for (int x = 0; x < words.length; x++) {
					row[x] = Double.valueOf(words[x]);
					// The lowest height across all rows sets the base.
					min = Math.min(min, row[x]);
				}
				if (!rows.isEmpty() && row.length != ((Double[]) rows.get(0)).length) {
					reader.close();
					// Error is not an Exception, so this one passes the catch below unchanged.
					throw new Error("DAT file " + path + ": row " + (rows.size() + 1) + " has " + row.length + " values, row 1 has " + ((Double[]) rows.get(0)).length);
				}
				rows.add(row);
			}
			reader.close();
		} catch (Exception e) {
			throw new Error("Could not read DAT file: " + path + " (" + e.getMessage() + ")");
		}
		if (rows.isEmpty()) throw new Error("DAT file has no heights: " + path);
		// Rows are read by y, so they are transposed into heights[x][y].
		Double[][] heights = new Double[((Double[]) rows.get(0)).length][rows.size()];
		for (int y = 0; y < rows.size(); y++) {
			for (int x = 0; x < heights.length; x++) heights[x][y] = ((Double[]) rows.get(y))[x];
		}
		// One below the lowest height, so even the lowest top point stands 1 above the bottom and
		// no wall is flat.
		build(context, heights, min - 1);
	}

	/**
	 * Top: two triangles per cell. Walls: a quad per edge step, or a triangle where the top meets
	 * the base. Bottom: one polygon through every edge point, starting so that its first plane
	 * triple is a corner (Plane reads vertices[length-2], [length-1] and [0] first).
	 */
	private void build(CadModel context, Double[][] heights, double base) {
		int nx = heights.length;
		int ny = nx > 0 ? heights[0].length : 0;
		if (nx < 2 || ny < 2) {
			solid = new CadModel();
			return;
		}
		Vertex[][] top = new Vertex[nx][ny];
		for (int x = 0; x < nx; x++) {
			// Grid indexes become x and y positions, one unit apart.
			for (int y = 0; y < ny; y++) top[x][y] = new Vertex(context, x, y, heights[x][y].doubleValue());
		}
		List faces = new ArrayList();
		for (int x = 0; x < nx - 1; x++) {
			for (int y = 0; y < ny - 1; y++) {
				// Both triangles of a cell run counterclockwise seen from above, so the top faces
				// up.
				faces.add(new Polygon(context, new Vertex[]{top[x][y], top[x + 1][y], top[x + 1][y + 1]}));
				faces.add(new Polygon(context, new Vertex[]{top[x][y], top[x + 1][y + 1], top[x][y + 1]}));
			}
		}
		// Edge points counterclockwise seen from above, starting at (0,0).
		List edge = new ArrayList();
		for (int x = 0; x < nx - 1; x++) edge.add(top[x][0]);
		for (int y = 0; y < ny - 1; y++) edge.add(top[nx - 1][y]);
		for (int x = nx - 1; x > 0; x--) edge.add(top[x][ny - 1]);
		for (int y = ny - 1; y > 0; y--) edge.add(top[0][y]);
		// A 3 by 2 grid gives 2 + 1 + 2 + 1 = 6 edge points.
		int n = edge.size();
		Vertex[] bottom = new Vertex[n];
		for (int i = 0; i < n; i++) {
			Vec3 p = ((Vertex) edge.get(i)).position;
			// Filling from the end reverses the edge order, so the bottom runs clockwise seen from
			// above and faces down.
			bottom[n - 1 - i] = new Vertex(context, p.x, p.y, base);
		}
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			Vertex a = (Vertex) edge.get(i);
			Vertex b = (Vertex) edge.get(j);
			List wall = new ArrayList();
			// Bottom a, bottom b, top b, top a, which faces outward for an edge running
			// counterclockwise.
			wall.add(bottom[n - 1 - i]);
			wall.add(bottom[n - 1 - j]);
			// A top corner lying on the base is left out, since it coincides with the bottom
			// corner.
			if (b.position.z - base > CadModel.epsilon) wall.add(b);
			if (a.position.z - base > CadModel.epsilon) wall.add(a);
			// A wall whose top corners both lie on the base has no area and is dropped.
			if (wall.size() > 2) faces.add(new Polygon(context, wall));
		}
		faces.add(new Polygon(context, bottom));
		solid = new CadModel(faces);
	}
}
