package com.renvora.scorchcad;

import java.util.List;

/**
 * Represents a convex polygon. The vertices used to initialize a polygon must
 * be coplanar and form a convex loop.
 */
public class Polygon{
	
	final CadModel context;
	
	Vertex[] vertices;
	PolygonStyle style;
	Plane plane;
	/**
	 * Both caches start null. Nothing in this class resets them, so they are not recomputed if the
	 * vertices change later.
	 */
	Vec3[] boundingSphere; //Included for speed
	Vec3[] boundingBox; //Included for speed
	
	//Basic constructor
	Polygon(CadModel cContext){
		context = cContext;
		boundingSphere = null;
		boundingBox = null;
	}
	
	//List vertices will be converted to array
	Polygon(CadModel cContext, List lVertices){
		context = cContext;
		boundingSphere = null;
		boundingBox = null;
		// The list must hold Vertex objects. The plane is computed from the vertices, and Plane
		// reads vertices[length-2], so fewer than two vertices throws.
		vertices = (Vertex[])lVertices.toArray(new Vertex[lVertices.size()]);
		style = new PolygonStyle(this);
		plane = new Plane(context,vertices);
	}
	
	//Vertices will be converted to array
	Polygon(CadModel cContext, List lVertices, PolygonStyle polystyle, Plane plane){
		context = cContext;
		boundingSphere = null;
		boundingBox = null;
		vertices = (Vertex[])lVertices.toArray(new Vertex[lVertices.size()]);
		style = polystyle;
		// The given plane is used as passed and not checked against the vertices. splitPolygon
		// detects coplanarity by object identity, so sharing it matters.
		this.plane = plane;
	
	}
	
	Polygon(CadModel cContext, Vertex[] vertices){
		context = cContext;
		boundingSphere = null;
		boundingBox = null;
		this.vertices = vertices;
		style = new PolygonStyle(this);
		plane = new Plane(context,vertices);
	}	
	
	Polygon(CadModel cContext, Vertex[] vertices, PolygonStyle polystyle, Plane plane){
		context = cContext;
		boundingSphere = null;
		boundingBox = null;
		this.vertices = vertices;
		style = polystyle;
		this.plane = plane;
	}
	
	//Set color (chainable)
	public Polygon setColor(int r, int g, int b, int a){
		style = new PolygonStyle(this,r,g,b,a);
		
		return this;
	}
	//*****Polygon bounding sphere methods (speed-up for boolean operations)
	public Vec3[] getBoundingSphere(){
		if(boundingSphere == null){
			//Init sphere
			Vec3[] box = computeBoundingBox();
			// The centre is the box centre and the radius is the half-diagonal. Box
			// (0,0,0)-(2,2,1) gives centre (1,1,0.5) and radius 1.5. BspNode reads the radius from
			// element 1's x.
			Vec3 center = (box[0].add(box[1])).scale(0.5);
			double radius = (box[1].subtract(center)).length();
			
			boundingSphere = new Vec3[]{center, new Vec3(context,radius)};
		}
		return boundingSphere;
	}
	
	public Vec3[] computeBoundingBox(){
		//Compute polygon axis-aligned bounding box and return min,max points as a vector array.
		Vertex[] ver = vertices;
		int len  = ver.length;
		Vec3 minpt;
		
		// An empty polygon gets a zero-size box at the origin.
		if(len == 0) minpt = new Vec3(context,0,0,0);
		else minpt = ver[0].position;
		
		Vec3 maxpt = minpt;
		
		for(int i = 1; i < len; i++){
			Vec3 pt = ver[i].position;
			minpt = minpt.min(pt);
			maxpt = maxpt.max(pt);
		}
		
		boundingBox = new Vec3[]{minpt, maxpt};
		return boundingBox;

	}
	
	public Polygon reversed(){
		int vLength = vertices.length;
		
		Vertex[] vRev = new Vertex[vLength];
		for(int i = 0; i< vLength; i++){
			// Reversing the vertex order flips the winding, and the plane is negated to match. The
			// style object is shared with the original.
			vRev[i] = vertices[vLength-1-i].asVertex();
		}
		
		Plane  newPlane = plane.negated();
	
		return new Polygon(context,vRev,style,newPlane);
	}
	
	//Print the polygon
	public String toString(){
		String s = "Polygon plane: " + plane.toString() + "\n";
		for(int i = 0; i < vertices.length; i++){
			s += "  " + vertices[i].toString() + "\n";
		}
		return s;
	}

}
