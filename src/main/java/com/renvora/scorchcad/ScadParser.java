package com.renvora.scorchcad;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parsing happens in the constructor: the tree ends up in rootModule and notes about skipped
 * includes end up in warnings. Errors are thrown as java.lang.Error, not as checked exceptions.
 */
public class ScadParser {
	
	// Recursively parses SCAD text into a tree structure.
	// Parsed data is stored in CadTreeNode objects.  Each node could contain modules, variable assignments, or functions 
	
	public CadTreeNode rootModule = new CadTreeNode("module", null);
	
	String  baseDir     = null;
	String  currentFile = null;
	static  List fileStack   = null;   // Keep track of files 
	
	// TOKENS --------------------------------------------------------------
	//  Special characters that delimit  words, arguments, etc
	//  example:   moduleA(arg1, arg2){ arg1, arg2 };
	//    Tokens:  | moduleA |  (     |     ,  | arg2 |  )  | {         |   |    arg1| , | arg2 | } |  ;  |
	//
	char[] delimiters = {' ', ',', '(', ')', '[', ']', '{', '}', '=', ';', '*', '!', '#', '%', '\n', '\r', '\t' };  
	/**
	 * Order matters: index 0 (',') ends an argument, and indices 1 and 2 are openers that
	 * parseParams jumps over as whole groups.
	 */
	char[] argDelimiters = {',', '[', '('};  // Braces not needed here since {} not allowed as function arguments
	
	CadModel state = null;
	/**
	 * One line is added for each include or use that is skipped.
	 */
	public String warnings = "";
	

	public ScadParser() {
	}
	
	
	public ScadParser(String text, String fileName) {
		
		currentFile = fileName;
		// fileStack is static, so constructing any parser resets the include stack shared by all
		// instances.
		fileStack   = new ArrayList();
		fileStack.add(currentFile);
		// baseDir is the part of fileName before its last '/', or empty without one. An empty
		// fileName leaves baseDir null.
		if(currentFile.length()>0)
			baseDir = currentFile.substring(0, Math.max(0, currentFile.lastIndexOf("/")));
		
	  	text  = text.replaceAll("\r","");
	  	
	  	if(debug) System.out.println("############ ScorchCADcompile: START ############");
	  	
		text = stripComments(text);
		 
		// These default settings are attached to the root node only.
		List options = new ArrayList();
		options.add( new Argument("$fa",  "12") );  
		options.add( new Argument("$fs",   "2") );
		options.add( new Argument("$fn", "0") );
		
		// pos is not reset here, so parsing starts from the field's current value, which is 0 on a
		// new instance.
		rootModule = parseScope("module", options, text, 0);
		
	  if(debug) System.out.println("############# ScorchCADcompile: END #############");

	}
	
	
	
	private void debugLog(String message) {
	  if (debug) System.out.println("DEBUG: "+message);
	}
	
	
	
	/**
	 * Shared cursor for parseScope and its recursive calls: a child scope advances it and the
	 * parent resumes where the child stopped. Code that parses a different string saves it, sets
	 * it to 0 and restores it afterwards.
	 */
	int pos;
	public int findClosingChar(String text, char delim, int startPos) {
		return findClosingBracket(text, String.valueOf(delim), startPos);
	}
	
	/**
	 * Returns the index of the first closer at which closers equal openers counted from startPos.
	 * Example: "(x(y))" from 0 gives 5, while "a(b)c)" from 0 gives 3.
	 */
	public int findClosingBracket(String text, String delim, int startPos) {
		
		// Masking keeps the length unchanged, so indices found in textMask apply to text.
		String textMask  = maskStrings(text);  // Mask any special characters contained within quotes
		String delimEnd = ")";
		if (delim.equals("{")) delimEnd = "}";
		if (delim.equals("<")) delimEnd = ">";
		if (delim.equals("[")) delimEnd = "]";
		int  p1    = textMask.indexOf(delimEnd, startPos)+1;   
		if(p1<=0 || p1>textMask.length()){
			int end = Math.min(textMask.length(), (startPos+15) );
			throw new Error("Unexpected End of file!\n>>"+textMask.substring(startPos, end)+"<<");
		}
		// Each count is the length lost when that character is removed from the span startPos..p1.
		int nbrStart = p1 - startPos - textMask.substring(startPos, p1).replace(delim, "").length();
		int nbrEnd   = p1 - startPos - textMask.substring(startPos, p1).replace(delimEnd, "").length();
		while(nbrEnd < nbrStart){
			p1    = textMask.indexOf(delimEnd,p1) + 1;      // Find next closing character
			if(p1<=0 || p1>textMask.length()){
			  int start = Math.max(0, startPos-15);
			  int end = Math.min(textMask.length(), (startPos+1)       );
			  throw new Error("Premature end of file!\n\t Missing closing character \""+delimEnd+"\"\n\t >> " + textMask.substring(start, end) + " <<");
			}
			nbrStart = p1 - startPos - textMask.substring(startPos, p1).replace(delim, "").length();
			nbrEnd   = p1 - startPos - textMask.substring(startPos, p1).replace(delimEnd, "").length();
		}
	
		// p1 is at least 1 after the checks above, so this is the index of the closer itself.
		return (p1 >=0 ) ? (p1 - 1) : textMask.length();
	}
	
	

