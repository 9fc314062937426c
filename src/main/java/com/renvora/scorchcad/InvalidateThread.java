package com.renvora.scorchcad;

/**
 * Thread that invalidates the polygons of a node and its parents.
 */
class InvalidateThread extends Thread{

	final BspNode node;
	
	private final BspNode target;
	private final boolean[] done;

	
	InvalidateThread(BspNode nNode,BspNode target,boolean[] done){
		node = nNode;

		this.target = target;
		this.done = done;
	}
	
	/**
	 * The spawning node has already cleared its own polygon, so work starts at target, its parent.
	 * Depth restarts at 0 on this thread's stack.
	 */
	@Override
	public void run(){
		//Work to do
		target.recursivelyInvalidatePolygon(0);

		done[0] = true; //Set 'finished' to true so parent class knows that thread is complete
	
		//end thread and notify
		synchronized(done){
		    	done.notify(); //notifies threads waiting on this object to wake up
		}
	}//End run

}
