/*
 * Turns a parsed CAD tree of CadTreeNode objects into a CadModel by walking it depth-first and
 * evaluating argument expressions against SymbolTable scopes. evaluate starts at the root with one
 * empty information node, which every evaluateNode call then shares; each node copies its
 * assignments, module definitions and function definitions into it and rebuilds its symbols from
 * the accumulated assignments. A node then either dispatches to a matching module, builds a
 * primitive, imports a file, or evaluates its children and folds each child model into a running
 * model through applyOperator. Every expression passes through evaluateExpression, which expands
 * user function calls as text before ExpressionEvaluator parses the rest, and buildScope binds
 * positional and named arguments to parameter names the same way for functions, primitives and
 * operators. Warnings and echo output pile up in the public log string.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ScadEvaluator {
    /**
     * Directory handed to FilePathResolver with each file name from import, surface and file-based
     * rotate_extrude nodes.
     */
    String basePath="";
    /**
     * One evaluator is reused for every expression, after evaluateExpression has already replaced
     * user function calls with their results.
     */
    ExpressionEvaluator expressionEvaluator;
    /**
     * Turns a quoted color literal given to color() into the array passed to setColor.
     */
    CssColorTable colorParser;
    /**
     * Only ever appended to in this class, so warnings and echo lines from several calls to
     * evaluate on the same instance stay together.
     */
    public String log="";
    boolean debug=false;

    /**
     * The path becomes the base for resolving every file name met while evaluating.
     */
    public ScadEvaluator(String path){
        basePath=path;
        expressionEvaluator=new ExpressionEvaluator();
        colorParser = new CssColorTable();
    }

    /**
     * Returns every combination that takes one element from each list, from index dim to the end.
     * Each combination is built from the deeper lists' elements first, with list dim's element
     * appended last, so combinations come out in reverse list order. Example: lists [[a,b],[1,2]]
     * at dim 0; dim 1 yields [[1],[2]], then appending a and b gives [[1,a],[2,a],[1,b],[2,b]].
     * When dim equals the size, one empty combination is returned, and any empty list yields no
     * combinations at all.
     */
    private List cartesianProduct(List lists,int dim){
        List<List<ScorchValue>> solutions=new ArrayList<>();
        if(dim==lists.size()){
            solutions.add(new ArrayList<ScorchValue>());
            return solutions;
        }
        for(int j=0; j<((List)lists.get(dim)).size(); j++){
            List<List<ScorchValue>> res=cartesianProduct(lists,dim+1);
            for(int k=0; k<res.size(); k++){
                List<ScorchValue> instance=new ArrayList<>();
                for(ScorchValue s:res.get(k)) instance.add(s);
                // The element of this level goes after the deeper ones; evaluateNode reverses its
                // lists before calling, so the final order matches the loop variable names.
                instance.add((ScorchValue)((List)lists.get(dim)).get(j));
                solutions.add(instance);
            }
        }
        return solutions;
    }

    /**
     * Binds the call arguments to the function's parameters and evaluates the body text in that
     * new scope. buildScope defines in the scope only the parameters and $fa, $fs and $fn, while
     * default and argument expressions are evaluated against the caller's symbols.
     */
    ScorchValue callFunction(FunctionDef function,List args, SymbolTable symbols, Map functions){
        String body=function.getBody();
        // A copy, since buildScope appends $fa, $fs and $fn to the list it is given.
        List<Argument> params=new ArrayList<>(function.getParameters());
        // Argument text that still holds calls to other functions is expanded inside buildScope,
        // since each argument goes back through evaluateExpression.
        SymbolTable internalScope=buildScope(symbols,args,params,functions);
        return evaluateExpression(body,internalScope,functions);
    }

    /**
     * When any functions are known, a top-level ternary is split first; otherwise each call of a
     * known function is replaced by the text of its result, and the remaining string goes to
     * ExpressionEvaluator, whose first returned value is the answer. Because results are spliced
     * back as text, a value's toString form must parse again as the same value.
     */
    ScorchValue evaluateExpression(String s,SymbolTable symMap, Map functions){
        s=s.replaceAll("\\s",""); //Strip whitespace from s
        ScadParser scadParser=new ScadParser();

        // With an empty function map, the string reaches ExpressionEvaluator unchanged apart from
        // the removed whitespace.
        if(functions.size()>0){
            // A top-level c ? a : b evaluates c first and then only the branch it picks, so a
            // call behind a condition, as in a recursive function, is expanded only when reached.
            String mask=scadParser.maskStrings(s);
            // depth counts open brackets so that '?' and ':' inside (), [] are ignored; ask holds
            // the first top-level '?', and nested counts later '?' still waiting for their ':'.
            // Example "a?b?1:2:3": ask=1, the '?' at 3 makes nested 1, the ':' at 5 only lowers
            // nested to 0, and the ':' at 7 matches, so condition "a" picks "b?1:2" or "3".
            int depth=0, ask=-1, nested=0;
            // Positions found in the masked copy are used directly on s, so maskStrings has to
            // keep the string length unchanged.
            for(int i=0; i<mask.length(); i++){
                char c=mask.charAt(i);
                if(c=='(' || c=='[') depth++;
                else if(c==')' || c==']') depth--;
                else if(depth==0 && c=='?'){ if(ask<0) ask=i; else nested++; }
                else if(depth==0 && c==':' && ask>=0 && nested--==0)
                    return evaluateExpression(evaluateExpression(s.substring(0,ask),symMap,functions).toBoolean() ? s.substring(ask+1,i) : s.substring(i+1),symMap,functions);
            }
            // Functions are expanded one name at a time in the map's iteration order, each over
            // the whole current string.
            Iterator modIterator=functions.entrySet().iterator();
            while(modIterator.hasNext()){
                Map.Entry modPair=(Map.Entry)modIterator.next();
                String name=(String)modPair.getKey();
                FunctionDef func=(FunctionDef)modPair.getValue();
                // Each call site is found by substring search: the name, not inside a longer
                // identifier, followed by '('. The call is replaced by the text of its result
                // before the rest of the expression is parsed.
                int start=s.indexOf(name);
                while(start>-1){
                    int openParen=start+name.length();
                    // Skips a match that is not followed by '(' or that ends a longer identifier.
                    // For function f in "ff(2)", the match at 0 is followed by 'f' and the match
                    // at 1 is preceded by 'f', so neither is expanded.
                    if(openParen>=s.length() || s.charAt(openParen)!='(' || (start>0 && Character.isJavaIdentifierPart(s.charAt(start-1)))){ start=s.indexOf(name,start+1); continue; }
                    // The text between the parentheses is split into Argument entries, positional
                    // ones with an empty name.
                    int closing=scadParser.findClosingBracket(s,"(",openParen);//Find the closing parenthesis
                    ScorchValue calculated=callFunction(func,scadParser.parseArgs(s.substring(openParen+1,closing)),symMap,functions);
                    // The call, from its name through its closing parenthesis, is replaced by the
                    // printed result.
                    s=s.substring(0,start)+calculated.toString()+s.substring(closing+1);//Could this result in infinite recursion?
                    // The search resumes after the inserted text. Example: "f(2)+1" with f
                    // returning 4 becomes "4+1", and the next search for f starts at index 1.
                    start=s.indexOf(name,start+calculated.toString().length());
                }

            }
        }

        List values=expressionEvaluator.evaluateExpression(s,symMap);
        // Only the first value is used when the evaluator returns more than one.
        return (ScorchValue)values.get(0);
    }

    /**
     * Records arguments on the node as unevaluated Argument entries rather than values. Parameters
     * that have both a name and a default go in first, then each call argument: an unnamed one
     * takes the name of the next positional parameter, and a named one keeps its name if it has a
     * value. Example: parameters (a, b=2) and call (5, b=3) give entries b=2, a=5, b=3, so the
     * call's b is defined after the default when evaluateNode walks the entries in order.
     */
    CadTreeNode bindArguments(CadTreeNode initCTN, List inputVals,List inputNames){
        CadTreeNode CTN=initCTN;
        int i=0;
        // Null lists count as empty, so a node with no arguments or parameters adds nothing here.
        int nVals=(inputVals!=null) ? inputVals.size(): 0;
        int nVars=(inputNames!=null) ? inputNames.size(): 0;
        for(int j=0; j<nVars; j++){//Default values must be defined before named arguments are assigned
            String defaultName=((Argument)inputNames.get(j)).getName();
            String defaultVal=((Argument)inputNames.get(j)).getValue();
            if(defaultName.length()>0 && defaultVal.length()>0)   CTN.addEntry((Argument) inputNames.get(j));
        }
        int count=0;
        for(i=0; i<nVals;i++){
            String variableName=((Argument)inputVals.get(i)).getName();
            String thisVal=((Argument)inputVals.get(i)).getValue();

            // count advances only on unnamed arguments, so in (x=1, 7) the 7 still takes the first
            // parameter's name; unnamed arguments beyond the parameter count are dropped.
            if(variableName.length()==0 && inputNames.size()>count){
                String defaultName=((Argument)inputNames.get(count)).getName();
                CTN.addEntry(new Argument(defaultName,thisVal));
                count++;
            }
            else if(variableName.length()>0 && thisVal.length()>0) CTN.addEntry(new Argument(variableName,thisVal));
        }
        return CTN;
    }

    /**
     * Evaluates defaults and call arguments into a new SymbolTable, binding positions exactly as
     * bindArguments does. Named arguments are defined even when the name is not in the parameter
     * list, which is how builders read undeclared names such as d for circle or twist for
     * linear_extrude. The parameter list is modified, so every caller passes a list it owns.
     */
    SymbolTable buildScope(SymbolTable symMap, List inputVals, List inputNames, Map functions){
        int i=0;
        int nVals;
        int nVars;
        SymbolTable builtScope=new SymbolTable();
        //Add builtins
        inputNames.add(new Argument("$fa","$fa"));
        inputNames.add(new Argument("$fs","$fs"));
        inputNames.add(new Argument("$fn","$fn"));
        // Counted after the built-ins are added, so they take part in both default and positional
        // binding.
        nVars=inputNames.size();
        nVals=(inputVals!=null) ? inputVals.size(): 0;
        for(int j=0; j<nVars; j++){//Default values must be defined before named arguments are assigned
            String defaultName=((Argument)inputNames.get(j)).getName();
            String defaultVal=((Argument)inputNames.get(j)).getValue();
            // A parameter with an empty default is defined only when a call argument supplies it.
            if(defaultName.length()>0 && defaultVal.length()>0)   builtScope.define(defaultName,evaluateExpression(defaultVal,symMap,functions));
        }
        int count=0;
        for(i=0; i<nVals;i++){
            String variableName=((Argument)inputVals.get(i)).getName();
            String thisVal=((Argument)inputVals.get(i)).getValue();

            if(variableName.length()==0 && inputNames.size()>count){
                // Defaults were defined first, so a positional argument for the same name is
                // defined after its default.
                builtScope.define(((Argument)inputNames.get(count)).getName(),evaluateExpression(thisVal,symMap,functions));
                count++;
            }
            else if(variableName.length()>0 && thisVal.length()>0) builtScope.define(variableName,evaluateExpression(thisVal,symMap,functions));
        }
        return builtScope;
    }

    /**
     * Evaluates one node with the shared information node, which is passed unchanged to every
     * child and module call, so assignments, module definitions and functions added here stay
     * visible to everything evaluated later with it. Symbols are rebuilt from scratch on each call
     * from all entries gathered so far. The result is a module's model when the name matches a
     * defined module, a primitive or imported model, an empty model for "*" and echo, or the
     * children folded by this node's operator.
     */
    public CadModel evaluateNode(CadTreeNode CTN, CadTreeNode information){
        //Copy arguments to local node
        if(CTN.name.equals("module") || CTN.name.equals("assign")) {
            information.arguments=CTN.arguments;
            information.extraArguments=CTN.extraArguments;
        }
        else {
            information.arguments=null;
            information.extraArguments=null;
        }
        // Call arguments are bound against extraArguments as the parameter list and appended to
        // the shared entries.
        information=bindArguments(information, information.arguments,information.extraArguments);

        SymbolTable symbols=new SymbolTable();
        CadModel result=new CadModel();
        // The node's own assignments go after the bound arguments, so they are evaluated later and
        // can use them.
        if(CTN.entries.size()>0){
            //Get variable values for this node
            for(int i=0; i<CTN.entries.size(); i++)  information.addEntry(CTN.entries.get(i));
        }
        // Module definitions of this node are registered in the shared node, so this node and
        // anything evaluated afterwards can call them.
        if(CTN.namedChildren.size()>0){
            Iterator modIterator=CTN.namedChildren.entrySet().iterator();
            while(modIterator.hasNext()){
                Map.Entry modPair=(Map.Entry)modIterator.next();
                String name=(String)modPair.getKey();
                CadTreeNode child=(CadTreeNode)modPair.getValue();
                information.addNamedChild(name,child);
            }
        }
        // The function definitions gathered here form the map passed as functions to every
        // expression evaluation below.
        if(CTN.values.size()>0){
            Iterator modIterator=CTN.values.entrySet().iterator();
            while(modIterator.hasNext()){
                Map.Entry modPair=(Map.Entry)modIterator.next();
                String name=(String)modPair.getKey();
                FunctionDef val=(FunctionDef)modPair.getValue();
                information.addValue(name,val);
            }
        }

        // Entries are evaluated in order into the fresh table, each seeing those before it:
        // entries x=2 then y=x*3 define x as 2 and y as 6.
        if(information.entries.size()>0){
            //Evaluate symbols for this context
            for(int i=0; i<information.entries.size(); i++){
                Argument thisArg=information.entries.get(i);
                ScorchValue value= evaluateExpression(thisArg.getValue(),symbols,information.values);
                symbols.define(thisArg.getName(),value);
            }
        }
        //Populate relevant primitive module arguments
        if(information.namedChildren.size()>0){
            // A node whose name matches a defined module is evaluated as that module's body. The
            // stored module node's arguments are overwritten with this call's arguments before
            // recursing.
            Iterator modIterator=information.namedChildren.entrySet().iterator();
            while(modIterator.hasNext()){
                Map.Entry modPair=(Map.Entry)modIterator.next();
                String name=(String)modPair.getKey();
                if(CTN.name.equals(name)){
                    CadTreeNode module=(CadTreeNode) modPair.getValue();
                    module.arguments=CTN.arguments;//Add relevant arguments to call
                    return evaluateNode(module,information);
                }
            }
        }


        // A node named "*" contributes an empty model in place of its subtree.
        if(CTN.name.equals("*")){
            return new CadModel();//Disabled
        }else if(CTN.name.equals("cube")) {
            // Primitives get the raw argument list and evaluate it themselves against the current
            // symbols and functions.
            return buildCube(CTN.arguments,symbols,information.values);
        }else if(CTN.name.equals("square")) {
            return buildSquare(CTN.arguments,symbols,information.values);
        }else if(CTN.name.equals("circle")) {
            return buildCircle(CTN.arguments,symbols,information.values);
        }else if(CTN.name.equals("cylinder")) {
            return buildCylinder(CTN.arguments,symbols,information.values);
        }else if(CTN.name.equals("sphere")) {
            return buildSphere(CTN.arguments,symbols,information.values);
        }else if(CTN.name.equals("polygon")) {
            return buildPolygon(CTN.arguments,symbols,information.values);
        }else if(CTN.name.equals("polyhedron")) {
            return buildPolyhedron(CTN.arguments,symbols,information.values);
        }else if(CTN.name.equals("rotate_extrude")) {
            List<Argument> args= new ArrayList<>();
            // An empty parameter list is used only to obtain $fa, $fs and $fn from the scope.
            SymbolTable localScope=buildScope(symbols,CTN.arguments,args,information.values);
            double fa=localScope.lookup("$fa").getNumber();
            double fs=localScope.lookup("$fs").getNumber();
            double fn=localScope.lookup("$fn").getNumber();
            String file="";
            String layer="";
            //Populate arguments
            for(int i=0; i<CTN.arguments.size(); i++){
                String argName=CTN.arguments.get(i).getName();
                if(argName.equals("file") || (argName.equals("") && i==0)) file=CTN.arguments.get(i).getValue();
                else if(argName.equals("layer") || (argName.equals("") && i==1)) layer=CTN.arguments.get(i).getValue();
                else if(argName.equals("convexity"))  { }
                else log += "ROTATE WARNING: Unknown Input Found " + CTN.arguments.get(i).getName() + "\n";
            }
            // These models are used only when a file is given; without one the node falls through
            // and its children are evaluated below.
            CadModel output=new CadModel();
            CadModel model=new CadModel();

            if(!file.equals("")){
                //Import 2D DXF
                if(file.charAt(0)!='"' || file.charAt(file.length()-1)!='"')  throw new Error("Import Failed: " + file);
                String filename=file.substring(1, file.length()-1);
                if(!layer.equals("")){
                    if(layer.charAt(0)=='"' && layer.charAt(layer.length()-1)=='"')   layer=layer.substring(1,layer.length()-1);
                    else log += "WARNING: Import option should be in quotes.\n";
                }
                FilePathResolver fp=new FilePathResolver(filename,basePath);
                if(fp.path==null) throw new Error("DXF File Not Found: " + filename);
                model=new CadModel();
                CadModel inputModel=model.importFile(fp.path,layer);
                // The imported 2D sketch is revolved through a full 360 degrees; a null sketch
                // surfaces as a NullPointerException and is rethrown as an Error.
                try {  output = inputModel.sketch.rotateExtrude(360,fa,fs,(int) fn); }
                catch (NullPointerException ex){ throw new Error("No 2D sketch available to extrude"); }
                return output;
            }
        }else if(CTN.name.equals("import")){
            //Import stl or file
            String file="";
            String layer="";
            // A uniform factor of 1 unless a scale argument is given.
            ScorchValue scale=new ScorchValue(1D);
            //Populate arguments
            for(int i=0; i<CTN.arguments.size(); i++){
                // The layer test comes before the scale and convexity tests, so an unnamed second
                // argument is always taken as layer; scale and convexity apply only when named.
                String argName=CTN.arguments.get(i).getName();
                if(argName.equals("file") || (argName.equals("") && i==0)) file=CTN.arguments.get(i).getValue();
                else if(argName.equals("layer") || (argName.equals("") && i==1)) layer=CTN.arguments.get(i).getValue();
                else if(argName.equals("scale") || (argName.equals("") && i==1))  scale= evaluateExpression(CTN.arguments.get(i).getValue(),symbols,information.values);
                else if(argName.equals("convexity") || (argName.equals("") && i==1))  { }
                else log += "IMPORT WARNING: Unknown Input Found " + CTN.arguments.get(i).getName() + "\n";
            }
            // The file argument must be a quoted literal, otherwise the import fails with an
            // Error.
            if(file.charAt(0)=='"' && file.charAt(file.length()-1)=='"'){
                String filename=file.substring(1, file.length()-1);
                // Any name containing ".stl" goes to the STL reader and is returned without
                // scaling; every other name is imported as DXF.
                if(filename.indexOf(".stl")!=-1){
                    FilePathResolver fp=new FilePathResolver(filename,basePath);
                    if(fp.path==null)   throw new Error("Could not find input STL file: " + filename);
                    StlImporter si=new StlImporter(Objects.requireNonNull(new CadModel()),fp.path);
                    return si.solid;
                }
                else{
                    //Import DXF
                    if(!layer.equals("")){
                        if(layer.charAt(0)=='"' && layer.charAt(layer.length()-1)=='"')  layer=layer.substring(1, layer.length()-1);
                        else throw new Error("ERROR: Import layer name option should be in quotes: " + layer);
                    }
                    CadModel model=new CadModel();
                    FilePathResolver fp=new FilePathResolver(filename,basePath);
                    if(fp.path==null)   throw new Error("Could not find input file: " + filename+"\n");
                    model=model.importFile(fp.path,layer);
                    // A numeric scale is applied equally on all three axes.
                    if(scale.getNumber()!=null) model=model.scale(new double[]{scale.getNumber().doubleValue(),scale.getNumber().doubleValue(),scale.getNumber().doubleValue()});
                    return model;
                }
            }
            else throw new Error("File Import Failed: " + file);
        }//Import
        else if(CTN.name.equals("surface")){
            //Import surface
            List<Argument> fileArgs= new ArrayList<>();
            // Declared order makes the positional parameters file, center and invert; invert
            // defaults to false.
            fileArgs.add(new Argument("file",""));
            fileArgs.add(new Argument("center",""));
            fileArgs.add(new Argument("invert","false"));
            SymbolTable localScope=buildScope(symbols,CTN.arguments,fileArgs,information.values);
            // Only a value of type "string" counts as a file name, so any other value leads to the
            // Error below.
            String file=(localScope.lookup("file").getType().equals("string")) ? localScope.lookup("file").quoted() : "" ;
            boolean center=localScope.lookup("center").toBoolean();
            boolean invert=localScope.lookup("invert").toBoolean();
            CadModel model;
            if(file.equals(""))   throw new Error("Surface from File Import Failed: " + file);
            else if(file.indexOf(".png")!=-1){
                FilePathResolver fp=new FilePathResolver(file,basePath);
                if(fp.path==null)   throw new Error("Could not find input PNG file: " + file);
                ImageHeightMap img=new ImageHeightMap();
                img.loadHeightMap(fp.path,invert);
                Double[][] hm=img.getHeights();
                int nx=hm.length;
                int ny=hm[0].length;
                SurfaceBuilder SB=new SurfaceBuilder(Objects.requireNonNull(new CadModel()),hm,0.0);
                model=SB.solid;
                return model;
            }
            else {
                // Non-PNG names are handed to SurfaceBuilder as a data file, and center shifts the
                // result in x and y only.
                FilePathResolver fp=new FilePathResolver(file,basePath);
                if(fp.path==null)   throw new Error("Could not find input DAT file: " + file);
                SurfaceBuilder SB=new SurfaceBuilder(Objects.requireNonNull(new CadModel()),fp.path);
                model=SB.solid;
                if(center) model=model.center(new boolean[]{true,true,false});
            }
            return model;
        }//Import surface
        else if(CTN.name.equals("echo")) {
            //Append variable/string data to the log
            if(CTN.arguments!=null){
                // Output looks like "ECHO: v1, v2": each value evaluated and prefixed by a space,
                // names of named arguments not shown.
                log+="ECHO:";
                for(int i=0; i<CTN.arguments.size(); i++){
                    ScorchValue value= evaluateExpression(CTN.arguments.get(i).getValue(),symbols,information.values);
                    log+=" " + value.toString();
                    if(i< CTN.arguments.size()-1)  log+=",";
                }
                log+="\n";
            }
            return new CadModel();
        }

        // Number of passes over the children; one unless this is a for loop.
        int counter=1;
        List<List<ScorchValue>> levelsList=null;
        List<String> levelNames=null;
        //rotate_extrude without a file extrudes its children below
        if(CTN.name.equals("render") || CTN.name.equals("rotate_extrude")) {
        }
        else if(CTN.name.equals("for") || CTN.name.equals("intersection_for")){
            // Each loop variable contributes its name and the list its expression evaluates to.
            levelNames=new ArrayList<>();
            levelsList=new ArrayList<>();
            for(int i=0; i<CTN.arguments.size(); i++){
                levelNames.add(CTN.arguments.get(i).getName());//Grab the variable name
                //Add the list of values to levels for this variable
                ScorchValue out= evaluateExpression(CTN.arguments.get(i).getValue(),symbols,information.values);
                // Lists are inserted at the front, so after cartesianProduct appends in reverse
                // each combination lines up with levelNames.
                levelsList.add(0,out.getList());//Needs to be reversed for correct order
            }
            // Example for(i=[0,1], j=[5,6]): levelsList is [[5,6],[0,1]], and the product yields
            // [0,5], [1,5], [0,6], [1,6], so i varies fastest and the loop runs four passes.
            levelsList=cartesianProduct(levelsList,0);
            counter=levelsList.size();
        }
        else if(CTN.children.size()<1 && !CTN.name.equals("module") ){
            // Only a warning; the node still yields the empty result model.
            log+="WARNING - Empty Operator: " + CTN.name + "(" + CTN.arguments +")" + "\n";
        }

        //Evaulate for all children
        if(CTN.children.size()>0){
            // One running model collects every executed child across all passes.
            CadModel finalModel = new CadModel();
            for (int pass = 0; pass < counter; pass++) {
                if(levelNames!=null){
                    for (int i = 0; i < levelNames.size(); i++) {
                        // The value is both defined for this node and recorded as an entry,
                        // because children rebuild their symbols from the shared entries.
                        information.addStringEntry(levelNames.get(i), levelsList.get(pass).get(i).toString());
                        symbols.define(levelNames.get(i), levelsList.get(pass).get(i));
                    }
                }
                // Conditional state restarts with each loop pass.
                boolean execute=true;
                boolean if_yes=false;
                boolean elseif_yes=false;
                // if_yes and elseif_yes carry over between siblings, so an elseif or else is
                // judged against the if and elseif children before it. A plain child sets execute
                // but leaves both flags alone, so it does not end the chain; an if starts a new one.
                for(int i=0; i<CTN.children.size(); i++){

                    //Mask for if, elseif, else
                    if(CTN.children.get(i).name.equals("if")) {
                        execute = evaluateCondition(CTN.children.get(i).arguments, symbols, information.values);
                        if_yes=execute;
                        elseif_yes=false;
                    } //Check for match on if block
                    else if(CTN.children.get(i).name.equals("elseif") ) {
                        // Example if(false), elseif(true), elseif(true), else: the first elseif
                        // runs and sets elseif_yes; the second copies it into if_yes and is
                        // skipped; the else then sees if_yes and is skipped too.
                        if(elseif_yes) if_yes=true;
                        execute= ((if_yes)) ? false : evaluateCondition(CTN.children.get(i).arguments,symbols,information.values);
                        elseif_yes=execute; //A true elseif blocks any additional elseifs
                    }//Check for match if block and if elseif block
                    else if(CTN.children.get(i).name.equals("else") ) {
                        // An else runs only when neither the preceding if nor any elseif matched.
                        execute= ((if_yes)) ? false : ( (elseif_yes) ? false : true );
                    }//Apply else if neither if/elseif match
                    else    execute=true; //All non-conditionals execute

                    if(execute){
                        CadTreeNode nextNode=CTN.children.get(i);
                        // Every executed child, if and else nodes included, is evaluated with the
                        // same shared information.
                        CadModel nextModel=evaluateNode(nextNode,information);
                        // The child's model is combined using this node's name and arguments, and
                        // finalModel is updated in place.
                        applyOperator(finalModel,nextModel,CTN.name,CTN.arguments, symbols,information.values);
                    }
                }
            }//</List loop>
            return finalModel;
        }
        // Reached only when the node has no children; result is still the empty model created
        // above.
        return result;
    }

    /**
     * Returns a readable outline of the tree under a "CAD TREE:" heading.
     */
    public String dump(CadTreeNode CTN){
        String str="CAD TREE:\n";
        str+=dump(CTN,0);
        return str;
    }

    public String dump(CadTreeNode CTN, int indent){
        String str="";
        str=dumpNode(CTN,"",indent);
        return str;
    }

    /**
     * Writes one line "name(args <extraArguments> )" for the node, then its function definitions,
     * its assignments, its module definitions tagged with their names, and finally its children.
     * indent is raised before use, so a node at indent 0 gets no prefix and one at indent 1 gets
     * one "|   ".
     */
    public String dumpNode(CadTreeNode CTN, String tag, int indent){
        String str="";
        String indentStr="";
        indent++;
        for(int i=1; i<indent; i++){
            indentStr+="|   ";
        }

        if(!tag.equals("")) str+=indentStr + "'"+tag+"' " + CTN.name + "(";
        else str+=indentStr + CTN.name + "(";
        if(CTN.arguments!=null){
            for(int l=0; l<CTN.arguments.size(); l++){
                str+=CTN.arguments.get(l);
            }
        }
        if(CTN.extraArguments!=null && CTN.extraArguments.size()>0){
            str+=" <";
            for(int l=0; l<CTN.extraArguments.size(); l++){
                str+=CTN.extraArguments.get(l);
            }
            str +="> ";
        }
        str +=")\n";
        if(CTN.values.size()>0){
            str+=indentStr+"|   "+"\n";
            Iterator modIterator=CTN.values.entrySet().iterator();
            while(modIterator.hasNext()){
                Map.Entry modPair=(Map.Entry)modIterator.next();
                String name=(String)modPair.getKey();
                FunctionDef val=(FunctionDef)modPair.getValue();
                str+=indentStr + "|   " + "'"+name+"' " + val.toString();
            }

        }
        if(CTN.entries.size()>0){
            str+=indentStr+"|   "+"\n";
            for(int i=0; i<CTN.entries.size(); i++) str+=indentStr + "|   " + CTN.entries.get(i)+"\n";
        }
        if(CTN.namedChildren.size()>0){
            Iterator modIterator=CTN.namedChildren.entrySet().iterator();
            while(modIterator.hasNext()){
                Map.Entry modPair=(Map.Entry)modIterator.next();
                String name=(String)modPair.getKey();
                CadTreeNode child=(CadTreeNode)modPair.getValue();
                str+=indentStr+"|   "+"\n";
                // Module definitions are printed at the same indent as the node's children,
                // labeled with their names.
                str+=dumpNode(child,name,indent);
            }

        }
        if(CTN.children.size()>0)
            for(int i=0; i<CTN.children.size(); i++){
                str+=dump(CTN.children.get(i),indent);
            }
        return str;
    }

    /**
     * Builds a new model from finalModel and nextModel and copies its polygons and sketch back
     * into finalModel. Boolean operators combine the two directly; transforms evaluate this
     * operator's arguments again for each child, apply them to nextModel only and union the
     * result.
     */
    public void applyOperator(CadModel finalModel, CadModel nextModel, String name, List inputArgs, SymbolTable symbols, Map functions){ //Combines a child model into the running model according to the operator
        CadModel tempModel= new CadModel();
        // Grouping nodes and conditionals simply union each child into the running model.
        if(name.equals("union") || name.equals("module") || name.equals("for") || name.equals("if") || name.equals("else") || name.equals("elseif") || name.equals("assign") || name.equals("render")) {
            tempModel=finalModel.union(nextModel);
        }else if(name.equals("assy")) {
            tempModel=finalModel.merge(nextModel);
        }else if(name.equals("difference")) {
            tempModel=finalModel.difference(nextModel);
        }else if(name.equals("intersection") || name.equals("intersection_for")) {
            tempModel=finalModel.intersection(nextModel);
        }
        else if(name.equals("hull")) {
            // The child is merged in and the hull is taken of the whole running model.
            tempModel=finalModel.merge(nextModel).hull();
        }
        else if(name.equals("projection")) {
            List<Argument> projArgs=new ArrayList<>();
            projArgs.add(new Argument("cut",""));
            // cut is the only declared parameter, so a positional first argument sets it.
            SymbolTable localScope=buildScope(symbols,inputArgs,projArgs,functions);
            boolean cut=localScope.lookup("cut").toBoolean();
            tempModel=finalModel.merge(nextModel).project(cut);
        }

        //TRANSFORMATIONS APPLIED TO SELF
        else if(name.equals("translate")) {
            // Only the first three numbers are used; translate([5,7]) becomes [5,7,0].
            ScorchValue offset= new ScorchValue(new double[]{0,0,0});
            for(int i=0; i< inputArgs.size(); i++){
                String argName=((Argument) inputArgs.get(i)).getName();
                if(argName.equals("v") || (argName.equals("") && i==0)) offset= evaluateExpression(((Argument)inputArgs.get(i)).getValue(),symbols,functions);
                else  log += "TRANSLATE WARNING: Unknown Input Found " + ((Argument)inputArgs.get(i)).getName() + "\n";
            }
            double[] array=toDoubleArray(offset,new double[]{0,0,0});
            // A value that is not a list, or a list holding a non-number, stops evaluation with an
            // Error.
            if(array==null) throw  new Error("Array input Error in 'translate': "+offset );
            tempModel=finalModel.union(nextModel.translate(array));
        }
        else if(name.equals("mirror")) {
            ScorchValue vec=new ScorchValue(new double[]{0,0,0});
            for(int i=0; i< inputArgs.size(); i++){
                String argName=((Argument) inputArgs.get(i)).getName();
                if(argName.equals("v") || (argName.equals("") && i==0)) vec= evaluateExpression(((Argument)inputArgs.get(i)).getValue(),symbols,functions);
                else  log += "MIRROR WARNING: Unknown Input Found " + ((Argument)inputArgs.get(i)).getName() + "\n";
            }
            double[] array=toDoubleArray(vec,new double[]{0,0,0});
            if(array==null) throw  new Error("Array input Error in 'mirror': "+vec );
            tempModel=finalModel.union(nextModel.mirror(array));
        }
        else if(name.equals("rotate")) {
            // With v, a must be a single angle about that axis; without v, a list gives per-axis
            // angles and a number rotates about z, so rotate(30) becomes [0,0,30] and rotate([10])
            // becomes [10,0,0].
            ScorchValue val= new ScorchValue(new double[]{0,0,0});
            ScorchValue vec=null;
            for(int i=0; i< inputArgs.size(); i++){
                String argName=((Argument) inputArgs.get(i)).getName();
                if(argName.equals("a") || (argName.equals("") && i==0)) val= evaluateExpression(((Argument)inputArgs.get(i)).getValue(),symbols,functions);
                else  if(argName.equals("v") || (argName.equals("") && i==1)) vec= evaluateExpression(((Argument)inputArgs.get(i)).getValue(),symbols,functions);
                else  log += "ROTATE WARNING: Unknown Input Found " + ((Argument)inputArgs.get(i)).getName() + "\n";
            }
            CadModel model;
            if(vec!=null){
                Double angle=val.getNumber();
                if(angle==null) throw  new Error("Unsupported input to rotate(a=" + val +")");
                double[] axis=toDoubleArray(vec,new double[]{0,0,0});
                if(axis==null) throw  new Error("Unsupported input to rotate(v=" + vec +")");
                model=nextModel.rotateAboutAxis(angle,axis);
            }
            else{
                double[] array=toDoubleArray(val,new double[]{0,0,0});
                if(array==null) {
                    Double angle=val.getNumber();
                    if(angle==null) throw  new Error("Rotate Error: a = "+val );
                    array=new double[]{0,0,angle};
                }
                model=nextModel.rotate(array);
            }
            tempModel=finalModel.union(model);
        }
        else if(name.equals("multmatrix")) {
            // Starts as the 4x4 identity in column-major order; element at row j, column i goes to
            // index i*4+j, so m[0][3], the x translation, lands at index 12. Rows or columns not
            // given keep their identity values.
            double[] matrix= new double[]{1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1};
            ScorchValue mat=null;
            for(int i=0; i< inputArgs.size(); i++){
                String argName=((Argument) inputArgs.get(i)).getName();
                if(argName.equals("m") || (argName.equals("") && i==0)) mat= evaluateExpression(((Argument)inputArgs.get(i)).getValue(),symbols,functions);
                else  log += "MULTMATRIX WARNING: Unknown Input Found " + ((Argument)inputArgs.get(i)).getName() + "\n";
            }
            if(mat==null || mat.getList()==null) throw  new Error("Multmatrix input Error: m = "+mat );
            else{
                for(int j=0; j<mat.getList().size(); j++){
                    ScorchValue row=mat.elementAt(j);
                    for(int i=0; i<row.getList().size(); i++){
                        matrix[i*4+j]=row.elementAt(i).getNumber().doubleValue();
                    }
                }
            }
            tempModel=finalModel.union(nextModel.multMatrix(matrix));
        }
        else if(name.equals("linear_extrude")) {
            // Only height is declared, so center, twist, slices and scale are read only when
            // passed by name. A missing or non-numeric height becomes 1.
            List<Argument> funcList=new ArrayList<>();
            funcList.add(new Argument("height",""));
            SymbolTable localScope=buildScope(symbols,inputArgs,funcList,functions);
            double height=(localScope.lookup("height").getNumber()==null) ? 1 : localScope.lookup("height").getNumber().doubleValue();
            boolean center=localScope.lookup("center").toBoolean();
            double twist=(localScope.lookup("twist").getNumber()==null) ? 0 : localScope.lookup("twist").getNumber();
            // The cast applies to twist before dividing: twist 90 gives 90/12.0 = 7.5, then 7
            // slices after the int cast below; twist 10 gives 0.83, raised to 2.
            double slices=(localScope.lookup("slices").getNumber()==null) ?  Math.max(2,(int) twist/12.0) : localScope.lookup("slices").getNumber().doubleValue();
            // A zero twist always passes zero slices, even if slices was given.
            slices=(twist==0) ? 0 : slices;
            double[] scale=toDoubleArray(localScope.lookup("scale"));
            double[] array = new double[2];
            if(scale==null){
                Double val=localScope.lookup("scale").getNumber();
                val=(val==null) ? 1 : val;
                array=new double[]{val,val};
            }
            else array =(scale.length<2) ? new double[]{scale[0],scale[0]} : scale;
            CadModel model;
            try {
                // A child without a 2D sketch raises a NullPointerException, turned into an Error.
                model = nextModel.sketch.linearExtrude(height,twist,(int) slices,array);
            }
            catch (NullPointerException ex) {
                throw new Error("No 2D sketch available to extrude");
            }
            // Centering shifts along z only.
            model = (center) ? model.center(new boolean[]{false, false, true}) : model;
            tempModel = finalModel.union(model);
        }
        else if(name.equals("rotate_extrude")) {
            List<Argument> funcList=new ArrayList<>();
            // An empty parameter list is built just to read $fa, $fs and $fn for the full 360
            // degree revolution of the child's sketch.
            SymbolTable localScope=buildScope(symbols,inputArgs,funcList,functions);
            double fa=localScope.lookup("$fa").getNumber();
            double fs=localScope.lookup("$fs").getNumber();
            double fn=localScope.lookup("$fn").getNumber();
            try {
                CadModel model = nextModel.sketch.rotateExtrude(360, fa, fs, (int) fn);
                tempModel = finalModel.union(model);
            }
            catch (NullPointerException ex) {
                throw new Error("No 2D geometry available to extrude");
            }
        }
        else if(name.equals("scale")) {
            ScorchValue val= new ScorchValue(new double[]{1,1,1});
            for(int i=0; i< inputArgs.size(); i++){
                String argName=((Argument) inputArgs.get(i)).getName();
                if(argName.equals("v") || (argName.equals("") && i==0)) val= evaluateExpression(((Argument)inputArgs.get(i)).getValue(),symbols,functions);
                else  log += "SCALE WARNING: Unknown Input Found " + ((Argument)inputArgs.get(i)).getName() + "\n";
            }
            // Missing entries stay 1, so scale([2]) becomes [2,1,1]; a plain number n gives
            // [n,n,n].
            double[] array=toDoubleArray(val,new double[]{1,1,1});
            if(array==null){
                Double scale=val.getNumber();
                if(scale==null) throw  new Error("Scale Error: v = "+val );
                array=new double[]{scale,scale,scale};
            }
            CadModel model=nextModel.scale(array);
            tempModel=finalModel.union(model);
        }
        else if(name.equals("resize")) {
            ScorchValue val= new ScorchValue(new double[]{1,1,1});
            ScorchValue autoVal=new ScorchValue(new String[]{"false","false","false"});
            for(int i=0; i< inputArgs.size(); i++){
                String argName=((Argument) inputArgs.get(i)).getName();
                if(argName.equals("newsize") || (argName.equals("") && i==0)) val= evaluateExpression(((Argument)inputArgs.get(i)).getValue(),symbols,functions);
                else  if(argName.equals("auto") || (argName.equals("") && i==1)) autoVal= evaluateExpression(((Argument)inputArgs.get(i)).getValue(),symbols,functions);
                else  log += "RESIZE WARNING: Unknown Input Found " + ((Argument)inputArgs.get(i)).getName() + "\n";
            }
            // Missing sizes are padded with 1; a value that is not a numeric list logs a warning
            // and uses zeros.
            double[] array=toDoubleArray(val,new double[]{1,1,1});
            if(array==null){
                log += "RESIZE WARNING: No \"newsize\" array found \n";
                array=new double[]{0,0,0};
            }
            boolean[] flags={false,false,false};
            // Each element of an auto list sets the flag at its index; a single true value sets
            // all three.
            if(autoVal.getList()!=null){
                for(int i=0; i<autoVal.getList().size(); i++){
                    flags[i]=autoVal.elementAt(i).toBoolean();
                }
            }
            else if(autoVal.toBoolean()) flags=new boolean[]{true,true,true};
            CadModel model=nextModel.resize(array,flags);
            tempModel=finalModel.union(model);
        }
        else if(name.equals("color")) {
            ScorchValue val= new ScorchValue(new double[]{1,1,1,1});
            double[] array=new double[]{1,1,1,1};
            for(int i=0; i< inputArgs.size(); i++){
                String argName=((Argument) inputArgs.get(i)).getName();
                if(argName.equals("color") || (argName.equals("") && i==0)){
                    String argVal=((Argument)inputArgs.get(i)).getValue();
                    // A literal starting with a quote goes to the color table; anything else is
                    // evaluated and written over the defaults, so [1,0,0] keeps an alpha of 1.
                    if(argVal.charAt(0)=='"') array=colorParser.parseColor(argVal);
                    else{
                        val= evaluateExpression(argVal,symbols,functions);
                        array=toDoubleArray(val,array);
                        if(array==null) throw  new Error("Array input Error in 'color': "+val );
                    }
                }
                else  log += "COLOR WARNING: Unknown color '" + ((Argument)inputArgs.get(i)).getName() + "'\n";
            }
            CadModel model=nextModel.setColor(array);
            tempModel=finalModel.union(model);
        }
        else {
            // Unknown operators still union the child so its geometry is not lost.
            log += "WARNING - Unhandled command: " + name +"("+inputArgs+")"+"\n";
            tempModel=finalModel.union(nextModel);
        }



        // finalModel is the caller's object, so its fields are overwritten here; assigning the
        // parameter itself would not reach evaluateNode.
        finalModel.polygons = tempModel.polygons;
        finalModel.sketch = tempModel.sketch;
    }

    /**
     * The first positional argument, or one named logic, is evaluated and read as a boolean.
     */
    boolean evaluateCondition(List inputArgs, SymbolTable symbols, Map functions){
        List<Argument> condition=new ArrayList<>();
        condition.add(new Argument("logic",""));
        SymbolTable localScope=buildScope(symbols,inputArgs,condition,functions);
        return localScope.lookup("logic").toBoolean();
    }

    /**
     * Returns an array of exactly the list's length, or null when the value is not a list or any
     * element is not a number; cube and linear_extrude need this to see how many values were
     * given.
     */
    double[] toDoubleArray(ScorchValue input){
        List vals=input.getList();
        if(vals!=null){
            double[] array=new double[vals.size()];
            for(int i=0; i<vals.size();i++){
                if(((ScorchValue)vals.get(i)).getNumber()==null)   return null;
                array[i]=((ScorchValue)vals.get(i)).getNumber();
            }
            return array;
        }
        return null;
    }

    /**
     * Writes into initArray itself and returns it: extra list elements are ignored and positions
     * past the list keep their initial values. Returns null for a non-list or a non-numeric
     * element, possibly after earlier positions were already overwritten.
     */
    double[] toDoubleArray(ScorchValue input, double[] initArray){
        double[] array=initArray;
        int defaultSize=array.length;
        List vals=input.getList();
        if(vals!=null){
            int limit=Math.min(defaultSize,vals.size());
            for(int i=0; i<limit;i++){
                if(((ScorchValue)vals.get(i)).getNumber()==null)   {
                    array=null;
                    return array;
                }
                array[i]=((ScorchValue)vals.get(i)).getNumber();
            }
        }
        else{ array=null;}
        return array;
    }

    //--------------------PUBLIC---------------------------------------
    public CadModel evaluate(CadTreeNode CTN){
        // Each call gets a new shared information node, so definitions do not carry over between
        // calls, though log does.
        CadTreeNode information=new CadTreeNode();
        CadModel finalModel = evaluateNode(CTN,information);
        return finalModel;
    }


    /**
     * Example: square(3) gives [3,3] and square([4]) gives [4,1]; a missing or non-numeric size
     * stops evaluation with an Error.
     */
    CadModel buildSquare(List inputArgs,SymbolTable symbols,Map functions){
        List<Argument> funcList=new ArrayList<>();
        funcList.add(new Argument("size",""));
        funcList.add(new Argument("center",""));
        SymbolTable localScope=buildScope(symbols,inputArgs,funcList,functions);
        double[] size1={1,1};
        double[] array=toDoubleArray(localScope.lookup("size"),size1);
        if(array==null){
            Double val=localScope.lookup("size").getNumber();
            if(val==null) throw  new Error("Square Error: square size = "+val );
            array=new double[]{val,val};
        }
        boolean cent=localScope.lookup("center").toBoolean();
        return new CadModel().makeSquare(array,cent);
    }

    /**
     * A number or missing size gives a uniform cube, defaulting to 1; a one-element list gives
     * [1,1,1], a two-element list gives an empty model, and longer lists go to Box unchanged.
     */
    CadModel buildCube(List inputArgs,SymbolTable symbols,Map functions){
        List<Argument> funcList=new ArrayList<>();
        funcList.add(new Argument("size",""));
        funcList.add(new Argument("center",""));
        SymbolTable localScope=buildScope(symbols,inputArgs,funcList,functions);
        double[] array=toDoubleArray(localScope.lookup("size"));
        if(array==null){
            Double val=localScope.lookup("size").getNumber();
            val=(val==null) ? 1 : val;
            array=new double[]{val,val,val};
        }
        else{
            if(array.length==1)  array=new double[]{1,1,1};
            else if(array.length<3) return new CadModel();
        }
        boolean cent=localScope.lookup("center").toBoolean();
        return new Box(Objects.requireNonNull(new CadModel()),array, cent).solid;
    }

    /**
     * r defaults to 1 and a d argument, readable only by name, overrides it with half its value.
     */
    CadModel buildCircle(List inputArgs,SymbolTable symbols,Map functions){
        List<Argument> funcList=new ArrayList<>();
        funcList.add(new Argument("r",""));
        SymbolTable localScope=buildScope(symbols,inputArgs,funcList,functions);
        double rad=(localScope.lookup("r").getNumber()==null) ? 1 : localScope.lookup("r").getNumber().doubleValue();
        rad=(localScope.lookup("d").getNumber()==null) ? rad : localScope.lookup("d").getNumber().doubleValue()/2;
        double fa=localScope.lookup("$fa").getNumber();
        double fs=localScope.lookup("$fs").getNumber();
        double fn=localScope.lookup("$fn").getNumber();
        return new CadModel().makeCircle(rad,fa,fs, (int) fn);
    }

    /**
     * Radii are settled in order, each later rule overriding earlier ones: r1 and r2 default to 1,
     * then d1 and d2, then r for both, then d for both. Example cylinder(h=2, r=3, d=4) sets both
     * radii to 3 and then to 2. Positional arguments fill h, r1, r2, center.
     */
    CadModel buildCylinder(List inputArgs,SymbolTable symbols,Map functions){
        List<Argument> funcList=new ArrayList<>();
        funcList.add(new Argument("h",""));
        funcList.add(new Argument("r1",""));
        funcList.add(new Argument("r2",""));
        funcList.add(new Argument("center",""));
        SymbolTable localScope=buildScope(symbols,inputArgs,funcList,functions);
        double h=(localScope.lookup("h").getNumber()==null) ? 1 : localScope.lookup("h").getNumber().doubleValue();
        double r1=(localScope.lookup("r1").getNumber()==null) ? 1 : localScope.lookup("r1").getNumber().doubleValue();
        double r2=(localScope.lookup("r2").getNumber()==null) ? 1 : localScope.lookup("r2").getNumber();
        r1=(localScope.lookup("d1").getNumber()==null) ? r1 : localScope.lookup("d1").getNumber()/2;
        r2=(localScope.lookup("d2").getNumber()==null) ? r2 : localScope.lookup("d2").getNumber()/2;
        // The inner assignment sets r2 as a side effect and its value becomes r1.
        r1=(localScope.lookup("r").getNumber()==null) ? r1 : (r1=r2=localScope.lookup("r").getNumber());
        r1=(localScope.lookup("d").getNumber()==null) ? r1 : (r1=r2=localScope.lookup("d").getNumber()/2);
        boolean cent=localScope.lookup("center").toBoolean();
        double fa=localScope.lookup("$fa").getNumber();
        double fs=localScope.lookup("$fs").getNumber();
        double fn=localScope.lookup("$fn").getNumber();
        return new Cone(Objects.requireNonNull(new CadModel()),h,r1,r2,cent,fa,fs,(int) fn).solid;
    }

    CadModel buildSphere(List inputArgs,SymbolTable symbols,Map functions){
        List<Argument> funcList=new ArrayList<>();
        funcList.add(new Argument("r",""));
        SymbolTable localScope=buildScope(symbols,inputArgs,funcList,functions);
        // Same rule as circle: r defaults to 1 and a named d replaces it with d/2.
        double rad=(localScope.lookup("r").getNumber()==null) ? 1 : localScope.lookup("r").getNumber().doubleValue();
        rad=(localScope.lookup("d").getNumber()==null) ? rad : localScope.lookup("d").getNumber().doubleValue()/2;
        double fa=localScope.lookup("$fa").getNumber();
        double fs=localScope.lookup("$fs").getNumber();
        double fn=localScope.lookup("$fn").getNumber();
        return new Sphere(Objects.requireNonNull(new CadModel()),rad,fa, fs,fn).solid;
    }

    /**
     * Uses the first two coordinates of each point. Each path must be a list of point indices,
     * otherwise a warning is logged and an empty model returned; with no paths, one face visits
     * every point in order, so four points give [0,1,2,3].
     */
    CadModel buildPolygon(List inputArgs,SymbolTable symbols,Map functions){
        List<Argument> funcList=new ArrayList<>();
        funcList.add(new Argument("points",""));
        funcList.add(new Argument("paths",""));
        SymbolTable localScope=buildScope(symbols,inputArgs,funcList,functions);
        List<double[]> points= new ArrayList<>();
        List<Integer[]> faces= new ArrayList<>();
        List vals=localScope.lookup("points").getList();
        List pathVals=localScope.lookup("paths").getList();
        if(vals!=null){
            for(int i=0; i<vals.size(); i++){
                ScorchValue point=(ScorchValue)vals.get(i);
                points.add(new double[]{point.elementAt(0).getNumber(),point.elementAt(1).getNumber()});
            }
        }
        if(pathVals!=null){
            for(int i=0; i<pathVals.size(); i++){
                ScorchValue pathObj=(ScorchValue)pathVals.get(i);
                List pathList=pathObj.getList();
                List<Integer> pathArray=new ArrayList<>();
                if(pathList!=null){
                    for(int j=0; j<pathList.size(); j++){
                        pathArray.add(((ScorchValue)pathList.get(j)).toInt());
                    }
                    //Establish faces
                    Integer[] face=new Integer[0];
                    face=pathArray.toArray(face);
                    faces.add(face);
                }
                else{
                    log += "POLYGON WARNING: faces should be an array of arrays. \n";
                    return new CadModel();
                }
            }
        }
        else{
            Integer[] face=new Integer[vals.size()];
            for(int j=0; j<vals.size(); j++){
                face[j]=j;
            }
            faces.add(face);
        }
        return new CadModel().makePolygon(points, faces);
    }

    /**
     * Uses three coordinates per point and takes faces from triangles, or from faces when
     * triangles is not a list. A face that is not a list logs a warning and returns an empty
     * model.
     */
    CadModel buildPolyhedron(List inputArgs,SymbolTable symbols,Map functions){
        List<Argument> funcList=new ArrayList<>();
        funcList.add(new Argument("points",""));
        funcList.add(new Argument("faces",""));
        funcList.add(new Argument("triangles",""));
        SymbolTable localScope=buildScope(symbols,inputArgs,funcList,functions);
        List<Double[]> points= new ArrayList<>();
        List<Integer[]> faces= new ArrayList<>();
        List vals=localScope.lookup("points").getList();
        List triangles=localScope.lookup("triangles").getList();
        if(triangles==null)  triangles=localScope.lookup("faces").getList();//ALT
        if(vals!=null){
            for(int i=0; i<vals.size(); i++){
                ScorchValue point=(ScorchValue)vals.get(i);
                points.add(new Double[]{point.elementAt(0).getNumber(),point.elementAt(1).getNumber(),point.elementAt(2).getNumber()});
            }
        }
        if(triangles!=null){
            for(int i=0; i<triangles.size(); i++){
                List faceList=((ScorchValue)triangles.get(i)).getList();
                if(faceList!=null){
                    List<Integer> faceArray=new ArrayList<>();
                    for(int j=0; j<faceList.size(); j++){
                        faceArray.add(((ScorchValue)faceList.get(j)).toInt()); // Grab Integer index
                    }
                    //Establish faces
                    Integer[] face=new Integer[0];
                    face=faceArray.toArray(face);
                    faces.add(face);
                }
                else{
                    log += "POLYHEDRON WARNING: faces should be an array of arrays. \n";
                    return new CadModel();
                }
            }
        }
        else{
            // Without faces, the points are joined into a closed loop of two-index pairs: three
            // points give [0,1], [1,2], [2,0].
            System.out.println("ERROR NO TRIANGLES FOUND");
            for(int i=1; i<vals.size();i++){
                Integer[] face={i-1,i};
                faces.add(face);
            }
            Integer[] face={vals.size()-1,0};
            faces.add(face);
        }
        IndexedMeshLoader iml=new IndexedMeshLoader(Objects.requireNonNull(new CadModel()),points, faces);
        return iml.solid;
    }

}
