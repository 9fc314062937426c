package com.renvora.scorchcad;

public class PolygonStyle{

	Polygon owner;
	int uniqueId;
	/**
	 * Color defined as RGB color plus 4th coefficient alpha (transparency)
	 */
	
	//Default color light yellow 
	int[] rgba = new int[]{255,220,50,1};

	//Base constructor
	PolygonStyle(Polygon cOwner){
		owner = cOwner;	
	}
	
	//Constructor with color specified
	PolygonStyle(Polygon cOwner,int r, int g, int b, int a){
		owner = cOwner;
		rgba = new int[]{r,g,b,a};
	}
	
	//Get and set the unique ID
	public int getUniqueId(){
		// Unset ids are 0 or below. The first call takes CadModel.nextId and advances it; later
		// calls return the same id.
		if(uniqueId < 1){
			int id = CadModel.nextId;
			CadModel.nextId = id + 1;
			uniqueId = id;
		}
		return uniqueId;
	}
	
	//Return string for color
	public String colorString(){
		// Both constructors store four entries, which are all read below.
		if(rgba.length<3) return "null";
		else{
			return "" + rgba[0] + "/" + rgba[1] + "/" + rgba[2] + "/" + rgba[3];
		}
	}
	
	
}
