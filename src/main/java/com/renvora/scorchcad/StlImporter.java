/*
 * Loads an STL file, binary or text, into a CadModel whose faces are the file's triangles. The
 * constructor reads the whole file, picks the format from its size and first bytes, and hands each
 * triangle's nine coordinates to addTriangle. Any failure on the way becomes an Error naming the
 * file.
 */
package com.renvora.scorchcad;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a text or binary STL file into a solid.
 */
class StlImporter {

	/**
	 * Set only once the whole file has been read without error.
	 */
	CadModel solid;

	/**
	 * A file whose size is exactly 84 + 50 * its triangle count is binary, even if its header
	 * starts with "solid"; otherwise a file starting with "solid" is text and any other is binary.
	 * Each triangle becomes one Polygon in file order; degenerate ones are left out.
	 */
	StlImporter(CadModel context, String path) {
		List polygons = new ArrayList();
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			file.close();
			ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			// The triangle count is the unsigned little-endian int after the 80-byte header; -1
			// marks a file too short to have one.
			long count = data.length >= 84 ? buf.getInt(80) & 0xFFFFFFFFL : -1;
			boolean text = new String(data, 0, Math.min(data.length, 5), "US-ASCII").equals("solid");
			// A file that starts with "solid" must match the size exactly to be read as binary;
			// any other file may have trailing bytes after the records.
			if (count >= 0 && (data.length == 84 + 50 * count || (!text && data.length >= 84 + 50 * count))) {
				for (int t = 0; t < count; t++) {
					double[] p = new double[9];
					// Each 50-byte record starts with a 12-byte normal, which is skipped, then
					// nine floats; its last two bytes are ignored.
					for (int i = 0; i < 9; i++) p[i] = buf.getFloat(84 + 50 * t + 12 + 4 * i);
					addTriangle(context, polygons, p);
				}
			} else if (text) {
				// Only the vertex lines matter; every three make a triangle.
				String[] words = new String(data, "US-ASCII").trim().split("\\s+");
				List coords = new ArrayList();
				for (int i = 0; i < words.length; i++) {
					if (!words[i].equals("vertex")) continue;
					// A vertex without three numbers after it throws, and the catch below reports
					// it.
					for (int j = 1; j <= 3; j++) coords.add(Double.valueOf(words[i + j]));
					if (coords.size() == 9) {
						double[] p = new double[9];
						for (int j = 0; j < 9; j++) p[j] = ((Double) coords.get(j)).doubleValue();
						addTriangle(context, polygons, p);
						coords.clear();
					}
				}
				if (!coords.isEmpty()) throw new Exception("incomplete facet");
			} else throw new Exception("neither text nor binary STL");
		} catch (Exception e) {
			// The message of the failure is kept in the Error.
			throw new Error("Could not read STL file: " + path + " (" + e.getMessage() + ")");
		}
		solid = new CadModel(polygons);
	}

	private static void addTriangle(CadModel context, List polygons, double[] p) {
		Vertex a = new Vertex(context, p[0], p[1], p[2]);
		Vertex b = new Vertex(context, p[3], p[4], p[5]);
		Vertex c = new Vertex(context, p[6], p[7], p[8]);
		// Zero area, or a NaN coordinate, gives no face.
		double area = b.position.subtract(a.position).cross(c.position.subtract(a.position)).length();
		if (area > CadModel.epsilon * CadModel.epsilon) polygons.add(new Polygon(context, new Vertex[]{a, b, c}));
	}
}
