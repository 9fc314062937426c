package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;

/**
 * Plane in three dimensional space
 * Represents the plane with the equation normal.dot(v) = offset
 */
public class Plane{

	final CadModel context;
	
	/**
	 * Values below 1 mean no id yet; getUniqueId assigns one on first use.
	 */
	int uniqueId; // lazily assigned unique id
	
	//Plane normal vector;
	Vec3 normal; 
	
	//Offset from the origin
	double offset;

	//Plane constructor Option 1 -- normal and offset
	Plane(CadModel cContext, Vec3 pNormal,double pOffset){
		context = cContext;
		uniqueId = -1;
		normal = pNormal;
		offset = pOffset;
	}
	
	//Plane constructor Option 2 -- normal direction and a point on the plane
	Plane(CadModel cContext, Vec3 pNormal, Vec3 point){
		context = cContext;
		uniqueId = -1;
		Vec3 normalCopy = new Vec3(cContext, pNormal);
		Vec3 pointCopy = new Vec3(cContext, point);
		Vec3 n = normalCopy.normalize();
		// The offset is the point's distance along the unit normal, so normal.dot(point) = offset
		// holds.
		double pOffset = pointCopy.dot(n);
		normal = n;
		offset = pOffset;
	}
	
	//Plane constructor Option 3 -- three vector 
	Plane(CadModel cContext, Vec3 a, Vec3 b, Vec3 c){
		context = cContext;
		uniqueId = -1;
		// The normal's direction follows the order a, b, c; swapping b and c flips it.
		Vec3 n = b.subtract(a).cross(c.subtract(a)).normalize();
		normal = n;
		offset = n.dot(a);		
	}

	//Plane constructor Option 4 -- From polygon vertices
	//Uses the triple of consecutive vertices whose plane has the largest-magnitude offset
	Plane(CadModel cContext,Vertex[] vertices){
		context = cContext;
		uniqueId = -1;
		// The first triple tried is the closing one. With four vertices the triples tested are
		// (2,3,0), (0,1,2) and (1,2,3).
		int vLength = vertices.length;
		//Get initial points
		Vec3 p1 = vertices[vLength-2].position;
		Vec3 p2 = vertices[vLength-1].position;
		Vec3 p3 = vertices[0].position;
		//Compute normal
		Vec3 n = p2.subtract(p1).cross(p3.subtract(p1)).normalize();
		normal = n;
		offset = n.dot(p1);
		//Loop to test all the vertices
		for(int i = 0; i < vLength - 2; i++){
			Vec3 v1 = vertices[i].position;
			Vec3 v2 = vertices[i+1].position;
			Vec3 v3 = vertices[i+2].position;
			Vec3 n2 = v2.subtract(v1).cross(v3.subtract(v1)).normalize();
			double o2 = n2.dot(v1);
			// Strictly greater, so ties keep the earlier triple. If every triple has offset 0, the
			// closing triple's normal stays.
			if(Math.abs(o2) > Math.abs(offset)){
				normal = n2;
				offset = o2;
			}
		}
		
	}
	
	//************************Method for splitting polygons, as used by BSP trees
	
