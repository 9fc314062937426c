/*
 * Maps variable names to ScorchValue objects, starting with PI, true, false and undef.
 */
package com.renvora.scorchcad;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SymbolTable {

	private Map symbols;

	public SymbolTable(){
		symbols = new HashMap();
		symbols.put("PI", new ScorchValue(Math.PI));
		symbols.put("true", new ScorchValue(1.0));
		symbols.put("false", new ScorchValue(0.0));
		symbols.put("undef", new ScorchValue());
	}
	
	public ScorchValue lookup( String variable ){
		ScorchValue result = (ScorchValue) symbols.get(variable);
		// An unknown name gives a new ScorchValue built from the name itself; it is not stored,
		// and lookup never returns null.
		if(result == null) result = new ScorchValue(variable);
		return result;
	}
	
	public SymbolTable copy(){
		// The new table starts with the four built-ins, and then every entry here overwrites or
		// adds to them; the ScorchValue objects themselves are shared, not copied.
		SymbolTable result = new SymbolTable();
		for( Map.Entry entry : ((Set<Map.Entry>) symbols.entrySet()) ){
			String key = (String) entry.getKey(); 
			ScorchValue val = (ScorchValue) entry.getValue();
			result.define( key, val );
		}
		return result;
	}
	
	public void define( String variable, ScorchValue value ){
		symbols.put(variable, value);
	}
	
	@Override
	public Object clone(){
		return copy();
	}
	
	@Override
	public String toString(){
		String result = "";
		for( Map.Entry entry : ((Set<Map.Entry>) symbols.entrySet()) ){
			String key = (String) entry.getKey(); 
			ScorchValue val = (ScorchValue) entry.getValue();
			result += key+" "+val+" ";  
		}
		return result;
	}
}
