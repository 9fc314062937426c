package com.renvora.scorchcad;

/**
 * Builds a closed solid from a grid of heights.
 */
class SurfaceBuilder {

	CadModel solid;

	SurfaceBuilder(CadModel context, Double[][] heights, double base) {
		throw new UnsupportedOperationException("SurfaceBuilder");
	}

	SurfaceBuilder(CadModel context, String path) {
		throw new UnsupportedOperationException("SurfaceBuilder");
	}
}
