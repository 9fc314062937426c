package com.renvora.scorchcad;

/**
 * Thread that inverts a child subtree.
 */
class InvertThread extends Thread{

	final BspNode node;
	
	private final BspNode child;
	private final boolean[] done;

	
	InvertThread(BspNode nNode,BspNode tChild,boolean[] done){
		node = nNode;

		child = tChild;
		this.done = done;
	}
	
	/**
	 * Inverts the whole child subtree on this thread's stack with depth restarting at 0, then
	 * signals done the same way SplitThread does.
	 */
	@Override
	public void run(){
		//Work to do
		child.invertSub(0);
		done[0] = true; //Set 'finished' to true so parent class knows that thread is complete
	
		//end thread and notify
		synchronized(done){
		    	done.notify(); //notifies threads waiting on this object to wake up
		}
	}//End run

}
