package com.renvora.scorchcad;

import java.util.List;

/**
 * Task that collects the polygons of one child node.
 */
class ChildPolygonTask extends InputRunnable{

	final BspNode node;
	
	private final List children;
	private final int index;
	private final List output;

	
	/**
	 * output is shared by the tasks for all children of one node.
	 */
	ChildPolygonTask(BspNode nNode,List children,int index,List output){
		node = nNode;
		this.children = children;
		this.index = index;
		this.output = output;
	}
	
	/**
	 * value, inherited from InputRunnable, is passed on as the recursion depth.
	 */
	@Override
	public void run() {
		//Action to perform
		((BspNode)children.get(index)).collectPolygonsAtDepth(output,value);
	}
	

}
