package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of section entities and the group lines read before the first section
 */
class DxfSection{
	List sections;       // all entity sections
	Map  pendingLines; // lines before the current section starts
	DxfEntity currentSection; 	// The current section being parsed
	
	DxfSection(){
		sections = new ArrayList();
		pendingLines = new HashMap();
		currentSection = null;
	}

	/**
	 * Stores a DXF line pair
	 * @param  code  group code
	 * @param  value line value
	 */
	void addLine(int code, String value){
		// Pending lines are keyed by group code, so a repeated code before the first section keeps
		// only its last value.
		if(currentSection == null) pendingLines.put(code,value); // section hasn't started yet, save it
		else{
			currentSection.addGroup(code, value); // add to current section
		}
	}
	
	//Start a new section
	void startSection(String entityType){
		// Later lines go only to the newest section, and pendingLines keeps whatever arrived
		// before the first one.
		currentSection = new DxfEntity(entityType);  // start a new section with current line, set current section
		sections.add(currentSection); // add section to list
	}
}
