/*
 * Turns expression text into ScorchValue results. evaluateExpression moves bracketed lists and
 * string literals into queues and rewrites operators into separator-delimited tokens. It resolves
 * each token through the symbol table, then solves the innermost parenthesis pair again and again:
 * it splits the tokens on operators from loosest to tightest and folds the groups back together.
 * Each fold passes through evaluateBinaryOp to evaluateOperator, which sorts its inputs by type
 * and hands them to evaluateFunction, evaluateVectorOp, evaluateUndefinedOp, evaluateStringOp or
 * applyScalarOp. Function calls and indexing reach the same dispatcher through applyOperands,
 * while ranges and nested brackets recurse back into evaluateExpression.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

class ExpressionEvaluator {

    /**
     * Token text the solver compares against each resolved value's getText() to locate parenthesis
     * pairs; the tokenizer writes these same characters into the line.
     */
    String  openParen  = "(";
    String  closeParen = ")";
    /**
     * Every operator is wrapped in this character and the line is later split on it, so each
     * operator ends up as a token of its own.
     */
    char    separator  = '\u001e';    //ASCII 30, NON-PRINTABLE token separator
    /**
     * When true, each stage prints its tokens and fold results to standard output; the computed
     * values are the same either way.
     */
    boolean debug      = false;


    /**
     * evaluateFunction passes cos, sin and tan arguments through toRadians and converts inverse
     * trig results with toDegrees, so angles are in degrees at both ends: 180 maps to π and back.
     */
    double toRadians(double scalar) {  return scalar*Math.PI/180.0; }
    double toDegrees(double scalar) {  return scalar*180.0/Math.PI; }


    /**
     * Computes one value from an operator or function name and numeric arguments, and throws an
     * Error for an unknown name. Comparisons and logic give 1.0 or 0.0. OR and AND truncate each
     * argument to an int before testing it against zero, so 0.9 counts as false. EQ and NE compare
     * both numbers formatted to five decimals, so 0.1+0.2 equals 0.3 and 1.000004 equals 1, while
     * 1.000006 does not. len on numbers yields an undefined value.
     */
    ScorchValue evaluateFunction(String THE_FUNCTION, double[] fInputVals) {

        // Evaluates a function --- ex: cos(90), sqrt(4), rands(0,1,5), etc.
        // fInputVals must be based on evaluated values (numeric)

        double        multiplier = 1;
        ScorchValue   result     = null;

        // A leading minus, such as one the sign folding in evaluateExpression puts before a name,
        // is stripped and becomes a factor of -1. The arithmetic, math, min and max branches apply
        // it; the comparison, logic, chr, len and rands branches ignore it.
        if (THE_FUNCTION.charAt(0)=='-') {
            THE_FUNCTION = THE_FUNCTION.substring(1);
            multiplier   = -1;
        }

        // Uppercase names are the codes the solver's folds pass in, and lowercase names come from
        // a function token applied to its arguments in applyOperands. atan(1) gives 45 and cos(90)
        // gives a value very close to, but not exactly, 0. atan2 reads its arguments as y then x.
        // round uses Math.round, which rounds halves upward, so round(2.5) is 3 and round(-2.5) is
        // -2. ln is the natural log and log is base 10; POW and pow compute the same power.
        if      (THE_FUNCTION.equals("ADD" ) ) result = new ScorchValue(multiplier*(fInputVals[0] + fInputVals[1]));
        else if (THE_FUNCTION.equals("SUB" ) ) result = new ScorchValue(multiplier*(fInputVals[0] - fInputVals[1]));
        else if (THE_FUNCTION.equals("MULT") ) result = new ScorchValue(multiplier*(fInputVals[0] * fInputVals[1]));
        else if (THE_FUNCTION.equals("DIV" ) ) result = new ScorchValue(multiplier*(fInputVals[0] / fInputVals[1]));
        else if (THE_FUNCTION.equals("POW")  ) result = new ScorchValue(multiplier*Math.pow(fInputVals[0], fInputVals[1]));
        else if (THE_FUNCTION.equals("MOD")  ) result = new ScorchValue(multiplier*(fInputVals[0] % fInputVals[1]));
        else if (THE_FUNCTION.equals("atan") ) result = new ScorchValue(multiplier*toDegrees(Math.atan(fInputVals[0])));
        else if (THE_FUNCTION.equals("atan2")) result = new ScorchValue(multiplier*toDegrees(Math.atan2(fInputVals[0], fInputVals[1])));
        else if (THE_FUNCTION.equals("abs")  ) result = new ScorchValue(multiplier*Math.abs(fInputVals[0]));
        else if (THE_FUNCTION.equals("acos") ) result = new ScorchValue(multiplier*toDegrees(Math.acos(fInputVals[0])));
        else if (THE_FUNCTION.equals("asin") ) result = new ScorchValue(multiplier*toDegrees(Math.asin(fInputVals[0])));
        else if (THE_FUNCTION.equals("cos")  ) result = new ScorchValue(multiplier*Math.cos(toRadians(fInputVals[0])));
        else if (THE_FUNCTION.equals("exp")  ) result = new ScorchValue(multiplier*Math.exp(fInputVals[0]));
        else if (THE_FUNCTION.equals("floor")) result = new ScorchValue(multiplier*Math.floor(fInputVals[0]));
        else if (THE_FUNCTION.equals("ceil") ) result = new ScorchValue(multiplier*Math.ceil(fInputVals[0]));
        else if (THE_FUNCTION.equals("round")) result = new ScorchValue(multiplier*Math.round(fInputVals[0]));
        else if (THE_FUNCTION.equals("ln")   ) result = new ScorchValue(multiplier*Math.log(fInputVals[0]));
        else if (THE_FUNCTION.equals("log")  ) result = new ScorchValue(multiplier*Math.log10(fInputVals[0]));
        else if (THE_FUNCTION.equals("sin")  ) result = new ScorchValue(multiplier*Math.sin(toRadians(fInputVals[0])));
        else if (THE_FUNCTION.equals("sqrt") ) result = new ScorchValue(multiplier*Math.sqrt(fInputVals[0]));
        else if (THE_FUNCTION.equals("tan")  ) result = new ScorchValue(multiplier*Math.tan(toRadians(fInputVals[0])));
        else if (THE_FUNCTION.equals("sign") ) result = new ScorchValue(multiplier*Math.signum(fInputVals[0]));
        else if (THE_FUNCTION.equals("pow")  ) result = new ScorchValue(multiplier*(Math.pow(fInputVals[0],fInputVals[1])));

        else if (THE_FUNCTION.equals("min")) {
            // min and max take any number of arguments and fold from the first, so min(4,1,3)
            // keeps 4, then 1, then 1, giving 1.
            double min = fInputVals[0];
            for (int i=1; i<fInputVals.length; i++) {
                min = Math.min(min, fInputVals[i]);
            }
            result = new ScorchValue(multiplier*min);
        }

        else if (THE_FUNCTION.equals("max")) {
            double max = fInputVals[0];
            for (int i=1; i<fInputVals.length; i++) {
                max = Math.max(max, fInputVals[i]);
            }
            result = new ScorchValue(multiplier*max);
        }

        else if (THE_FUNCTION.equals("len")) result = new ScorchValue(); //Handled within the vector and string sections

        else if (THE_FUNCTION.equals("OR")  ) result = ((int)fInputVals[0]>0 || (int)fInputVals[1]>0)     ? new ScorchValue(1.0) : new ScorchValue(0.0);
        else if (THE_FUNCTION.equals("AND") ) result = ((int)fInputVals[0]>0 && (int)fInputVals[1]>0)     ? new ScorchValue(1.0) : new ScorchValue(0.0);
        else if (THE_FUNCTION.equals("LE")  ) result = (fInputVals[0] <= fInputVals[1])    ? new ScorchValue(1.0) : new ScorchValue(0.0);
        else if (THE_FUNCTION.equals("LT")  ) result = (fInputVals[0] <  fInputVals[1])    ? new ScorchValue(1.0) : new ScorchValue(0.0);
        else if (THE_FUNCTION.equals("GE")  ) result = (fInputVals[0] >= fInputVals[1])    ? new ScorchValue(1.0) : new ScorchValue(0.0);
        else if (THE_FUNCTION.equals("GT")  ) result = (fInputVals[0] >  fInputVals[1])    ? new ScorchValue(1.0) : new ScorchValue(0.0);
        else if (THE_FUNCTION.equals("EQ")  ) result = ((String.format(Locale.US,"%.5f",fInputVals[0])).equals(String.format(Locale.US,"%.5f",fInputVals[1]))) ? new ScorchValue(1.0) : new ScorchValue(0.0);
        else if (THE_FUNCTION.equals("NE")  ) result = ((String.format(Locale.US,"%.5f",fInputVals[0])).equals(String.format(Locale.US,"%.5f",fInputVals[1]))) ? new ScorchValue(0.0) : new ScorchValue(1.0);

        else if (THE_FUNCTION.equals("chr")) {
            // Each argument is truncated to a char code and appended, and the result is wrapped in
            // double quotes, the same form string literals keep in evaluateExpression; chr(72,105)
            // yields the quoted text Hi.
            String val = "";
            for (int i=0; i<fInputVals.length; i++) {
                val += String.valueOf((char) fInputVals[i]);
            }
            result = new ScorchValue('"'+val+'"');
        }

        else if (THE_FUNCTION.equals("rands")) {
            // rands(min, max, count[, seed]) returns a list of count values, each
            // min+(max-min)*nextDouble(), so every value falls in [min, max). A fourth argument is
            // truncated to a long seed, so the same seed repeats the same sequence; without one,
            // Random picks its own seed. Fewer than three arguments yields an undefined value.
            if (fInputVals.length >= 3) {
                Random r;
                double min = fInputVals[0];
                double max = fInputVals[1];
                int    count = (int) fInputVals[2];
                long   seed;
                if (fInputVals.length > 3) {
                    seed =  (long) fInputVals[3];
                    r = new Random(seed);
                } else {
                    r = new Random();
                }
                List<ScorchValue> randlist = new ArrayList<ScorchValue>();
                for (int i=0; i<count; i++) {
                    result = new ScorchValue(min + (max-min)*r.nextDouble());
                    randlist.add(result);
                }
                result = new ScorchValue(randlist);
            } else {
                result = new ScorchValue();
            }
        }

        else {
            // Any name not matched above stops evaluation with an Error instead of returning a
            // value.
            throw new Error("FUNCTION " + THE_FUNCTION + " is not defined");
        }

        return result;
    }



    /**
     * Returns the values left after solving fLine: one entry for a single expression, or one per
     * top-level comma-separated part, which is how list brackets get their elements. Bracket
     * contents and range parts are evaluated by calling back into this method.
     */
    List evaluateExpression(String fLine, SymbolTable symbols) {

        if (debug) {
            System.out.println("EVALUATING: " + fLine);
        }

        ScadParser        parser         = new ScadParser();
        List<ScorchValue> bracketValues  = new ArrayList<ScorchValue>();
        String newLine = fLine;


        //-------------------------------------------------------------------------
        // RETRIEVE [] ARGUMENTS
        //-------------------------------------------------------------------------

        // Brackets inside string literals are masked, so "a[1]" stays text.
        int bracketStart = parser.maskStrings(newLine).indexOf("[");
        int bracketEnd;
        while (bracketStart>-1) {
            // The returned index is treated as the matching ], so B_val is the text strictly
            // between the pair and the whole pair is cut out of the line.
            bracketEnd = parser.findClosingBracket(newLine, "[", bracketStart);
            String B_val = newLine.substring(bracketStart+1, bracketEnd);
            // The bracket is replaced by a placeholder, 999 after the control character ASCII 31 so
            // that no number the user writes matches it, and its value is queued. Extraction
            // always takes the leftmost "[", so the queue order matches the order in which
            // placeholders appear in the line. The resolver depends on this when it removes from
            // the front of the queue.
            newLine = newLine.substring(0, bracketStart) + String.format("%c\u001f999%c",separator,separator) + newLine.substring(bracketEnd+1);
            List B_val_evaluated;
            // A colon without "?" is a range such as [0:2:10]. With "?" present, the colon belongs
            // to a ternary and the contents are evaluated as an ordinary expression. Nested
            // brackets are handled by the recursive call, so they and string literals are left
            // out of this test: ["a:b"] and [[0:2],5] are lists.
            String B_top = parser.maskStrings(B_val);
            while (B_top.indexOf("[")>-1) {
                B_top = B_top.substring(0, B_top.indexOf("[")) + B_top.substring(parser.findClosingBracket(B_top, "[", B_top.indexOf("["))+1);
            }
            if (B_top.indexOf(":")!=-1 && B_top.indexOf("?")==-1) {
                B_val_evaluated = evaluateRange(B_val,symbols);
            } else {
                B_val_evaluated = evaluateExpression(B_val,symbols);
            }
            // The whole evaluated list becomes one array value, so [1,2+3] turns into a single
            // token holding 1 and 5.
            bracketValues.add(new ScorchValue(B_val_evaluated));

            if (debug) {
                System.out.println("BRACKET INPUT: " + B_val + "\t B_VAL = " + B_val_evaluated);
            }

            // The line is rescanned from the start because the replacement shifted later indices;
            // nested brackets went out with their outer pair, so each pass removes one top-level
            // bracket.
            bracketStart = parser.maskStrings(newLine).indexOf("[");
        }


        //-------------------------------------------------------------------------
        // RETRIEVE STRING LITERAL ARGUMENTS
        //-------------------------------------------------------------------------

        // String literals are removed before whitespace and sign pruning, so their contents stay untouched
        List<ScorchValue> stringValues = new ArrayList<ScorchValue>();
        // Uses the same scheme with an 888 placeholder, also after ASCII 31. The captured text
        // keeps its surrounding quotes.
        int quoteStart = newLine.indexOf('"');
        int quoteEnd;
        while (quoteStart>-1) {
            quoteEnd = newLine.indexOf('"',quoteStart+1);
            // A quote preceded by a backslash is escaped and does not end the literal, so the
            // search moves on to the next quote; in "a\"b" the literal ends at the quote after b.
            while (newLine.charAt(quoteEnd-1)=='\\') {
                quoteEnd = newLine.indexOf('"',quoteEnd+1);
            }
            // Because the literal leaves the line here, a +, comma or parenthesis inside quotes is
            // never tokenized as an operator.
            String S_val = newLine.substring(quoteStart,quoteEnd+1);
            newLine = newLine.substring(0, quoteStart) + String.format("%c\u001f888%c",separator,separator) + newLine.substring(quoteEnd+1);
            stringValues.add(new ScorchValue(S_val));

            if (debug) {
                System.out.println("TEXT INPUT: " + S_val);
            }

            quoteStart = newLine.indexOf('"');
        }

        if (debug) {
            System.out.println("\n\nTEXT_SCVALS: " + stringValues);
        }


        //-------------------------------------------------------------------------
        // EVALUATE TEXT
        //-------------------------------------------------------------------------

        //Remove all whitespace and prune +- groupings
        newLine = newLine.replaceAll(" ","");
        // The loop repeats until a pass shortens nothing, because one pass can expose a new pair:
        // 1-+-2 becomes 1--2 in the first pass and 1+2 in the second. Any run of signs thus
        // collapses to a single + or -.
        int    prev_L = 1;
        int    diff_L = 1;
        while (diff_L>0) {
            prev_L = newLine.length();
            newLine = newLine.replaceAll("\\+\\+","\\+").replaceAll("--","\\+").replaceAll("\\+-","-").replaceAll("-\\+","-");
            diff_L = prev_L-newLine.length();
        }

        // Two-character operators are rewritten first, into one-letter codes, so <= becomes l
        // before the lone < is handled, == becomes = and ** becomes ^ before * is handled. Minus
        // becomes addition of -1 times the operand, so 5-3 is solved as 5 + (-1*3) by the + and *
        // folds. Each comma closes and reopens a parenthesis, so min(3,4) becomes min(3)(4) and
        // each argument is solved as its own group.
        String line = newLine.replaceAll("\\|\\|", String.format("%c@%c",separator,separator))
                .replaceAll("&&", String.format("%c&%c",separator,separator))
                .replaceAll("<=", String.format("%cl%c",separator,separator))
                .replaceAll("<" , String.format("%c<%c",separator,separator))
                .replaceAll(">=", String.format("%cg%c",separator,separator))
                .replaceAll(">" , String.format("%c>%c",separator,separator))
                .replaceAll("!=", String.format("%c!%c",separator,separator))
                .replaceAll("==", String.format("%c=%c",separator,separator))
                .replaceAll("\\*\\*", String.format("%c^%c",separator,separator))
                .replaceAll("\\*", String.format("%c\\*%c",separator,separator))
                .replaceAll("%", String.format("%c#%c",separator,separator))
                .replaceAll("/", String.format("%c/%c",separator,separator))
                .replaceAll("\\+", String.format("%c\\+%c",separator,separator))
                .replaceAll("-", String.format("%c\\+%c-1%c*%c",separator,separator,separator,separator))  // minus becomes "+ -1 *"
                .replaceAll("\\(", String.format("%c(%c",separator,separator))
                .replaceAll("\\)", String.format("%c\\)%c",separator,separator))
                .replaceAll("\\?", String.format("%c\\?%c",separator,separator))
                .replaceAll(":", String.format("%c:%c",separator,separator))
                .replaceAll(",", String.format("%c)%c(%c",separator,separator,separator));

        if (debug) {
            System.out.println("line: " + line);
        }


        //-------------------------------------------------------------------------
        // RESOLVE TOKENS
        //-------------------------------------------------------------------------

        int    i;

        List<ScorchValue> bakedList = new ArrayList<ScorchValue>();
        // Operators wrapped back to back leave empty strings between adjacent separators, which
        // the loop below skips.
        List<String>      tokenList = Arrays.asList(line.split(String.format("[%c]", separator)));

        // The 999 and 888 placeholders take the next queued bracket or string value, in order.
        // Every other token, including operators, numbers and names, is passed to symbols.lookup.
        for (i=0; i<tokenList.size(); i++) {
            if (tokenList.get(i).equals("\u001f999")) {
                bakedList.add(bracketValues.remove(0));
            } else if (tokenList.get(i).equals("\u001f888")) {
                bakedList.add(stringValues.remove(0));
            } else if (tokenList.get(i).equals("")) {
                //pass
            } else {
                // Later stages compare each value's getText() with "(", ")", "+", "^" and the
                // other codes, so the solver relies on lookup returning operator and parenthesis
                // tokens with that text unchanged.
                bakedList.add(symbols.lookup(tokenList.get(i)));
            }
        }


        //-------------------------------------------------------------------------

        if (debug) {
            System.out.print("EVAL_TOKEN_LIST: |");
            for (i=0; i<bakedList.size(); i++) {
                if (bakedList.get(i).getText().equals("")) {
                    System.out.print(bakedList.get(i)+"|");
                } else {
                    System.out.print(bakedList.get(i).getText()+"|");
                }
            }
            System.out.println("\n");
        }


        //-------------------------------------------------------------------------
        // SOLVER
        //-------------------------------------------------------------------------

        //Identifies the innermost parentheses pair, and solves.  Repeat until no parentheses remaining.
        // Prepend and append parentheses to ensure that all operations in the line are addressed by solver
        bakedList.add(0, new ScorchValue(openParen));
        bakedList.add(new ScorchValue(closeParen));
        int startIndex = -1;
        int endIndex;
        List<ScorchValue> bakedListSect;
        i=0;
        // The scan keeps the last "(" in the list, which has no "(" after it and therefore opens
        // an innermost pair.
        while (i<bakedList.size()) {
            if (bakedList.get(i).getText().equals(openParen)) {
                startIndex = i;  //last opening parenthesis
            }
            i+=1;
        }
        if (startIndex==-1) {
            throw new Error("Unable to evaluate expression: '" + fLine + "' (start parentheses '(' missing)");
        };

        while (startIndex!= -1) {             //startIndex is never -1 on the first pass
            endIndex = -1;
            // Search for the first closing parenthesis after startIndex
            i=bakedList.size()-1; //string literals already extracted, so tokens can be compared directly
            // The scan runs right to left and overwrites endIndex at each ")", so it finishes on
            // the ")" nearest to startIndex.
            while (i>startIndex) {
                endIndex = (bakedList.get(i).getText().equals(closeParen)) ? i : endIndex;
                i=i-1;
            }
            if (endIndex==-1) {
                throw new Error("Unable to evaluate expression: '" + fLine + "' (end parentheses ')' missing)");
            };

            // The section is a fresh list, so splitting and folding it leave bakedList untouched
            // until the result is spliced back below.
            bakedListSect = new ArrayList<ScorchValue>();

            // Collect the tokens of the innermost parentheses pair
            for (i=startIndex+1; i<endIndex; i++) {
                bakedListSect.add(bakedList.get(i));
            }


            //-------------------------------------------------------------------------
            // Fold a sign that directly follows ^, *, / or % into the next operand

            for (i=bakedListSect.size()-3; i>=0; i--) {
                if (bakedListSect.get(i).getText().equals("^") || bakedListSect.get(i).getText().equals("*") || bakedListSect.get(i).getText().equals("#") || bakedListSect.get(i).getText().equals("/")) {
                    if (bakedListSect.get(i+1).getText().equals("-")) {
                        // A lone - before a number negates the number in place; before any other
                        // token it prefixes that token's text, which evaluateFunction reads as a
                        // factor of -1.
                        if (bakedListSect.get(i+2).getNumber()!=null) {
                            bakedListSect.set(i+2, new ScorchValue(-bakedListSect.get(i+2).getNumber()));
                        } else {
                            bakedListSect.set(i+2, new ScorchValue('-'+bakedListSect.get(i+2).getText()));
                        }
                        bakedListSect.remove(i+1);
                    } else if (bakedListSect.get(i+1).getText().equals("+")) {
                        // Dropping the + leaves a*-b as a * -1 * b, which the multiply fold
                        // handles as it stands.
                        bakedListSect.remove(i+1);
                        // ^, / and % bind tighter than the * after the -1, so the -1 takes their own
                        // operator instead: a/-b is a/-1/b and a^-b is (a^-1)^b. The divisor's sign
                        // doesn't change %, so a%-b becomes a%b.
                        if (i+2<bakedListSect.size() && !bakedListSect.get(i).getText().equals("*") && bakedListSect.get(i+2).getText().equals("*") && Double.valueOf(-1).equals(bakedListSect.get(i+1).getNumber())) {
                            // The * after the -1 is overwritten with the outer operator, so a / -1
                            // * b becomes a / -1 / b and a # -1 * b becomes a # -1 # b.
                            bakedListSect.set(i+2, bakedListSect.get(i));
                            if (bakedListSect.get(i).getText().equals("#")) {
                                // Clearing the two tokens after the first # removes the -1 and the
                                // copied #, leaving a # b.
                                bakedListSect.subList(i+1, i+3).clear();
                            }
                        }
                    }
                }
            }


            //-------------------------------------------------------------------------

            // Split by operators from lowest to highest precedence, then combine from the innermost level out

            //Ternary Ops

            List<List> bakedListSectRank2 = splitByOperator(bakedListSect, "?");
            for (i=0; i<bakedListSectRank2.size(); i++) {
                // Splitting each ?-group on : puts a ternary's two branches in separate groups,
                // which CHOICE pairs below.
                List<List>        bakedListSectRank3 = splitByOperator(bakedListSectRank2.get(i), ":");
                for (int j=0; j<bakedListSectRank3.size(); j++) {
                    List<List>    bakedListSectRank4 = splitByOperator(bakedListSectRank3.get(j), "@"); //  || OR
                    for (int k=0; k<bakedListSectRank4.size(); k++) {
                        List<List>  bakedListSectRank5 = splitByOperator(bakedListSectRank4.get(k), "&"); //  && AND
                        for (int l=0; l<bakedListSectRank5.size(); l++) {
                            List<List>  bakedListSectRank6 = splitByOperator(bakedListSectRank5.get(l), "l"); //  <= lte
                            for (int m=0; m<bakedListSectRank6.size(); m++) {
                                List<List>bakedListSectRank7 = splitByOperator(bakedListSectRank6.get(m), "<"); //  <
                                for (int n=0; n<bakedListSectRank7.size(); n++) {
                                    List<List>bakedListSectRank8 = splitByOperator(bakedListSectRank7.get(n), "g");  // >= gte
                                    for (int o=0; o<bakedListSectRank8.size(); o++) {
                                        List<List>bakedListSectRank9 = splitByOperator(bakedListSectRank8.get(o), ">");
                                        for (int q=0; q<bakedListSectRank9.size(); q++) {
                                            List<List>bakedListSectRank10 = splitByOperator(bakedListSectRank9.get(q), "!");//  !=
                                            for (int rnk10=0; rnk10<bakedListSectRank10.size(); rnk10++) {
                                                List<List>bakedListSectRank11 = splitByOperator(bakedListSectRank10.get(rnk10), "=");
                                                for (int rnk11=0; rnk11<bakedListSectRank11.size(); rnk11++){
                                                    List<List> bakedListSectRank12 = splitByOperator(bakedListSectRank11.get(rnk11), "+");
                                                    // A rewritten leading minus leaves an empty group
                                                    // before the first +: -3 arrives as + -1 * 3 and
                                                    // splits into [] and [-1,*,3], and the empty group
                                                    // is dropped so only real operands are added.
                                                    for (int rnk12=bakedListSectRank12.size()-1; rnk12>=0; rnk12--) {   //prune out empty groups
                                                        if (bakedListSectRank12.get(rnk12).size()<1) {
                                                            bakedListSectRank12.remove(rnk12);
                                                        }
                                                    }
                                                    for (int rnk12=0; rnk12<bakedListSectRank12.size(); rnk12++) {
                                                        List<List> bakedListSectRank13 = splitByOperator(bakedListSectRank12.get(rnk12), "-");
                                                        // Empty groups next to a lone - token are handled
                                                        // here too, walking backward so a removal does not
                                                        // disturb indices not yet checked.
                                                        for (int rnk13=bakedListSectRank13.size()-1; rnk13>=0; rnk13--) {   //prune out empty groups
                                                            if (bakedListSectRank13.get(rnk13).size()<1) {
                                                                bakedListSectRank13.remove(rnk13);
                                                                ScorchValue SCaux = (ScorchValue)bakedListSectRank13.get(rnk13).get(rnk13);
                                                                if (SCaux.getNumber()!=null) {
                                                                    bakedListSectRank13.get(rnk13).set(0, new ScorchValue(-SCaux.getNumber()));
                                                                } else {
                                                                    bakedListSectRank13.get(rnk13).set(0, new ScorchValue('-'+SCaux.getText()));
                                                                }
                                                            }
                                                        }

                                                        for (int rnk13=0; rnk13<bakedListSectRank13.size(); rnk13++) {
                                                            List<List> bakedListSectRank14 = splitByOperator(bakedListSectRank13.get(rnk13), "*");
                                                            for (int rnk14=0; rnk14<bakedListSectRank14.size(); rnk14++) {
                                                                List<List> bakedListSectRank15 = splitByOperator(bakedListSectRank14.get(rnk14), "/");
                                                                for (int rnk15=0; rnk15<bakedListSectRank15.size(); rnk15++) {
                                                                    List<List> bakedListSectRank16 = splitByOperator(bakedListSectRank15.get(rnk15), "#");
                                                                    for (int rnk16=0; rnk16<bakedListSectRank16.size(); rnk16++) {
                                                                        List<List> bakedListSectRank17 = splitByOperator(bakedListSectRank16.get(rnk16), "^");
                                                                        for (int rnk17=0; rnk17<bakedListSectRank17.size(); rnk17++) {
                                                                            // A single token is already a value. Several tokens
                                                                            // with no operator between them form an application,
                                                                            // either a function name followed by argument values
                                                                            // such as [cos, 90] or a value followed by indices,
                                                                            // and applyOperands collapses them. An empty group
                                                                            // means an operator lacked an operand: 2* splits
                                                                            // into [2] and [] and is rejected.
                                                                            int len_rnk17 = bakedListSectRank17.get(rnk17).size();
                                                                            if (len_rnk17==0) {
                                                                                throw new Error("Unable to evaluate expression: '" + fLine + "' (invalid expression)");
                                                                            }
                                                                            else if (len_rnk17>1) {
                                                                                if (debug) {
                                                                                    System.out.println("power: " + bakedListSectRank17);
                                                                                }
                                                                                bakedListSectRank17.set(rnk17, applyOperands(bakedListSectRank17.get(rnk17)));
                                                                            }
                                                                        }

                                                                        // Powers fold left to right, so 2**3**2 is (2^3)^2 =
                                                                        // 64.
                                                                        List pwr = bakedListSectRank17.get(0);
                                                                        for (int rnk17=1; rnk17<bakedListSectRank17.size(); rnk17++) {
                                                                            pwr = evaluateBinaryOp("POW",pwr,bakedListSectRank17.get(rnk17));
                                                                            if (debug) {
                                                                                System.out.println("      POWER " + bakedListSectRank17 + " = " + pwr + "\n" );
                                                                            }
                                                                        }
                                                                        bakedListSectRank16.set(rnk16, pwr);
                                                                    }
                                                                    if (bakedListSectRank16.size()>0) {
                                                                        // Modulo folds from the right: MODN starts with the
                                                                        // last group and each earlier group is applied to
                                                                        // it, so 20%7%4 is 20%(7%4) = 20%3 = 2.
                                                                        List MODN = bakedListSectRank16.get(bakedListSectRank16.size()-1);   //eval % b-n
                                                                        int N = bakedListSectRank16.size();
                                                                        for (int rnk16=N; rnk16>1; rnk16--) {
                                                                            MODN = evaluateBinaryOp("MOD",bakedListSectRank16.get(rnk16-2),MODN);
                                                                            if (debug) {
                                                                                System.out.println("      MOD  " + bakedListSectRank16 + " = " + MODN);
                                                                            }
                                                                        }
                                                                        bakedListSectRank15.set(rnk15, MODN);
                                                                    } else {
                                                                        throw new Error("Unable to evaluate expression: '" + fLine + "' (invalid expression)");
                                                                    }
                                                                }

                                                                // Division folds left, so 8/4/2 is (8/4)/2 = 1.
                                                                List DVD = bakedListSectRank15.get(0);
                                                                for (int rnk15=1; rnk15<bakedListSectRank15.size(); rnk15++) {
                                                                    DVD = evaluateBinaryOp("DIV",DVD,bakedListSectRank15.get(rnk15));
                                                                    if (debug) {
                                                                        System.out.println("      DIVIDE  " + bakedListSectRank15 + " = " + DVD);
                                                                    }
                                                                }
                                                                bakedListSectRank14.set(rnk14, DVD);
                                                            }

                                                            // Multiplication folds left; with the rewritten
                                                            // minus, -1*3 gives -3.
                                                            List MLP = bakedListSectRank14.get(0);
                                                            for (int rnk14=1; rnk14<bakedListSectRank14.size(); rnk14++) {
                                                                MLP = evaluateBinaryOp("MULT",MLP,bakedListSectRank14.get(rnk14));
                                                                if (debug) {
                                                                    System.out.println("      MULTIPLY  " + bakedListSectRank14 + " = " + MLP);
                                                                }
                                                            }
                                                            bakedListSectRank13.set(rnk13, MLP);
                                                        }

                                                        List SBT = bakedListSectRank13.get(0);
                                                        for (int rnk13=1; rnk13<bakedListSectRank13.size(); rnk13++) {
                                                            SBT = evaluateBinaryOp("SUB",SBT,bakedListSectRank13.get(rnk13));
                                                            if (debug) {
                                                                System.out.println("      SUBTRACT" + bakedListSectRank13 + " = " + SBT);
                                                            }
                                                        }
                                                        bakedListSectRank12.set(rnk12, SBT);
                                                    }

                                                    // Addition folds from the right, starting with the
                                                    // last group, so 1+2+3 is 1+(2+3). ADD starts as an
                                                    // empty list, so a section whose groups were all
                                                    // pruned, such as (), carries an empty result
                                                    // outward.
                                                    List ADD = new ArrayList<ScorchValue>();
                                                    if (bakedListSectRank12.size()>0) {
                                                        ADD = bakedListSectRank12.get(bakedListSectRank12.size()-1);   //start with item "n"
                                                    };
                                                    int N = bakedListSectRank12.size();
                                                    for (int rnk12=N; rnk12>1; rnk12--) {
                                                        ADD = evaluateBinaryOp("ADD",bakedListSectRank12.get(rnk12-2),ADD);
                                                        if (debug) {
                                                            System.out.println("      ADD" + bakedListSectRank12 + " = " + ADD);
                                                        }
                                                    }
                                                    bakedListSectRank11.set(rnk11, ADD);
                                                }

                                                // Equality folds left, so a==b==c compares the 0 or
                                                // 1 from a==b with c.
                                                List EQ = bakedListSectRank11.get(0);
                                                for (int rnk11=1; rnk11<bakedListSectRank11.size(); rnk11++) {
                                                    EQ = evaluateBinaryOp("EQ",EQ,bakedListSectRank11.get(rnk11));
                                                    if (debug) {
                                                        System.out.println("      EQ" + bakedListSectRank11 + " = " + EQ);
                                                    }
                                                }
                                                bakedListSectRank10.set(rnk10, EQ);
                                            }

                                            // !=, >, >=, < and <= each fold left in the same way,
                                            // two operands at a time.
                                            List NE = bakedListSectRank10.get(0);
                                            for (int rnk10=1; rnk10<bakedListSectRank10.size(); rnk10++) {
                                                NE = evaluateBinaryOp("NE",NE,bakedListSectRank10.get(rnk10));
                                                if (debug) {
                                                    System.out.println("      NE"+bakedListSectRank10+" = "+NE);
                                                }
                                            }
                                            bakedListSectRank9.set(q,NE);
                                        }

                                        List GT = bakedListSectRank9.get(0);
                                        for (int q=1; q<bakedListSectRank9.size(); q++) {
                                            GT = evaluateBinaryOp("GT",GT,bakedListSectRank9.get(q));
                                            if (debug) {
                                                System.out.println("      GT"+bakedListSectRank9+" = "+GT);
                                            }
                                        }
                                        bakedListSectRank8.set(o,GT);
                                    }

                                    List GE = bakedListSectRank8.get(0);
                                    for (int o=1; o<bakedListSectRank8.size(); o++) {
                                        GE = evaluateBinaryOp("GE",GE,bakedListSectRank8.get(o));
                                        if (debug) {
                                            System.out.println("      GE"+bakedListSectRank8+" = "+GE);
                                        }
                                    }
                                    bakedListSectRank7.set(n,GE);
                                }

                                List LT = bakedListSectRank7.get(0);
                                for (int n=1; n<bakedListSectRank7.size(); n++) {
                                    LT = evaluateBinaryOp("LT",LT,bakedListSectRank7.get(n));
                                    if (debug) {
                                        System.out.println("      LT"+bakedListSectRank7+" = "+LT);
                                    }
                                }
                                bakedListSectRank6.set(m,LT);
                            }

                            List LE = bakedListSectRank6.get(0);
                            for (int m=1; m<bakedListSectRank6.size(); m++) {
                                LE = evaluateBinaryOp("LE",LE,bakedListSectRank6.get(m));
                                if (debug) {
                                    System.out.println("      LE"+bakedListSectRank6+" = "+LE);
                                }
                            }
                            bakedListSectRank5.set(l,LE);
                        }

                        // && and || fold left; with numbers each side counts as true only when its
                        // integer part is positive.
                        List AND = bakedListSectRank5.get(0);
                        for (int l=1; l<bakedListSectRank5.size(); l++) {
                            AND = evaluateBinaryOp("AND",AND,bakedListSectRank5.get(l));
                            if (debug) {
                                System.out.println("      AND"+bakedListSectRank5+" = "+AND);
                            }
                        }
                        bakedListSectRank4.set(k,AND);
                    }

                    List OR = bakedListSectRank4.get(0);
                    for (int k=1; k<bakedListSectRank4.size(); k++) {
                        OR = evaluateBinaryOp("OR",OR,bakedListSectRank4.get(k));
                        if (debug) {
                            System.out.println("      OR"+bakedListSectRank4+" = "+OR);
                        }
                    }
                    bakedListSectRank3.set(j,OR);
                }

                //Ternary Section
                List CHOICEnm = bakedListSectRank3.get(0);
                for (int j=1; j<bakedListSectRank3.size(); j++){
                    CHOICEnm = evaluateBinaryOp("CHOICE", CHOICEnm, bakedListSectRank3.get(j));
                    if (debug) {
                        System.out.println("      CHOICE"+bakedListSectRank3+" = "+CHOICEnm);
                    }
                }
                bakedListSectRank2.set(i,CHOICEnm);
            }

            // COND treats the first group as the condition and picks element 0 or 1 of the
            // following CHOICE pair. For x>0?1:2 the groups are [x>0] and the pair of 1 and 2,
            // giving 1 when x is positive. With more ? groups, the chosen value becomes the
            // condition for the next pair.
            List COND = bakedListSectRank2.get(0);
            for (i=1; i<bakedListSectRank2.size(); i++) {
                COND = evaluateBinaryOp("COND",COND,bakedListSectRank2.get(i));
                if (debug) {
                    System.out.println("      COND"+bakedListSectRank2+" = "+COND);
                }
            }
            bakedListSect = COND;


            //-------------------------------------------------------------------------

            // Expression has been solved, so replace the tokens from "startIndex" to "endIndex" with the result
            for (int p=endIndex; p>startIndex-1; p--) {
                bakedList.remove(p);
            }
            if (bakedListSect.size()>0) {
                bakedList.add(startIndex,bakedListSect.get(0));
            } else {
                bakedList.add(startIndex,new ScorchValue());
            }


            //-------------------------------------------------------------------------

            // Search for next starting parenthesis pair
            // If no more starting parentheses, then entire expression has been solved
            startIndex = -1;
            // The next innermost pair is found the same way as before the loop. For 1,2 the
            // wrapped line is (1)(2); the two pairs solve to 1 and 2 and no "(" remains, so the
            // returned list is [1, 2].
            i=0;
            while (i<bakedList.size()) {
                if (bakedList.get(i).getText().equals(openParen)) {
                    startIndex = i;
                }
                i+=1;
            }
        }


        //-------------------------------------------------------------------------

        // If no more starting parentheses, then entire expression has been solved
        if (debug) {
            System.out.println("RETURNING: "+bakedList);
        }


        //-------------------------------------------------------------------------
        // PASS EVALUATED EXPRESSION RESULTS
        //-------------------------------------------------------------------------

        return bakedList;

    }



    //-------------------------------------------------------------------------
    //  OPERATOR / FUNCTION SUBROUTINES
    //-------------------------------------------------------------------------

    List evaluateOperator(String THE_OPERATOR, List fval_in_List) {

        //Evaluates an operator --- i.e. +, -, &&, ||, !=, ==, >, <, etc. ---- Handles binary, unary, vector operators

        //THE_OPERATOR must be a String
        //fval_in_List is a List of ScorchValue objects

        if (debug) {
            System.out.println("A::EVAL( String OP, List<SCVAL> fval_in):           OP = " + THE_OPERATOR + " fval_in = " + fval_in_List);
        }

        // Receives the whole argument list, so functions such as min, str or rands see every
        // argument; the named cases below are handled before any type sorting.
        int n_fval_in = fval_in_List.size();
        int i;

        List<ScorchValue> result_List = new ArrayList<ScorchValue>();


        // version returns the three parts as one array value, and version_num packs them as
        // parts[0]*10000 + parts[1]*100 + parts[2], so parts 1, 2, 3 would give 10203.
        double[]  version = {2016.0, 11.0, 18.0};
        if (THE_OPERATOR.equals("version")) {
            result_List.add(new ScorchValue(version));
        } else if (THE_OPERATOR.equals("version_num")) {
            double vernum = version[2]+version[1]*100.0+version[0]*10000.0;
            result_List.add(new ScorchValue(vernum));
        }

        else if (THE_OPERATOR.equals("str")) {  //concatenates strings & doubles into a string
            // str concatenates all its arguments: strings are added through quoted() and other
            // values through toString(), and the whole is wrapped in double quotes as one string
            // value.
            String val = "";
            for (i=0; i<n_fval_in; i++) {
                if (((ScorchValue)fval_in_List.get(i)).getType().equals("string")) {
                    val += ((ScorchValue)fval_in_List.get(i)).quoted();
                } else {
                    val += ((ScorchValue)fval_in_List.get(i)).toString();
                }
            }
            result_List.add(new ScorchValue('"'+val+'"'));
            return result_List;
        }

        else if (THE_OPERATOR.equals("CHOICE")) {  //Binary ternary value
            // CHOICE keeps both operands together as one list value, so COND can later select one
            // of them by index.
            result_List.add(new ScorchValue(fval_in_List));
        }

        else if (THE_OPERATOR.equals("COND")) {  //Binary condition branch
            if (debug) {
                System.out.println("\n---------\n  OP = " + THE_OPERATOR + " fval_in = " + fval_in_List + "\n---------\n");
            }
            // COND tests the first value with toBoolean and returns element 0 of the second value
            // when true and element 1 otherwise, so the second value is expected to be a CHOICE
            // pair.
            if (((ScorchValue)fval_in_List.get(0)).toBoolean()) {
                result_List.add(((ScorchValue)fval_in_List.get(1)).elementAt(0));
            } else {
                result_List.add(((ScorchValue)fval_in_List.get(1)).elementAt(1));
            }
        }

        else {
            // The counts decide the handler; undef and raw values are counted together in
            // n_type_e, and reset() is called on each raw value as it is counted.
            int n_type_d = 0;
            int n_type_a = 0;
            int n_type_s = 0;
            int n_type_e = 0;

            for (i=0; i<n_fval_in; i++) {
                if (((ScorchValue)fval_in_List.get(i)).getType().equals("double")) {
                    n_type_d += 1;
                } else if (((ScorchValue)fval_in_List.get(i)).getType().equals("array")) {
                    n_type_a += 1;
                } else if (((ScorchValue)fval_in_List.get(i)).getType().equals("string")) {
                    n_type_s += 1;
                } else if (((ScorchValue)fval_in_List.get(i)).getType().equals("undef")) {
                    n_type_e += 1;
                } else if (((ScorchValue)fval_in_List.get(i)).getType().equals("raw")) {
                    n_type_e += 1;
                    ((ScorchValue)fval_in_List.get(i)).reset();
                } else {
                    throw new Error("Unknown SCVAL type found in evaluator: " + ((ScorchValue)fval_in_List.get(i)).getType());
                };
            }


            double fval_in[];

            //FULL DOUBLE PERMUTATION
            if (n_type_d==n_fval_in) {
                // Only when every input is a number are the values unboxed into doubles for
                // evaluateFunction; an empty input list also passes this test.
                fval_in = new double[n_fval_in];
                for (i=0; i<n_fval_in; i++) {
                    fval_in[i] = ((ScorchValue)fval_in_List.get(i)).getNumber();
                }
                result_List.add(evaluateFunction(THE_OPERATOR, fval_in));
            }

            //ONLY VECTORS
            else if (n_type_a==n_fval_in) {
                result_List.add(evaluateVectorOp(THE_OPERATOR, fval_in_List));
            }

            //ANY UNDEFINED
            else if (n_type_e>0) {
                // The checks run in order, so a mix that includes an undefined value goes to
                // evaluateUndefinedOp even when a string is present, and a string mixed with
                // numbers goes to evaluateStringOp.
                result_List.add(evaluateUndefinedOp(THE_OPERATOR, fval_in_List));
            }

            //STRINGS
            else if (n_type_s>0) {
                result_List.add(evaluateStringOp( THE_OPERATOR, fval_in_List ));
            }

            //ARRAY && DOUBLE
            else if (n_type_a==1 && n_type_d==1 && n_fval_in==2) {
                // Exactly one array and one number, in either order, go to applyScalarOp; three
                // inputs that mix arrays and numbers fall through to the error.
                result_List.add(applyScalarOp(THE_OPERATOR, fval_in_List));
            }

            //ERROR
            else {
                System.out.println("%%%%   ScorchCADevaluator: Return empty list   %%%% OP = " + THE_OPERATOR + " cnt_double = " + n_type_d + " cnt_string = " + n_type_s + " cnt_array  = " + n_type_a + " >> " + fval_in_List);
                throw new Error("Unable to evaluate expression: Operator:'" + THE_OPERATOR + "' Input Values:"+fval_in_List+" (returns empty result)");
            }
        }

        return result_List;
    }




    /**
     * Only element 0 of each operand list is used; the folds pass group lists whose first entry
     * holds that group's folded value.
     */
    List evaluateBinaryOp(String THE_OPERATOR, List Alist, List Blist) {
        // sends the first element of each operand to evaluateOperator
        if (debug) {
            System.out.println("DD::EVAL( String OP, List<SCVAL> fval_in):           OP = " + THE_OPERATOR + " Alist = " + Alist + " Blist = " + Blist);
        }
        List<ScorchValue> fval_in = new ArrayList<ScorchValue>();
        fval_in.add((ScorchValue)Alist.get(0));
        fval_in.add((ScorchValue)Blist.get(0));
        return evaluateOperator( THE_OPERATOR, fval_in );
    }




    List applyOperands(List inList) {  // applies the following tokens as function arguments or indices to the first token

        ScadParser parser       = new ScadParser();

        // The first token decides the mode: a raw token is a function name applied to the rest, a
        // string is indexed by character, and any other value is indexed element by element.
        String  inOperand  = ((ScorchValue)inList.get(0)).getText();
        String  inType     = ((ScorchValue)inList.get(0)).getType();

        // Check if operand is plain text -> special parsing required...
        if (inOperand!=""&& inType.equals("raw")) {
            List<Argument> Params = null;
            List outList = new ArrayList();

            // A raw argument token is parsed by parser.parseParams, and each resulting Argument
            // value is added as an input of its own; evaluated tokens pass through unchanged.
            for (int i=1; i<inList.size(); i++) {
                if (((ScorchValue)inList.get(i)).getType().equals("raw")) {
                    Params = parser.parseParams(((ScorchValue)inList.get(i)).getText(), false);
                    for (int j=0; j<Params.size(); j++) {
                        outList.add(new ScorchValue(Params.get(j).getValue()));
                    }
                } else {
                    outList.add(inList.get(i));
                }
            }

            // The collected inputs go to evaluateOperator with the name as the operator, so [cos,
            // 90] reaches evaluateFunction as cos with the single argument 90.
            return evaluateOperator(inOperand, outList);

        } else if (!inType.equals("string")) {
            // return subindex

            ScorchValue aux;
            aux = (ScorchValue)inList.get(0);
            // Each further token indexes into the previous result, so v followed by 1 and 0 reads
            // element 1 of v and then element 0 of that.
            for (int i=1; i<inList.size(); i++) {
                aux = aux.elementAt(((ScorchValue)inList.get(i)).toInt());
            }

            List outList = new ArrayList();
            outList.add(aux);

            return outList;

        } else{
            // index into a string

            List<ScorchValue> SCVALlist = new ArrayList<ScorchValue>();

            // For a string only the first index token is used; the character at that position of
            // the operand's getText() is returned wrapped in double quotes.
            int indx = ((ScorchValue)inList.get(1)).toInt();

            if (indx>=inOperand.length() || indx<0) {
                SCVALlist.add(new ScorchValue()); //returns empty value for an out-of-range index
            } else {
                SCVALlist.add(new ScorchValue(String.format("\"%c\"", inOperand.charAt(indx))));
            }
            return SCVALlist;
        }
    }



    /**
     * Cuts the tokens at each one whose getText() equals the delimiter and returns the pieces in
     * order, without the delimiters. n delimiters always give n+1 groups, so delimiters that are
     * adjacent or at an end give empty groups. [1,+,2] splits into [1] and [2], [+,3] into [] and
     * [3], and a list without the delimiter comes back as one group.
     */
    List splitByOperator(List inputTokens, String delimiter) {
        List<ScorchValue> keepGroup;
        List<List>        spltGroups = new ArrayList<List>();
        int lastDelimiter = -1;
        for (int j=0; j<inputTokens.size(); j++) {
            if (((ScorchValue)inputTokens.get(j)).getText().equals(delimiter)) {
                keepGroup = new ArrayList<ScorchValue>();
                for (int k=lastDelimiter+1; k<j; k++) {
                    keepGroup.add((ScorchValue)inputTokens.get(k));
                }
                spltGroups.add(keepGroup);
                lastDelimiter=j;
            }
        }
        keepGroup = new ArrayList<ScorchValue>();
        for (int k=lastDelimiter+1; k<inputTokens.size(); k++) {
            keepGroup.add((ScorchValue)inputTokens.get(k));
        }
        spltGroups.add(keepGroup);
        return spltGroups;
    }



    /**
     * Combines one array with one number for MULT, DIV and lookup; any other operator gives an
     * undefined value. q is the number and v the array, and i is 1 when the number came first and
     * 0 when the array did; lookup runs only when the number comes first.
     */
    ScorchValue applyScalarOp(String OPERATOR, List operands) {
        double q;
        ScorchValue v;
        int i;
        if (((ScorchValue)operands.get(0)).getType().equals("double")) {
            q = ((ScorchValue)operands.get(0)).getNumber();
            v = (ScorchValue)operands.get(1);
            i = 1;
        } else {
            q = ((ScorchValue)operands.get(1)).getNumber();
            v = (ScorchValue)operands.get(0);
            i = 0;
        }

        ScorchValue result  = null;

        if (OPERATOR.equals("MULT")){
            result = v.multiply(q);
        } else if (OPERATOR.equals("DIV")){
            // When the number comes first, v.divide(q) is used; when the array comes first, as in
            // [2,4]/2, v is multiplied by 1/q, here 0.5.
            if (i!=0) {
                result = v.divide(q);
            } else {
                result = v.multiply(1/q);
            }
        } else if (i!=0 && OPERATOR.equals("lookup")){
            // lookup(q, table) reads each row as an [x, y] pair and interpolates linearly between
            // the rows around q, expecting x to increase down the table. For [[0,0],[10,100]] and
            // q=5, the loop moves x_prev, y_prev to 0, 0 and x_i, y_i to 10, 100, then stops at
            // the table's end, and the result is 0 + (5-0)*(100-0)/(10-0) = 50.
            List table = v.getList();
            double x_i = ((ScorchValue)((ScorchValue)table.get(0)).getList().get(0)).getNumber();
            double y_i = ((ScorchValue)((ScorchValue)table.get(0)).getList().get(1)).getNumber();
            double x, x_prev, y, y_prev;
            x_prev = x_i;
            y_prev = y_i;
            int i1 = 1;
            // The walk advances while q is at or past the current x, so on exit x_prev <= q < x_i
            // unless the table ran out or never advanced.
            while (q>=x_i && i1<table.size()) {
                x_prev = x_i;
                y_prev = y_i;
                x_i = ((ScorchValue)((ScorchValue)table.get(i1)).getList().get(0)).getNumber();
                y_i = ((ScorchValue)((ScorchValue)table.get(i1)).getList().get(1)).getNumber();
                i1 += 1;
            }
            // This holds when q is at or beyond the last x, or below the first x so that the loop
            // never advanced. That end's y is then returned without extrapolating, so q=15 on the
            // table above gives 100 and q=-5 gives 0.
            if (q>=x_i || i1==1){
                result = new ScorchValue(y_i);
            } else{
                x=x_i;
                y=y_i;
                result = new ScorchValue(y_prev + (q-x_prev)*(y-y_prev)/(x-x_prev));
            }
        } else {
            result = new ScorchValue();
        }

        return result;
    }



    /**
     * Builds [start:stop] or [start:step:stop]. With two parts the step is 1 and the second part
     * is the stop. Parts beyond the third are ignored, and each part is evaluated as its own
     * expression. The count is floor((stop-start)/step)+1, so [0:2:7] gives 0,2,4,6 and [1:3]
     * gives 1,2,3. A stop on the far side of the start from the step, as in [5:1:0], gives an
     * empty list.
     */
    List evaluateRange(String B_val,SymbolTable symbols) {

        String[] rangeVals = B_val.split(":");
        int       n_rng    = rangeVals.length;
        if (n_rng>1) {
            int stopIndex = 2;
            Double start;
            Double step;
            Double stop;
            Double stepValue = 1.0;
            if (n_rng>2){
                // Only the first value of each part's result is used, so a part that evaluates to
                // several values contributes just its first.
                stepValue = ((ScorchValue)evaluateExpression(rangeVals[1], symbols).get(0)).getNumber();
            } else {
                stopIndex = 1;
            }
            start = ((ScorchValue)evaluateExpression(rangeVals[0], symbols).get(0)).getNumber();
            step = stepValue;
            stop = ((ScorchValue)evaluateExpression(rangeVals[stopIndex], symbols).get(0)).getNumber();
            // A part with no numeric value is reported as a range error instead of producing a
            // partial list.
            if (start==null || step==null || stop==null) {
                throw new Error("RANGE INPUT ERROR: " + B_val);
            }
            int count = Math.max(0, (int)Math.floor((stop-start)/step)+1);
            double[] valVector = new double[count];
            for (int i=0; i<count; i++){
                valVector[i] = start + step*i;
            }
            // The list of the wrapped value is returned, so the caller receives one value per
            // element, just as for a written list such as [a,b,c].
            return new ScorchValue(valVector).getList();
        } else {
            return new ScorchValue().getList();
        }
    }



    /**
     * Handles operators whose inputs are all arrays; each branch returns a single value.
     */
    ScorchValue evaluateVectorOp(String OP, List vars) {

        ScorchValue result;
        // ADD and SUB pass the operator character to combine, which produces the result.
        if (OP.equals("ADD") ) {
            result = ((ScorchValue) vars.get(0)).combine((ScorchValue) vars.get(1),'+');
        } else if (OP.equals("SUB")) {
            result = ((ScorchValue) vars.get(0)).combine((ScorchValue) vars.get(1),'-');
        } else if (OP.equals("cross") && vars.size()==2) {
            // cross reads three components from each of two vectors, so cross([1,0,0],[0,1,0])
            // gives [0,0,1].
            List v1 = ((ScorchValue) vars.get(0)).getList();
            List v2 = ((ScorchValue) vars.get(1)).getList();
            double ux, uy, uz, vx, vy, vz;
            ux  = ((ScorchValue) v1.get(0)).getNumber();
            uy  = ((ScorchValue) v1.get(1)).getNumber();
            uz  = ((ScorchValue) v1.get(2)).getNumber();
            vx  = ((ScorchValue) v2.get(0)).getNumber();
            vy  = ((ScorchValue) v2.get(1)).getNumber();
            vz  = ((ScorchValue) v2.get(2)).getNumber();

            List prd = new ArrayList();
            prd.add(new ScorchValue(uy*vz-uz*vy));
            prd.add(new ScorchValue(uz*vx-ux*vz));
            prd.add(new ScorchValue(ux*vy-uy*vx));

            result = new ScorchValue(prd);
        } else if (OP.equals("norm") && vars.size()==1) {
            // norm is the Euclidean length: [3,4] gives sqrt(9+16) = 5.
            List v1 = ((ScorchValue) vars.get(0)).getList();
            double sum = 0;
            for (int i=0; i<v1.size(); i++) {
                double comp = ((ScorchValue) v1.get(i)).getNumber();
                sum += comp*comp;
            }
            result = new ScorchValue(Math.sqrt(sum));
        } else if (OP.equals("chr") && vars.size()==1) {
            // chr turns each element into the character with that code and quotes the whole, as
            // the numeric chr does.
            List v1 = ((ScorchValue) vars.get(0)).getList();
            String val = "";
            for (int i=0; i<v1.size(); i++) {
                double val_i = ((ScorchValue) v1.get(i)).getNumber();
                val += (char) val_i;
            }
            result = new ScorchValue('"' + val + '"');

        } else if (OP.equals("len") && vars.size()==1) {
            // len counts only top-level elements, so [[1,2],3] has length 2.
            List v1 = ((ScorchValue) vars.get(0)).getList();
            result = new ScorchValue(v1.size());
        } else if (OP.equals("search")) {
            result = new ScorchValue('"'+"Search not working for arrays"+'"');
        } else {
            // Any other operator, multiplication of two arrays included, yields an undefined
            // value.
            result = new ScorchValue();
        }
        return result;
    }



    /**
     * EQ gives 1.0 only when both sides are of type undef, so undef == 5 gives 0.0; any other
     * operator, NE included, gives 0.0.
     */
    ScorchValue evaluateUndefinedOp(String OP, List vars) {
        ScorchValue result;
        if (OP.equals("EQ")) {
            result = (((ScorchValue)vars.get(0)).getType().equals("undef") && ((ScorchValue)vars.get(1)).getType().equals("undef")) ? new ScorchValue(1.0) : new ScorchValue(0.0);
        } else {
            result = new ScorchValue(0.0);
        }
        return result;
    }



    /**
     * Runs only when the first input is a string; otherwise it prints a note and returns 0.0, and
     * so does any operator other than EQ, len and search.
     */
    ScorchValue evaluateStringOp(String OP, List vars) {

        ScorchValue result;

        if (((ScorchValue)vars.get(0)).getType().equals("string")) {
            String S1_val = ((ScorchValue)vars.get(0)).quoted();
            if (OP.equals("EQ")) {
                // EQ compares the quoted() text of both inputs, and len counts the characters of
                // that text.
                result = (S1_val.equals(((ScorchValue)vars.get(1)).quoted())) ? new ScorchValue(1.0) : new ScorchValue(0.0);
            } else if (OP.equals("len")) {
                result = new ScorchValue(S1_val.length());
            } else if (OP.equals("search")) {
                // search(needle, haystack[, count[, column]]). count defaults to 1, and 0 means
                // every match. The fourth value, column, selects which element of each array
                // entry is compared.
                int count = 1;
                int column = 0;
                if (vars.size()>=3) {
                    count = (int)((ScorchValue)vars.get(2)).getNumber().doubleValue();
                }
                if (vars.size()>=4) {
                    column = (int)((ScorchValue)vars.get(3)).getNumber().doubleValue();
                }

                List<ScorchValue> resultList = new ArrayList<ScorchValue>();

                if (((ScorchValue)vars.get(1)).getType().equals("string")) {
                    String haystack = ((ScorchValue)vars.get(1)).quoted();
                    int    Slen  = haystack.length();
                    int i0;
                    // A count of 0 is raised to the haystack length, which no list of hits can
                    // exceed, so every occurrence is kept.
                    if (count==0) { count=Slen; }

                    for (int s=0; s<S1_val.length(); s++) {
                        List<ScorchValue> idxList = new ArrayList<ScorchValue>();
                        char S1_val_s             = S1_val.charAt(s); //the character we're looking for
                        i0  = -1;
                        // Collects up to count positions of this character. A character found once
                        // adds its index, and one found several times adds a list of indices.
                        while (idxList.size()<count) {
                            // i0 starts at -1 and is advanced before each indexOf, so each search
                            // begins one past the previous hit. For needle a in banana with count
                            // 0 the hits are 1, 3 and 5, giving [[1,3,5]]; with count 1 the result
                            // is [1].
                            i0 += 1;
                            i0 = haystack.indexOf(S1_val_s, i0);
                            if (i0>-1) {
                                idxList.add(new ScorchValue(i0));
                            } else {
                                break;
                            }
                        }
                        // A needle character with no hit adds nothing, so the result can have
                        // fewer entries than the needle has characters.
                        if (idxList.size()>1) {
                            resultList.add(new ScorchValue(idxList));
                        } else if (idxList.size()==1) {
                            resultList.add(idxList.get(0));
                        }
                    }
                }

                // With an array haystack, each needle character collects the indices of the
                // entries whose compared text starts with that character, and a character that
                // matches nothing still adds an empty list.
                if (((ScorchValue)vars.get(1)).getType().equals("array")) {

                    List   Alist   = ((ScorchValue)vars.get(1)).getList();
                    String entryText;
                    int    Slen = S1_val.length();

                    for (int s=0; s<Slen; s++) {

                        char S1_val_s = S1_val.charAt(s); //the character we're looking for

                        List<ScorchValue> idxList = new ArrayList<ScorchValue>();

                        for (int a=0; a<Alist.size(); a++) {

                            // elementAt(column) picks the field that is compared, so column 1
                            // matches on the second element of each entry.
                            entryText = ((ScorchValue)Alist.get(a)).elementAt(column).quoted();

                            if (entryText.indexOf(S1_val_s)==0) {
                                idxList.add(new ScorchValue(a));
                            }
                        }
                        resultList.add(new ScorchValue(idxList));
                    }
                }

                result = new ScorchValue(resultList);

            } else {
                result = new ScorchValue(0.0);
            }

        } else {
            System.out.println("ScorchCADevaluator: Unhandled evaluation: "+OP+"Types:"+((ScorchValue)vars.get(0)).getType()+((ScorchValue)vars.get(1)).getType());
            result = new ScorchValue(0.0);
        }

        return result;
    }

}
