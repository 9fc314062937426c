package com.renvora.scorchcad;

/**
 * Reads a text or binary STL file into a solid.
 */
class StlImporter {

	CadModel solid;

	StlImporter(CadModel context, String path) {
		throw new UnsupportedOperationException("StlImporter");
	}
}