	/**
	 * Splits a Polygon by this plane if needed.
	 * @param Polygon: polygon to split, Polygon[] pieces: split polygons placed here if applicable)
	 * returns 
	 *   0) coplanar-front
	 *   1) coplanarBack
	 *   2) front
	 *   3) back
	 *   4) spanning (Polygon 0=front Polygon 1=back in pieces)
	 */
	public int splitPolygon(Polygon polygon, Polygon[] pieces){
		
		final int COPLANAR = 0;
		final int FRONT    = 1;
		final int BACK     = 2;
		
		Vertex [] vertices = polygon.vertices;
		int num_vertices = vertices.length;
		
		//Test if the polygon lies on this very plane
		if(polygon.plane == this){
			return COPLANAR;
		}
		else {
			final double w = offset;
			int polygonType = 0;
			List types = new ArrayList();
			double EPS = context.epsilon;
			
			//Classify each point as well as the entire polygon into one of 0, 1, 2, or 3 classes (coplanar, front, back, spanning).
			
			//cycling through the polygon vertices
			for(int i = 0; i < num_vertices; i++){
				final Vec3 vertexPosition = vertices[i].position;
				double projection = normal.dot(vertexPosition);
				double t = projection - w;
				// A vertex within EPS still gets a side from the sign of t, which drives the split
				// below, but it does not change polygonType.
				boolean behind = t < 0;
				//Store whether is-front or is-back
				types.add(behind);
				//Store to polygon type if in front, behind, or spanning
				//Polygon is spanning if contains a mix of points that are in front and behind
				if(t >  EPS) polygonType |= FRONT;
				// polygonType becomes 3 (FRONT|BACK) only when vertices lie beyond EPS on both
				// sides. 3 matches no case, so it falls through to the split.
				if(t < -EPS) polygonType |= BACK;
			}
			
			//Polygon placed on one side of the plane, or spanning it not-co-planar
			switch(polygonType){
				case COPLANAR: //Compare orientation of current Plane with plane of polygon being compared to
					double nDotPlaneNormal = normal.dot(polygon.plane.normal);
					return (nDotPlaneNormal >= 0) ? 0 : 1; // Tie goes to the front
				// The returned codes are the documented 0 to 3, not the local constants:
				// polygonType FRONT (1) returns 2 and BACK (2) returns 3.
				case FRONT:
					return 2;
				case BACK:
					return 3;
			}
			
			//
			//Spanning section of polygon 
			//
			
			//Put Polygon vertices in new lists
			List frontVertices = new ArrayList(); //Portions of polygon in the front 
			List backVertices = new ArrayList();  //Portions of polygon in the back
			// type holds the side of vertex i and is carried over from the previous step's tj.
			boolean type = (Boolean)(types.get(0));
			//Cycle through the vertices;
			for(int i = 0; i < num_vertices; i++){
				// Walks each edge (i, i+1) and wraps the last one to vertex 0. An edge whose ends
				// lie on different sides adds the same intersection vertex to both lists.
				int ti = i+1;
				if(ti>=num_vertices) ti = 0;
				boolean tj = (Boolean)(types.get(ti));
				Vertex vi = vertices[i]; 
				if(type == tj){ // both vertices are on the same side, push to front or to back
					if(type) backVertices.add(vi);
					else frontVertices.add(vi);
				}
				else{ //vertices do not both lie on the same side
				
				//Calculate the intersection of the line with the plane.
					Vec3 intersection = intersectSegment(vi.position, vertices[ti].position); 
					//Generate new vertices
					Vertex newVertex = new Vertex(context,intersection);
					//Add new vertices
					if(type){
						backVertices.add(vi);
						backVertices.add(newVertex);
						frontVertices.add(newVertex);
					}
					else{
						frontVertices.add(vi);
						frontVertices.add(newVertex);
						backVertices.add(newVertex);
					}
				}
				//Next vertex
				type = tj;
			}
			
			//Remove duplicate vertices
			double minEpsilonDistance = EPS*EPS; //tolerance squared
			// Drops points within EPS of the point before them, and the first is compared with the
			// last because the loop is closed. lastVertex advances even past a removed point.
			// Lists with fewer than three points are left as they are.
			if(backVertices.size() >= 3){
				Vec3 lastVertex = ((Vertex) backVertices.get(backVertices.size() - 1)).position;
				for(int i = 0; i < backVertices.size(); i++){
					Vec3 vi = ((Vertex) backVertices.get(i)).position;
					if(vi.distanceSquared(lastVertex) < minEpsilonDistance){
						backVertices.remove(i);
						i--;
					}
					lastVertex = vi;
				}
			}
			
			if(frontVertices.size() >= 3){
				Vec3 lastVertex = ((Vertex) frontVertices.get(frontVertices.size() - 1)).position;
				for(int i = 0; i < frontVertices.size(); i++){
					Vec3 vi = ((Vertex) frontVertices.get(i)).position;
					if(vi.distanceSquared(lastVertex) < minEpsilonDistance){
						frontVertices.remove(i);
						i--;
					}
					lastVertex = vi;
				}
				
			}
			
			
			
			//Mark polygon[0] as front and polygon[1] as back
			
			if(frontVertices.size() >= 3) pieces[0] = new Polygon(context,frontVertices,polygon.style,polygon.plane);
			// A side with fewer than three points gets no polygon and its buffer slot keeps what
			// the caller put there. Pieces share the original style and plane objects.
			if(backVertices.size() >= 3)  pieces[1] = new Polygon(context,backVertices,polygon.style,polygon.plane);
			
			// Returns 4 even when neither piece was built.
			return 4;
		}

	}
	
	//*****Return the plane in the negated sense. New Plane with opposite normal (but same point)
	public Plane negated(){
		// Negating both normal and offset keeps the same set of points with the facing reversed.
		return new Plane(context,normal.negate(),-offset);
	}
	
	
	//*****Transform function (used by boolean ops)
	public Plane transformed(Matrix4 matrix){
		
		//Flip the result if the matrix mirrors
		boolean mirrorFlag = matrix.isMirroring();
		
		/*
		* Normals can't be transformed like vectors if a nonuniform scale is present,
		* so three points on the plane are transformed instead.
		*/
		Vec3 vec = normal.smallestAxis();
		// tangent × binormal equals the normal times |tangent|², so rebuilding from origin,
		// origin+tangent and origin+binormal in that order keeps the original facing.
		Vec3 tangent = normal.cross(vec);
		Vec3 binormal = normal.cross(tangent);

		final Vec3 origin = normal.scale(offset);
		Vec3 originPlusTangent = origin.add(tangent);
		Vec3 originPlusBinormal = origin.add(binormal);
		
		Vec3 transformedOrigin = origin.transform(matrix);
		Vec3 transformedTangent = originPlusTangent.transform(matrix);
		Vec3 transformedBinormal = originPlusBinormal.transform(matrix);
		
		Plane newPlane = new Plane(context,transformedOrigin,transformedTangent,transformedBinormal);

		// A mirroring matrix reverses the handedness of the three points, so the rebuilt normal
		// would face the wrong way; negating restores it.
		return mirrorFlag?newPlane.negated():newPlane;
	}
	
	public Vec3 intersectSegment(Vec3 start,Vec3 end){
		        
		Vec3 direction = end.subtract(start);
		// A segment within epsilon of parallel gets lambda 0, which returns start.
		double lambda = (Math.abs(normal.dot(direction).doubleValue()) > context.epsilon) ?
		  (offset - normal.dot(start)) / normal.dot(direction) :
		  0;
		// Clamped to [0,1] so the point stays on the segment. For example, start 2 above the plane
		// and end 2 below gives lambda 0.5.
		if(lambda > 1){
			lambda = 1;
		}
		else if(lambda < 0){
			lambda = 0;
		}

		Vec3 newVertex = start.add(direction.scale(lambda));
		
		return newVertex;
	}

	//*****Return uniqueID of plane
	public int getUniqueId(){
		// The first call takes context.nextId and advances it; later calls return the same id.
		if(uniqueId < 1){ 
			int id = context.nextId;
			context.nextId = id + 1;
			uniqueId = id;
		}
		return uniqueId;
	}
	
	//****Return plane as a string
	public String toString(){
		String s = "[normal: " + normal.toString() + ", w: " + offset + "]";
		return s;
	}

}
