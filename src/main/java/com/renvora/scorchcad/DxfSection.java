/*
 * Gathers the group code and value pairs of one DXF section as the reader meets them. The reader
 * calls startEntity at each new entity and addLine for every pair, and each pair goes to
 * pendingLines until the first entity exists, then always to the newest entity.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of section entities and the group lines read before the first entity
 */
class DxfSection{
	List entities;       // all entities
	Map  pendingLines; // lines before the first entity starts
	DxfEntity currentEntity; 	// The current entity being parsed
	
	DxfSection(){
		entities = new ArrayList();
		// A HashMap, so pending lines are looked up by code and are not kept in file order.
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
	
	//Start a new entity
	void startEntity(String entityType){
		// Later lines go only to the newest entity, and pendingLines keeps whatever arrived
		// before the first one.
		currentEntity = new DxfEntity(entityType);  // start a new entity with current line, set current entity
		entities.add(currentEntity); // add entity to list
	}
}
