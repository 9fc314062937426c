/*
 * Holds only a model context; combine and transform each return a new Solid sharing that context.
 */
package com.renvora.scorchcad;

public class Solid{
	
	final CadModel context;
	
	public Solid(CadModel cContext){
		context = cContext;
	}
	
	//Combine with another solid
	public Solid combine(Solid solid){
		return new Solid(context);
	}

	//Transform solid
	public Solid transform(Matrix4 matrix){
		return new Solid(context);
	}

}
