package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of section entities and the group lines read before the first entity
 */
class DxfSection{
	List sections;       // all entity sections
	Map  pendingLines; // lines before the first entity starts
	DxfEntity currentEntity; 	// The current entity being parsed
	
	DxfSection(){
		sections = new ArrayList();
		pendingLines = new HashMap();
		currentEntity = null;
	}

	/**
	 * Stores a DXF line pair
	 * @param  code  group code
	 * @param  value line value
	 */
	void addLine(int code, String value){
		// Pending lines are keyed by group code, so a repeated code before the first entity keeps
		// only its last value.
		if(currentEntity == null) pendingLines.put(code,value); // entity hasn't started yet, save it
		else{
			currentEntity.addGroup(code, value); // add to current entity
		}
	}
	
	//Start a new section
	void startSection(String entityType){
		// Later lines go only to the newest section, and pendingLines keeps whatever arrived
		// before the first one.
		currentEntity = new DxfEntity(entityType);  // start a new entity with current line, set current entity
		sections.add(currentEntity); // add entity to list
	}
}
