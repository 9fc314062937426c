package com.renvora.scorchcad;

import java.util.List;

/**
 * Thread that splits the children of a node by a plane.
 */
class SplitThread extends Thread{

	final BspNode node;
	
	private final int childCount;
	private final List children;
	private final Plane plane;
	private final List coplanarFront;
	private final List coplanarBack;
	private final List front;
	private final List back;
	private final boolean[] finished;

	
	/**
	 * childCount is fixed here, and children beyond it are not split. Work on this thread restarts
	 * depth at 0 on a fresh stack.
	 */
	SplitThread(BspNode nNode,int childCount,List children,Plane plane,List coplanarFront,List coplanarBack,List front,List back, boolean[] finished){
		node = nNode;

		this.childCount = childCount;
		this.children = children;
		this.plane = plane;
		this.coplanarFront = coplanarFront;
		this.coplanarBack = coplanarBack;
		this.front = front;
		this.back = back;
		this.finished = finished;
	}
	
	@Override
	public void run(){
		//Work to do
		for(int i = 0; i < childCount; i++){
			((BspNode)children.get(i)).splitByPlane(plane,coplanarFront,coplanarBack,front,back,0);
		}
		// The flag is set before the notify, which wakes the node that started this thread.
		finished[0] = true; //Set 'finished' to true so parent class knows that thread is complete
	
		//end thread and notify
		synchronized(finished){
		    	finished.notify(); //notifies threads waiting on this object to wake up
		}
	}//End run

}
