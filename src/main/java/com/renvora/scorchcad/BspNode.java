package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;

/**
 * Node for BspTree. Combines CSG together with parent sib and child pointers.
 * Performs common operations involving sets of polygon lists and CSG methods.
 */
public class BspNode {

	final CadModel context;
	
	BspNode parent;      // parent subtree
	List children; // child subtrees
	/**
	 * A node keeps its polygon when split pieces are added as children. collectPolygonsAtDepth
	 * returns that polygon and descends to children only once it is null, which remove() causes
	 * through invalidatePolygon.
	 */
	Polygon polygon;
	boolean removed;        // true if removed from tree
	
	public BspNode(CadModel cContext){
		context = cContext;
		children = new ArrayList();
		polygon = null;
		removed = false;
	}
	
	/*
	 * Private methods 
	 */
	
	// Make new child
	BspNode addChild(Polygon polygon){
		BspNode newChild = new BspNode(context);
		newChild.parent  = this;
		newChild.polygon = polygon;
		children.add(newChild);
		return newChild; // newnode
	}
	
	//***************Invert the BSP tree by reversing its polygons
	private void invert(){
		invertSub(0);
	}
	
	/**
	 * depth counts frames on the current thread. Up to context.maxDepth the recursion stays here.
	 * Beyond that, each child runs on a new thread with depth restarting at 0 on a fresh stack,
	 * and this thread waits for it.
	 */
	void invertSub(int depth){
		if(polygon != null) polygon = polygon.reversed(); // if node holds a polygon, reverse it
		for(int i = 0; i < children.size(); i++) { // also invert the children
			BspNode thisChild = (BspNode) children.get(i);
			
			//Perform child action with method (singular thread) or threads (multiple)
			
			if(depth<=context.maxDepth){
				try{
					thisChild.invertSub(depth+1);
				}
				catch(StackOverflowError soe){
					// On overflow, maxDepth is halved for all later calls, and the child is
					// retried with a depth just past the new limit, so its subtree moves to new
					// threads.
					if(context.logStackOverflow) System.out.println("StackOverflowError: invertSub limit = " + context.maxDepth + " Depth = " + depth + "\n");
					
					// A limit of 0 cannot be halved further, so the error propagates.
					if(context.maxDepth==0) throw new Error ("Stack Overflow: invertSub");
					
					//Reduce limit and re-launch
					context.maxDepth /= 2;
					thisChild.invertSub(context.maxDepth+1);
		
				}
			}
			else{
				boolean[] done = new boolean[1];
				(new InvertThread(this,thisChild,done)).start();
				// The started thread sets done[0] and then notifies on the same array when it
				// is done.
				if(!done[0]){ //Wait until done indicates the thread has finished
					synchronized (done)
					   {
					    try{ while(!done[0]) done.wait();}
					    catch(InterruptedException e){
					    	System.out.println("InteruptedSException: " + e);
					    }
					   }
				}
			}
		}
	}
	//******End of invert
	
	//****Invalidate polygon for the current node and its parents
	private void invalidatePolygon(){
		recursivelyInvalidatePolygon(0);
	}
	
	/**
	 * Clears polygons upward from this node and stops at the root or at the first node whose
	 * polygon is already null. It uses the same depth-and-thread scheme as invertSub.
	 */
	final void recursivelyInvalidatePolygon(int depth){

		if(polygon != null){
			polygon = null;
			if(parent != null){
				BspNode parentNode = parent;
				if(depth <= context.maxDepth){
					try{
						parentNode.recursivelyInvalidatePolygon(depth+1); //Recursion should not create a new thread!!!
					}
					catch(StackOverflowError soe){
						
						if(context.logStackOverflow) System.out.println("StackOverflowError: recursivelyInvalidatePolygon limit = " + context.maxDepth + " Depth = " + depth + "\n");
						if(context.maxDepth==0) throw new Error ("Stack Overflow: recursivelyInvalidatePolygon");
						
						//Reduce limit and re-launch
						context.maxDepth /= 2;
						parentNode.recursivelyInvalidatePolygon(context.maxDepth+1);
			
					}
				}
				else{ //new thread
					boolean[] done = new boolean[1];
					(new InvalidateThread(this,parentNode,done)).start();
					if(!done[0]){ //Wait until done indicates the thread has finished
						synchronized (done)
						   {
						    try{ while(!done[0]) done.wait();}
						    catch(InterruptedException e){
						    	System.out.println("InteruptedSException: " + e);
						    }
						   }
					}
				}
			}
		}

	}//End recursively invalidate
	
	
	
	
	
	
	//********************Public methods
	/**
	 * Removes this node from its parent's children and invalidates the parent polygons.
	 */
	public void remove(){
		// A second call does nothing. parent is read without a check, so calling this on the root
		// throws a NullPointerException.
		if(!removed){
			removed = true;
			List siblings = parent.children;
			int index;
			// The node must be among its parent's children; otherwise an Error is thrown.
			if((index = siblings.indexOf(this)) < 0){
				throw new Error("Assertion failed");
			}
			siblings.remove(index);
			parent.invalidatePolygon(); // also invalidate all parent polygons
		}
	}
	
