package com.renvora.scorchcad;

//*****Transformed coordinates for polygons on the same plane.

public class PlaneTransform{

	final CadModel context;
	
	//XY plane unit vectors
	Vec3 uAxis;
	Vec3 vAxis;
	
	//Plane to be transformed
	Plane plane;
	
	//XY plane origin
	Vec3  origin;
	
	PlaneTransform(CadModel cContext,Plane p){
		
		context = cContext;
		
		// Both axes are perpendicular to the normal and uAxis is normalized. vAxis is unit length
		// when the normal is, since it is their cross product.
		Vec3 vAxisPre = p.normal.smallestAxis();
		uAxis = p.normal.cross(vAxisPre).normalize(); //u-axis vector is normal to the plane normal
		vAxis = uAxis.cross(p.normal); //v-axis vector is normal to plane normal and vector
		
		plane = p;
		
		origin = p.normal.scale(p.offset); //location of plane's origin

	}
	
	/**
	 * Gives (dot with vAxis, dot with uAxis) with no origin subtracted. unproject adds the origin
	 * back, so a round trip returns the same point only for points on the plane.
	 */
	public Vec2 project(Vec3 vector){
		return new Vec2(context,vector.dot(vAxis),vector.dot(uAxis));
	}
	
	public Vec3 unproject(Vec2 vector){
		Vec3 global= origin.add(vAxis.scale(vector.x));
		return global.add(uAxis.scale(vector.y));
	}
	
	public Matrix4 worldToPlaneMatrix(){
		
		return new Matrix4(context,new double[]{vAxis.x,uAxis.x,plane.normal.x,0,
				vAxis.y,uAxis.y,plane.normal.y,0,
				vAxis.z,uAxis.z,plane.normal.z,0,
				0,0,-plane.offset,1});	
	}
	
	public Matrix4 planeToWorldMatrix(){
		Vec3 wOrigin = plane.normal.scale(plane.offset);
		
		return new Matrix4(context,new double[]{vAxis.x,vAxis.y,vAxis.z,0,
				uAxis.x,uAxis.y,uAxis.z,0,
				plane.normal.x,plane.normal.y,plane.normal.z,0,
				wOrigin.x,wOrigin.y,wOrigin.z,1});
	}

	
}
