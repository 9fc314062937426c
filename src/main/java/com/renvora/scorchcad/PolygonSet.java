/*
 * Holds the partition that Solid2 uses for CSG. addPolygons builds it from BspNodes, clipTo walks
 * one solid's partition and hands each set's nodes to the other solid's partition through clip,
 * and invert flips it for the complement steps. Pieces inside the other solid are marked with
 * remove rather than taken out of the lists, and later clips skip them. context is set only when a
 * set receives its first nodes, so a set must be built before invert or clip calls runTask.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;

/**
 * BSP node over the BspNodes of a Solid2: a plane, front and back halves, and the nodes that lie
 * on its plane. Convex parts make long chains of single halves (back, or front once inverted), so
 * the walks below loop along a single half and recurse into front only when both halves have work,
 * with BspNode's depth-and-thread scheme (CadModel.runTask).
 */
public class PolygonSet {

	CadModel context;	// taken from the first node added
	Plane plane;
	PolygonSet front;
	PolygonSet back;
	List nodes = new ArrayList();	// BspNodes on plane

	/**
	 * Inverts the partition (planes negated, halves swapped). The nodes' polygons are reversed
	 * by the owner's BspNode tree (Solid2.invert).
	 */
	public void invert(int depth) {
		PolygonSet set = this;
		while (set != null) {
			if (set.plane != null) set.plane = set.plane.negated();
			final PolygonSet half = set.front;
			set.front = set.back;
			set.back = half;
			// The old front is inverted through runTask only when both halves exist; otherwise the
			// loop walks into whichever half there is, so a chain of single halves needs no
			// recursion.
			if (half != null && set.front != null) context.runTask(new InputRunnable() {
				public void run() { half.invert(value); }
			}, depth, "clear");
			set = (set.front != null) ? set.front : half;
		}
	}

	/**
	 * Clips the nodes of this set and its halves to tree: whatever lies inside tree is removed,
	 * with the nodes coplanar and facing as tree's faces too when removeCoplanarFront.
	 */
	public void clipTo(final Solid2 tree, final boolean removeCoplanarFront, int depth) {
		PolygonSet set = this;
		while (set != null) {
			if (!set.nodes.isEmpty()) tree.polygons.clip(set.nodes, removeCoplanarFront, depth);
			final PolygonSet half = set.front;
			if (half != null && set.back != null) tree.mesh.runTask(new InputRunnable() {
				public void run() { half.clipTo(tree, removeCoplanarFront, value); }
			}, depth, "union");
			set = (set.back != null) ? set.back : half;
		}
	}

	/**
	 * Sorts the given nodes down this partition; the pieces that end up behind a plane without a
	 * back half are inside the solid and removed.
	 */
	void clip(List given, final boolean removeCoplanarFront, int depth) {
		PolygonSet set = this;
		// Stops at a missing set, at a set with no plane yet, or when no nodes remain.
		while (set != null && set.plane != null && !given.isEmpty()) {
			final List frontNodes = new ArrayList();
			List backNodes = new ArrayList();
			// With the flag, pieces coplanar with this plane and facing the same way are sorted
			// with the back pieces and share their fate.
			List coplanarFront = removeCoplanarFront ? backNodes : frontNodes;
			for (int i = 0; i < given.size(); i++) {
				BspNode node = (BspNode) given.get(i);
				if (!node.isRemoved()) node.splitByPlane(set.plane, coplanarFront, backNodes, frontNodes, backNodes, depth);
			}
			// No back half means the space behind this plane is inside the solid, so those pieces
			// are removed and the loop has no back path left.
			if (set.back == null) {
				for (int i = 0; i < backNodes.size(); i++) ((BspNode) backNodes.get(i)).remove();
				backNodes.clear();
			}
			final PolygonSet half = set.front;
			boolean frontWork = half != null && !frontNodes.isEmpty();
			if (frontWork && !backNodes.isEmpty()) context.runTask(new InputRunnable() {
				public void run() { half.clip(frontNodes, removeCoplanarFront, value); }
			}, depth, "clip");
			// The loop keeps the back path when it has pieces; otherwise it follows the front if
			// that has work, else given is empty and the loop ends.
			given = (!backNodes.isEmpty() || !frontWork) ? backNodes : frontNodes;
			set = (!backNodes.isEmpty() || !frontWork) ? set.back : half;
		}
	}

	/**
	 * Builds the partition from the nodes: the first node's plane splits a set, nodes on it stay
	 * there and the rest go to the halves.
	 */
	public void addPolygons(List given, int depth) {
		PolygonSet set = this;
		while (!given.isEmpty()) {
			if (set.plane == null) {
				BspNode first = (BspNode) given.get(0);
				set.context = first.context;
				set.plane = first.getPolygon().plane;
			}
			final List frontNodes = new ArrayList();
			List backNodes = new ArrayList();
			for (int i = 0; i < given.size(); i++) {
				((BspNode) given.get(i)).splitByPlane(set.plane, set.nodes, set.nodes, frontNodes, backNodes, depth);
			}
			if (!frontNodes.isEmpty() && set.front == null) set.front = new PolygonSet();
			if (!backNodes.isEmpty() && set.back == null) set.back = new PolygonSet();
			final PolygonSet half = set.front;
			if (!frontNodes.isEmpty() && !backNodes.isEmpty()) set.context.runTask(new InputRunnable() {
				public void run() { half.addPolygons(frontNodes, value); }
			}, depth, "addPolygons");
			given = backNodes.isEmpty() ? frontNodes : backNodes;
			set = backNodes.isEmpty() ? half : set.back;
		}
	}
}
