/*
 * Builds a tree of named nodes and prints it as an indented outline. Each node holds positional
 * arguments, string entries, function definitions keyed by name, named subtrees and unnamed
 * children. formatNode walks the tree depth-first, and toString is the entry point. addChild makes
 * the child share its parent's values, entries and named-children collections, so anything added
 * through either node is seen by both.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CadTreeNode {

	List<CadTreeNode> children = new ArrayList<>();
	Map namedChildren = new HashMap();
	Map values = new HashMap();
	List<Argument> entries = new ArrayList<>();
	List<Argument> arguments = new ArrayList<>();
	List<Argument> extraArguments = new ArrayList<>();
	String name = "none";
	
	/**
	 * The argument list is stored as given, not copied; null is allowed because formatNode checks
	 * for it.
	 */
	public CadTreeNode( String newName, List  newArguments ){
		name = newName;
		arguments = newArguments;
	}
	
	public CadTreeNode(){}
	
	public String format( int depth ){
		return formatNode("", depth );
	}
	
	public String formatNode( String label, int depth ){
		int i;
		String indent = "";
		// Adds one "|   " per level, so depth 2 gives "|   |   " and depth 0 gives no indent.
		for(i=1;i<(depth+1);i++){
			indent += "|   ";
		}
		String result = "";
		if(!label.equals("")){
			result += indent + "'" + label + "' ";
			result += name + "(";
		} else {
			result += indent + name + "(";
		}
		if(arguments != null){
			// Arguments are joined with no separator, using each one's toString.
			for(i=0;i<arguments.size();i++){
				result += arguments.get(i);
			}
		}
		result += ")\n";
		if(values.size()>0){
			result += indent + "|   " + "\n";
			for( Map.Entry entry : ((Set<Map.Entry>) values.entrySet()) ){
				String key = (String) entry.getKey();
				FunctionDef val = (FunctionDef) entry.getValue();
				result += indent + "|   " + "'" + key + "' " + val.toString();
			}
		}
		if(entries.size()>0){
			result += indent + "|   " + "\n";
			for(i=0;i<entries.size();i++){
				result += indent + "|   " + entries.get(i) + "\n";
			}
		}
		if( namedChildren.size()>0 ){
			// Named subtrees are printed one level deeper with their key as the label; HashMap
			// iteration order is not fixed, so key order can vary.
			for( Map.Entry entry : ((Set<Map.Entry>) namedChildren.entrySet()) ){
				String key = (String) entry.getKey();
				CadTreeNode val = (CadTreeNode) entry.getValue();
				result += indent + "|   " + "\n";
				result += val.formatNode(key, depth+1);
			}
		}
		if( children.size()>0 ){
			for(i=0;i<children.size();i++){
				result += children.get(i).format(depth+1);
			}
		}
		return result;
	}
	
	public void addEntry( Argument val ){
		entries.add(val);
	}
	
	public void addChild( CadTreeNode child ){
		// Replaces the child's own collections with the parent's, so whatever the child held
		// before is dropped from it, and formatNode prints the shared data under the child as
		// well.
		child.namedChildren = namedChildren;
		child.values = values;
		child.entries = entries;
		children.add(child);
	}
	
	public void addValue( String name, FunctionDef val ){
		values.put(name, val);
	}
	
	public void addNamedChild( String name, CadTreeNode child ){
		namedChildren.put(name,child);
	}

	public void addNamedChildWithExtras( String name, CadTreeNode child, List extras ){
		child.extraArguments = extras;
		namedChildren.put(name,child);
	}
	
	public void addStringEntry( String name, String value ){
		entries.add( new Argument( name, value ) );
	}
	
	public void addValue( String name, List arguments, String value ){
		FunctionDef newFunDef = new FunctionDef(arguments, value);
		values.put(name, newFunDef);
	}

	@Override
	public String toString(){
		String result = "CAD TREE:\n";
		result += format(0);
		return result;
	}
}