	/**
	 * Builds one node named coreFunctionName from text starting at pos. It stops at the first ';'
	 * by default, at the matching '}' once a '{' opens the scope, or at the end of text.
	 */
	CadTreeNode parseScope(String coreFunctionName, List options, String text, int startPos) {
		
		
		boolean          parsingDone = false;
	    int               textLength = text.length(); 
        CadTreeNode node = new CadTreeNode(coreFunctionName, options);
		// terminator holds a character code: delimiters[9] is ';' (59) and delimiters[7] is '}'
		// (125). The switch cases are indices into delimiters.
		int                terminator = delimiters[9];  // default
		int[]                   token;
		String                 mytext;
		if(debug) {
			System.out.println(coreFunctionName+": OPTIONS = "+options );
		}
		
		
		
		while(pos<textLength && !parsingDone){
			
			token = nextToken(text, pos);  // Parse one word at a time
			if(token[0] == 14 || token[0] == 15 || token[0] == 16 ) token[0] = 0;  // Newline, CR and tab are treated as plain text
			mytext = text.substring(pos, token[1]).replaceAll("\\s","");   // Strip out all whitespace here!
			
			
			switch(token[0]){
			
				case 0:  // OTHER
					// A module body is either {...} or one statement up to ';'. It is parsed as
					// its own string with pos at 0 and no options, and its parameters may carry
					// defaults.
					if(mytext.equals("module")) {
						
						pos = token[1]+1;
						int paren    = text.indexOf('(', pos+1);
						String cmd   = text.substring(pos, paren).replaceAll("\\s","");   // Strip out all whitespace here!
						pos = paren + 1;  // Start of arguments
						int p2    = findClosingBracket(text, "(", pos);  // Find next closing brace
						String myArgs = text.substring(pos, p2);
						pos = p2 + 1;
						int brace = text.indexOf('{', pos);
						int endSemicolon = 0;
				    	// A braced body is recognised only if whitespace alone separates ')' from
				    	// '{'.
				    	if(brace>0 && (text.substring(pos, brace).replaceAll("\\s","")).length()==0) {   // Test if whitespace between module and 1st brace
				    	  pos = brace;
						  endSemicolon = findClosingBracket(text, "{", pos);  // Find next closing brace
				    	}else
				    	  endSemicolon = text.indexOf(';',pos);
						if(endSemicolon==-1) endSemicolon = textLength;
				    	String modText = text.substring(pos + 1, endSemicolon);  // remove opening/closing braces
				    	pos = endSemicolon+1;  // Skip past terminating semicolon
						
				    	
				    	List modOptions = new ArrayList();
				    	List params = new ArrayList();
						int tmpPos = 0;
						tmpPos = pos;
						pos = 0;
						params = parseParams(myArgs, true);
						node.addNamedChildWithExtras(cmd, parseScope("module", modOptions, modText, pos), params);
						pos = tmpPos;
						
					} else if(mytext.equals("function")) {
						
						// The function body is kept as raw text up to the next ';' and stored
						// under the function's name.
						pos = token[1]+1;
						int paren    = text.indexOf('(', pos+1);
						String cmd   = text.substring(pos, paren).replaceAll("\\s","");   // Strip out all whitespace here!
						pos = paren + 1;
						int p2    = findClosingBracket(text, "(", pos);  // Find next closing brace
						String myArgs = text.substring(pos, p2);
						pos = p2+1;
						int equalsPos = text.indexOf('=',pos);
						if (equalsPos==-1 || equalsPos>0 && (text.substring(pos, equalsPos).replaceAll("\\s","")).length()!=0) {
							throw new Error(" Didn't find '=' in function definition");
							} else {
								pos = equalsPos;
							}
						
						int endSemicolon = text.indexOf(';',pos);
						if (endSemicolon==-1){
							endSemicolon = textLength;
						}
						String fnDef = text.substring((pos+1), endSemicolon);
						pos = endSemicolon+1;
						
						List params = new ArrayList();
						params = parseParams(myArgs, true);
						node.addValue(cmd, params, fnDef);
						
					} else if(mytext.equals("include") || mytext.equals("use") ){
				    	
						// nextToken collapsed the space run onto its last space, so pos sits on
						// '<' and the path runs from pos+1 to the next '>'.
						pos = token[1]+1;
						int p1    = text.indexOf('<',pos);  // Find space before filename
						if (p1==-1 || p1>0 && (text.substring(pos, p1).replaceAll("\\s","")).length()!=0)
							throw new Error(" Filename not defined for "+ mytext +"<filename.scad>");
						int p2  = text.indexOf('>',pos);
						String filePath = text.substring((pos+1), p2);
						
						FilePathResolver fpr = new FilePathResolver(filePath, baseDir);
						if(fpr.path==null) throw new Error("File Not Found: "+mytext +" <"+filePath+">");
						
						// Used stored filepaths to check if file is being called again
						for(int i=0; i<fileStack.size(); i++){
						   // A path already on the stack turns mytext into "skip", so neither
						   // branch below runs. The file is still read, and the stack is still
						   // pushed and popped.
						   if(((String)(fileStack.get(i))).equals(fpr.path) && !mytext.equals("skip")) {
							  warnings += "Skipping: "+mytext+" <"+filePath+"> to prevent infinite loop. In File: "+currentFile+"\n";
							  mytext = "skip";
						   }
						}
						
				    	if(debug) System.out.println(">>"+mytext+" file_input = "+filePath);
						
				    	String oldCurrentFile = currentFile;
				    	currentFile = fpr.path;
						fileStack.add(currentFile);
						
						
						pos = p2+1;
						// Consumes the ';' after '>' and any empty statements that follow.
						pos = skipEmptyStatements(text, pos);
		                
						// Parse new file
						String incText = "";
						try {
							BufferedReader br = new BufferedReader(new FileReader(fpr.path));
							String thisLine = br.readLine();
							while( thisLine != null ){
								incText += thisLine+"\n";
								thisLine = br.readLine();
							}      		 
							br.close();
						}
						catch (FileNotFoundException e) { throw new Error("File not found: "+fpr.path); 
						} catch (IOException ioe) {throw new Error("Error Reading file: "+fpr.path); }
		        		incText = stripComments(incText);
						
		                 // Parse Included file tree
						
				    	if(mytext.equals("include")){
				    		// Assignments from the file are copied into this scope, and its whole
				    		// tree is attached as a child.
				    		int tmpPos=0;
				    		tmpPos = (pos);
				    		pos = 0;
				    		CadTreeNode incTree = parseScope("module", null, incText, 0);
				    		pos = tmpPos;
				    		
				    		// Place Included data at current position in parse tree
				    		for(int i=0; i<incTree.entries.size(); i++){
				    			node.entries.add(incTree.entries.get(i));
				    		}
				    		node.addChild(incTree);
				    	}
				    	// Copy only functions & modules from USE files
				    	else if(mytext.equals("use")){
				    		// Only modules (namedChildren) and functions (values) are copied. A
				    		// name already defined here is replaced.
				    		int tmpPos=0;
				    		tmpPos = (pos);
				    		pos = 0;
				    		CadTreeNode incTree = parseScope("module", null, incText, 0);
				    		pos = tmpPos;
				    		
				    		// Place Included data at current position in parse tree
				    		if(incTree.namedChildren.size()>0){
				    			for(Map.Entry entry : (Set<Map.Entry>) incTree.namedChildren.entrySet() ) {
					    			String key = (String) entry.getKey();  
					    			CadTreeNode val = (CadTreeNode) entry.getValue();
				    			    node.namedChildren.put( key, val );
				    			  }
				    		}
				    		if(incTree.values.size()>0){
				    			for(Map.Entry entry : (Set<Map.Entry>) incTree.values.entrySet() ) {
					    			String key = (String) entry.getKey();  
					    			FunctionDef val = (FunctionDef) entry.getValue();
				    			    node.values.put( key, val );
				    			  }
				    		}
				    	}
		                 
				    	// This pop must match the push above on every path, including "skip".
				    	fileStack.remove(fileStack.size()-1);     // Remove file path at end
				    	currentFile = oldCurrentFile;
				    	
					}else if(mytext.equals("else")){
						
						System.out.println("ELSE 1 = "+mytext);
						
						// "else if(cond)" becomes an "elseif" child. A plain "else" becomes an
						// "else" child parsed from the text that follows.
						pos = token[1]+1;  
						
						token = nextToken(text, pos);
						mytext = text.substring(pos, token[1]).replaceAll("\\s","");   // Strip out all whitespace here!
						if (mytext.equals("if") && token[0]==2) {
							options   = new ArrayList();
							int paren    = findClosingBracket(text, "(", pos);  // Find next closing brace
							String condition = text.substring(token[1]+1, paren);  
							options   = parseArgs(condition);
							pos = paren+1;  // Skip ')'
							node.addChild(parseScope("elseif", options, text, pos));  // Important to increment pos before entering loop
							if (terminator == 59) { if(!coreFunctionName.equals("module") )  {
								 debugLog("RETURN ';' not in module");
								 parsingDone = true;
								}}
						}else{
							node.addChild(parseScope("else", parseArgs(""), text, pos));  // Important to increment pos before entering loop
						}
						
					}else if(mytext.equals("")){
						// An empty word means a lone whitespace delimiter, so step over it.
						pos = token[1] + 1;  // Skip delimiter
					}else {
						// Calls and assignments are recognised by the delimiter after the word.
						// Any other word before whitespace or end of text is rejected.
						throw new Error("Syntax Error:   text='"+mytext+"'");
					}
					break;
	
				case 2:  // "("   -- Module call
					options   = new ArrayList();
					// pos is still before the name, so the count includes the opening '('.
					int paren = findClosingBracket(text, "(", pos);  // Find next closing brace
					
			    	String args   = text.substring(token[1]+1, paren);
					options   = parseArgs(args);
					pos = paren + 1;  // Skip ')'
					node.addChild(parseScope(mytext, options, text, pos));  // Important to increment pos before entering loop
					// One ';' closes a whole chain. In "translate(..) rotate(..) cube();", cube's
					// scope ends first, and each enclosing non-module scope then ends too.
					if (terminator == 59) { if(!coreFunctionName.equals("module") )  {
						 debugLog("RETURN ';' not in module");
						 parsingDone = true;
						}}
				
					break;
					
				case 6:   // "{" -- Beginning of scope
					if(mytext.equals("")){
						pos = token[1] + 1;
						// From here on, this scope ends only at its matching '}'.
						terminator = delimiters[7];
					}else if(mytext.equals("else")){
						// pos stays on '{' so the child scope sees the brace and switches to '}'.
						pos = token[1];
						node.addChild(parseScope("else",parseArgs(""), text, pos));  // Important to increment pos before entering loop
					}else
						throw new Error("Syntax Error:   text='"+mytext+"'");
					break;
					
				case 7:  // "}" - End of scope
					// '}' ends only a scope opened by '{'. A stray '}' is reported and skipped.
					if(terminator == 125) {
						pos = token[1] + 1;
						parsingDone = true;
						debugLog("RETURN '}'");
					}else {
						System.out.println("NO RETURN: ERROR: Found "+delimiters[token[0]]+" at: "+pos+" text="+mytext+" ");
						pos = token[1] + 1;  // Skip brace
					}
					break; 
					
				// mytext is the variable name. Its value is the raw text up to the next ';'.
				case 8: { // "=" - Assignment
					pos = token[1] + 1;
					int[] endSemicolon = findSemicolon(text, text.length(), pos);
					String curText = text.substring(pos, endSemicolon[1]);
					node.addStringEntry(mytext, curText);
					pos = endSemicolon[1] + 1;  // Skip semicolon
				}break;
					
				case 9: // ";" - Assignments, etc
					if(terminator == 59) {
						pos = token[1] + 1;
						// Also consumes any empty statements that follow.
						pos = skipEmptyStatements(text, pos);
						debugLog("RETURN "+coreFunctionName+"';'");
						parsingDone = true;
					}else {
						System.out.println("ERROR: Found "+delimiters[token[0]]+" at: "+pos);
						pos = token[1] + 1;  // Skip semicolon
					}
				    break;
					
				// '*' wraps the next statement in a "*" node. '!', '#' and '%' wrap it in a
				// "color" node with the fixed vector shown.
				case 10:  // "*"
					pos = token[1]+1;
					
					node.addChild(parseScope("*", parseArgs(""), text, pos));  // Important to increment pos before entering loop

					break;
				case 11:  // "!"
					pos = token[1]+1;
					
					node.addChild(parseScope("color", parseArgs("[1,0,0]") , text, pos));  // Important to increment pos before entering loop
	
					break;
				case 12:  // "#"
					pos = token[1]+1;

					node.addChild(parseScope("color", parseArgs("[255/255,192/255,203/255]" ), text, pos));  // Important to increment pos before entering loop
				
					break; 
				case 13:  // "%"
					pos = token[1]+1;
				
					node.addChild(parseScope("color", parseArgs("[.5,.5,.5,.5]" ), text, pos));  // Important to increment pos before entering loop

					break;
				default: 
					throw new Error("Matching character not Found: "+delimiters[token[0]]+"  text="+mytext);
			}
		}
		if(!parsingDone) debugLog("RETURN "+coreFunctionName+"'END'");
	    return node;
	}    			
	

	
	
	
	