	/**
	 * Split the polygons of this subtree by a plane if needed.
	 * Nodes that need no splitting are added to the matching list;
	 * split parts become new child nodes added to front and back.
	 * 
	 * @param plane: The plane used to split the polygons
	 * @param coplanarFront: nodes coplanar with the plane, facing the same way
	 * @param coplanarBack: nodes coplanar with the plane, facing the opposite way
	 * @param front: nodes in front of the plane
	 * @param back: nodes behind the plane
	 * @param depth: current recursion depth
	 */
	public void splitByPlane(Plane plane, List coplanarFront, List coplanarBack, List front, List back,int depth){
		List children = this.children;
		int numChildren = this.children.size();
		if(numChildren > 0){ // Split all the children
			
			// The four output lists are shared by every recursive call and spawned thread. Each
			// spawning call waits for its thread, so only one of them adds to the lists at a time.
			if(depth<=context.maxDepth){
				for(int i = 0; i < numChildren; i++){
					try{
						((BspNode) children.get(i)).splitByPlane(plane,coplanarFront,coplanarBack,front,back,depth+1);
					}
					catch(StackOverflowError soe){
						if(context.logStackOverflow) System.out.println("StackOverflowError: splitByPlane limit = " + context.maxDepth + " Depth = " + depth + "\n");
						
						if(context.maxDepth==0) throw new Error ("Stack Overflow: splitByPlane");
						
						//Reduce limit and re-launch
						context.maxDepth /= 2;
						((BspNode) children.get(i)).splitByPlane(plane,coplanarFront,coplanarBack,front,back,context.maxDepth+1);
			
					}
				}
			}
			else{
				boolean[] done = new boolean[1];
				(new SplitThread(this,numChildren,children,plane,coplanarFront,coplanarBack,front,back,done)).start();
				if(!done[0]){ //Wait until done indicates the thread has finished
					synchronized (done)
					   {
					    try{ while(!done[0]) done.wait();}
					    catch(InterruptedException e){
					    	System.out.println("InteruptedSException: " + e);
					    }
					   }
				}
			}

		}
		else{ // If there are no children, split the polygon
			// Only leaves are classified, and a leaf without a polygon adds nothing to any list.
			Polygon poly = polygon;
			if(poly != null){ // Nothing to split without a polygon
				// get bounding sphere for broad/narrow phases
				Vec3[] bsphere = poly.getBoundingSphere();
				//Allow a tiny bit of slop for the bounding sphere.
				double slop = bsphere[1].x + 0.0001;
				//Distance of the bounding sphere center from the plane
				double dot = (plane.normal.dot(bsphere[0]) - plane.offset);

				//front
				if(dot>slop){
					// Broad phase: a sphere centre farther than radius plus 0.0001 from the plane
					// puts the whole polygon on that side without testing vertices. For example,
					// radius 1.5 and centre distance 2 goes to front.
					front.add(this);
					return;
				}
				//back
				if(dot<-slop){
					back.add(this);
					return;
				}
				//Perform the more detailed split test	
				Polygon[] pieces = new Polygon[2];
				// splitPolygon returns 0 to 4, and each code maps to the list described above.
				int polyLoc = plane.splitPolygon(poly, pieces);
				switch(polyLoc){
				case 0:
					coplanarFront.add(this);
					break;
				case 1: 
					coplanarBack.add(this);
					break;
				case 2: 
					front.add(this);
					break;
				case 3:
					back.add(this);
					break;
				case 4:
					// polygon is spanning, add front and back parts of polygon respectively
					if(pieces[0] != null) front.add(addChild(pieces[0]));
					if(pieces[1] != null) back.add(addChild(pieces[1]));
					break;
				}
				
			}
		}
		
	}
	
	//********************************************* Collect polygons 
	//For children, collect polygons through tasks run by the model and add them to the list
	
	public void collectPolygons(List polygons){
		collectPolygonsAtDepth(polygons, 0);
	}
	
	public void collectPolygonsAtDepth(List polygons, int depth){
		// Each child is collected through context.runTask with the current depth into a separate
		// list. That list is copied into polygons after the loop.
		if(polygon == null){
			//Create new polygon list for children
			List childPolys = new ArrayList();
			List children = this.children;
			for(int i = 0; i< children.size(); i++){
				context.runTask(new ChildPolygonTask(this,children, i,childPolys),depth,"childpolygons_list");
			}
			for(int i =0; i < childPolys.size(); i++){
				polygons.add((Polygon)childPolys.get(i));
			}
		} 
		else{  // Otherwise, just add polygon
			polygons.add(polygon);
		}   
	}


	//********************************************* Utility methods

	public boolean isRemoved(){
		return removed;
	}
	
	public boolean isRoot(){
		return (parent == null);
	}
	
	public void invertFromRoot(){
		// Inversion must start at the root; calling it on any other node throws.
		if(!isRoot()) throw new Error("Assertion failed");
		invert();
	}
	
	//Return polygon
	public Polygon getPolygon(){
		// Valid only on a node that still holds a polygon.
		if(polygon == null) throw new Error("Assertion failed");
		return polygon;
	}
	
	//Return string as title
	public String toString(){
		String s = "";
		// Printing the parent prints its parent in turn, so the output walks up to the root.
		s += "\nparent        :" + parent;
		s += "\npolygon       :" + polygon;
		s += "\nremoved       :" + removed;
		return s;
	}

	

}