	// ////////////////////////////////////////////
	
	// Removes Comments from SCAD text 
	String stripComments(String inText){
		String outText = "";
		int p1    = inText.indexOf("//");
		outText  = inText;
		while(p1>-1){
			// The newline is kept, so the line structure survives until whitespace is flattened.
			int p2 = outText.indexOf("\n",p1);
			if(p2==-1) p2 = outText.length(); 
			outText  = outText.substring(0, p1) + outText.substring(p2, outText.length());
			p1    = outText.indexOf("//");
		}
		// Strip multi-line comments
		p1 = outText.indexOf("/*");
		while(p1!=-1){
			int p2 = outText.indexOf("/*",p1);
			int p3 = outText.indexOf("*/",p2);
			if(p3==-1) p3 = outText.length()-2; // dangling /*
			outText  = outText.substring(0, p2) + outText.substring(p3+2);
			p1 = outText.indexOf("/*");
		}
		
		// Convert newline/tabs to spaces
		outText  = outText.replaceAll("\\s"," ");
		
		return outText;
	}
	
	

	
	
	
	
	
	
	// Boolean determines if named arguments allowed
	List parseParams(String modParams, boolean namedArgs){  
		
		String text  = modParams.replaceAll("\\s","");
		String textMask  = maskStrings(text);  // Mask any special characters contained within quotes
		List params = new ArrayList();
		int p1 = 0;
		int end = textMask.length();
		List argList = new ArrayList();
		List maskList = new ArrayList();
		int[] query=new int[2];
		int p2=0;
		// Splits at top-level commas only. Example: "a=1,b=[2,3]" gives "a=1" and "b=[2,3]".
		for(p1 = 0; p1 < textMask.length(); p1=query[1]+1  ) {
			query = nextArgDelimiter(textMask, p1);  // Finds next ",[ ( ]"
			// query[0] 0 is ','. An opener is skipped to its closer before searching again.
			while(query[0]!=0 && query[1]< end) {  
				p2 = findClosingChar(textMask, argDelimiters[query[0]], query[1]);  // [ ]
				query = nextArgDelimiter(textMask, p2);
			}

			argList.add(text.substring(p1,query[1]));  // Excludes query[1], begins at p1
			maskList.add(textMask.substring(p1,query[1]));
		}
		
		for(p1=0; p1<maskList.size(); p1++) {
			String textA     = (String)(argList.get(p1));  // Passed argument
			String textMaskA = (String)( maskList.get(p1));  // Masked Passed argument
			// Comparison operators are passed over. Example: "x=a==b" gives name "x" and value
			// "a==b", while "a==b" has no name.
			int equal = textMaskA.indexOf('=',0);
			
			// Multiple '=' symbols occur - don't take what seem to be a named parameter
			while(equal>0){
				
				if(textMaskA.charAt(equal-1)  == '<' || textMaskA.charAt(equal-1)  == '=' ||
				   textMaskA.charAt(equal-1)  == '!' || textMaskA.charAt(equal-1)  == '>'  ){
					equal = textMaskA.indexOf('=', equal+1);	
					
				// double '=' sign is found, next '=' sign may be correct (i.e. param = var1 == var2)
				}else if(textMaskA.charAt(equal+1)  == '=') equal = textMaskA.indexOf('=', equal+2);
				else  break;
			}
			
			String value = "";
			// A '=' at index 0 never makes a name.
			if(equal>0){
				value   = textA.substring(equal+1);
				textA = textA.substring(0, equal);
			}
			// With names allowed, a bare "r" becomes ("r",""). In positional mode, a bare "5"
			// becomes ("","5").
			if(namedArgs) params.add( new Argument(textA, value) );
			else {
				if(value.equals("")) {  // Non Named Argument - Only value point
					value = textA;
					textA = "";
				}
				params.add( new Argument(textA, value) );

			}
		}

		return params;  
	}
	
	
	
	
	
	
	/**
	 * Returns {index in delimiters, position}, or {0, length} when no delimiter is found. A space
	 * followed by a delimiter moves on to it. Example: "a  (b" gives {2, 3}.
	 */
	int[] nextToken(String text, int startPos){
		int tLength = text.length();
		int delimIndex=0;
		int delimPos=tLength;
		int[] query=new int[2];
		
		for(int i=0; i<delimiters.length; i++) {
			int p1 = text.indexOf(delimiters[i], startPos);
			if(p1>=0 && p1<delimPos) { delimPos=p1; delimIndex=i; }
		}
        
		boolean repeat = true;   

        while(repeat){
        	
		  if((delimPos+1)<text.length() && delimiters[delimIndex]==' '){
			for(int i=0; i<delimiters.length; i++) 
			  if(delimiters[i]==text.charAt(delimPos+1)){ delimIndex=i; delimPos++; repeat=true; break;} 
			  else repeat = false;
		  }else repeat = false;
		  
        }

		query[0] = delimIndex;
		query[1] = delimPos;
		return query;
	}
	
	
	
	/**
	 * Returns {9, index of next ';'}, or {9, text.length()} when none is found. 9 is the ';' index
	 * in delimiters.
	 */
	int[] findSemicolon(String text, int tLength, int startPos){
		int delimIndex=0;
		int delimPos=tLength;
		int[] query=new int[2];
		
		int p1 = text.indexOf(";", startPos);
        
		delimIndex = 9;
		if(p1>=0) { delimPos = p1; }
		else delimPos = text.length();
		
		query[0] = delimIndex;
		query[1] = delimPos;
		return query;
	}
	
	

	/**
	 * Characters inside quotes become spaces, keeping the quotes and the length. Example: a="x,y"
	 * becomes a="   ".
	 */
	String maskStrings(String text)
	{  
		String output = "";
		boolean quoted = false;
		
		for(int i=0; i<text.length(); i++) {
          if(text.charAt(i) == '\"') {     // Quote char. Keep it and toggle the switch
        	  output += text.charAt(i);
			if(quoted!=false) { quoted = false; }
			else quoted = true;
		  }else if(quoted){
			 output += " ";  // Blank out characters inside quotes
		  } else {
            output += text.charAt(i);
		  }
        }
		return output;
		
	}	
	
	
	
	
	
	
	/**
	 * Returns {index in argDelimiters, position}, or {0, length} when none is found. That matches
	 * ',' in index, so callers compare the position against the length.
	 */
	int[] nextArgDelimiter(String text, int startPos){
		int tLength = text.length();
		int delimIndex=0;
		int delimPos=tLength;
		int[] query=new int[2];
		
		for(int i=0; i<argDelimiters.length; i++) {
			int p1 = text.indexOf(argDelimiters[i], startPos);
			if(p1>=0 && p1<delimPos) { delimPos=p1; delimIndex=i; }
		}

		query[0] = delimIndex;
		query[1] = delimPos;
		return query;
	}
	
	
	
	/**
	 * Skips ';' tokens preceded only by whitespace. Example: "  ; ;x" returns the index of 'x'.
	 */
	int skipEmptyStatements(String text, int position){
		int[] token = nextToken(text, position);
		while(token[0] == 9 && (text.substring(position, token[1]+1).replaceAll("\\s","")).length()==1) {  // Remove white space
			position = token[1]+1;
			token = nextToken(text, position);
		}
		return position;
	}
	
	
	
	/**
	 * Positional mode: an argument without '=' keeps its text as the value.
	 */
	List parseArgs(String args){
		return parseParams(args, false);
	}	

    boolean debug = false;
}
