/*
 * Holds one dynamically typed script value: a number, a string, an unparsed raw token, a list of
 * further values, or undef, with a type tag naming which kind it is. Each setter clears the other
 * payload fields and sets the tag, so at most one of number, elements or a meaningful text is in
 * use. combine, multiply and divide never change the receiver. They build new values, recurse
 * through lists element by element, and give undef when the operands do not match. toInt,
 * toBoolean and toString turn a value back into plain Java data.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ScorchValue {
  String text=         "undef";
  Double number=       null;
  List   elements=     null;
  /**
   * Tag values used here are "undef", "double", "string", "raw" and "array".
   */
  private String type= "undef";

  ScorchValue() {
  }
  ScorchValue(double x) {
    setNumber(x);
  }
  ScorchValue(String s) {
	  // An empty string skips parsing, so the value stays undef; setFromString would fail on
	  // charAt(0) for it.
	  if(!s.equals("")) {
		  setFromString(s);
	  }
  }
  ScorchValue(List v) {
    // The list itself is stored, not copied, so later changes to it show in this value.
    setList(v);
  }
  ScorchValue(double[] a) {
    text="";
    number=null;
    elements=new ArrayList();
    type="array";
    for(int i=0; i<a.length; i++) elements.add(new ScorchValue(a[i]));
  }
  ScorchValue(String[] a) {
    text="";
    number=null;
    elements=new ArrayList();
    type="array";
    // Each string is parsed like the String constructor: "\"a\"" becomes a string, "3" becomes a
    // number, and anything else becomes raw.
    for(int i=0; i<a.length; i++) elements.add(new ScorchValue(a[i]));
  }

  /**
   * An index at or past the end of a list, or below zero, also yields a fresh undef value rather
   * than an exception.
   */
  public ScorchValue elementAt(int index) {
	//If value is not a list, return it if index=0, otherwise return a blank.
    if(elements==null && index==0) {
    	// Returns this same instance, so a caller that changes it changes this value.
    	return this;
    } else if(elements==null) {
    	return new ScorchValue();
    } else if(elements.size()<=index || index<0) {
    	return new ScorchValue();
    } else {
    	return (ScorchValue) elements.get(index);
    }
  }
  /**
   * Two numbers give their sum or difference, and any other operator gives undef. Two lists of
   * equal length combine element by element, so [1,2]+[3,4] gives [4,6]. A length mismatch, or a
   * number mixed with a list, gives undef.
   */
  public ScorchValue combine(ScorchValue otherval,char op) {
    ScorchValue newval;
    Double otherval_num =otherval.getNumber();
    if (number!=null && otherval_num!=null) {
        double newval_num;
        if      (op=='+') newval_num=number+otherval_num;
        else if (op=='-') newval_num=number-otherval_num;
        else {
          newval=new ScorchValue();
          return newval;
        }
        newval=new ScorchValue(newval_num);
    } else {
      List otherval_lis=otherval.getList();
      if (elements!=null && otherval_lis!=null) {
        if (elements.size()!=otherval_lis.size()) {
          newval=new ScorchValue();
        } else {
          List newval_lis=new ArrayList();
          for(int i=0; i<elements.size(); i++) {
            newval_lis.add( ((ScorchValue)elements.get(i)).combine( (ScorchValue) otherval_lis.get(i),op) );
          }
          return new ScorchValue(newval_lis);
        }
      } else {
        newval=new ScorchValue();
      }
    }
    return newval;
  }
  public void   reset() {
    text= "undef";
    number= null;
    elements= null;
    type= "undef";
  }
  public void   setNumber(double x) {
    text="";
    number=x;
    elements=null;
    this.type="double";
  }
  public void setFromString(String s) {
    text="";
    elements=null;
    number=null;
    // Text with a double quote at each end is a string literal, and the quotes are removed.
    if(s.charAt(0)=='"' && s.charAt(s.length()-1)=='"') {
      text=s.substring(1,s.length()-1);
      type="string";
    } else {
      try {
        number=Double.parseDouble(s);
        type="double";
      } catch (NumberFormatException nfe) {
        number=null;
      }
      // Text that is not a number is kept as a raw token, for example a name.
      if(number==null) {
        text=s;
        type="raw";
      }
    }
  }
  public void   setList(List v) {
    text="";
    number=null;
    elements=v;
    type="array";
  }
  /**
   * Multiplies a number, or each list element recursively, by d: [1,[2,3]] times 2 gives
   * [2,[4,6]]. Other values give undef.
   */
  public ScorchValue multiply(double d) {
    ScorchValue scval;
    if(number!=null) {
      scval=new ScorchValue(number*d);
    } else if (elements!=null) {
      List newarray=new ArrayList();
      for(int i=0; i<elements.size(); i++) {
        newarray.add( ((ScorchValue)elements.get(i)).multiply(d) );
      }
      return new ScorchValue(newarray);
    } else {
      scval=new ScorchValue();
    }
    return scval;
  }
  public String getType() {
    return this.type;
  }
  /**
   * Divides d by the number, or by each element of a list, as d/[a,b] needs.
   */
  public ScorchValue divide(double d) {
    ScorchValue scval;

    if(number!=null) {
      // With number 4, divide(2) gives 0.5.
      scval=new ScorchValue(d/number);
    } else if (elements!=null) {
      List newarray=new ArrayList();
      for(int i=0; i<elements.size(); i++) {
        newarray.add( ((ScorchValue)elements.get(i)).divide(d) );
      }
      return new ScorchValue(newarray);
    } else {
      scval=new ScorchValue();
    }
    return scval;
  }
  public  String getText() {
    return text;
  }
  /**
   * Strings are returned without quotes, while every other type has its text wrapped in single
   * quotes.
   */
  public String quoted() {
    if(this.type.equals("string")) {
      return text;
    } else {
      return "'"+text+"'";
    }
  }
  public  Double getNumber() {
    return number;
  }
  public int   toInt() {

    int intval=0;
    if(number!=null) {
      // Floors rather than truncates: 2.7 gives 2 and -0.5 gives -1.
      intval=(int) Math.floor(number);
    } else if (elements!=null && elements.size()==1 ){
  	//A single-element list is treated as a scalar.
  	Double element_contents=((ScorchValue) elements.get(0)).getNumber();
  	if(element_contents==null) {
      		throw new Error ("Value of "+elements.get(0)+" is null");
  	} else {
      		intval=(int) Math.floor(element_contents);
  	}
    } else {
      // Anything else, including strings, undef and longer lists, becomes 0 and is only logged.
      System.out.println("SCVAL: Returning Zero int value for : "+this);
    }
    return intval;
  }
  public boolean toBoolean() {
    boolean logval;

    if(this.type.equals("double")) {
      // Only numbers above 1e-07 count as true, so 0 and all negatives are false.
      logval=(number > 1e-07) ? true : false;
    } else if (this.type.equals("string")) {
      // Strings and raw tokens are true only for the exact text "true".
      logval=text.equals("true") ? true : false;
    } else if (this.type.equals("raw")) {
      logval=text.equals("true") ? true : false;
    } else if (this.type.equals("array")) {
      logval=false;
      System.out.println("SCVAL: Returning false for boolean call on array");
    } else if (this.type.equals("undef")) {
      logval=false;
      System.out.println("SCVAL: Returning boolean 'false' for undefined variable");
    } else {
      logval=false;
      System.out.println("SCVAL: Returning false for unknown data type");
    }
    return logval;
  }
  public List  getList() {
    return elements;
  }

  @Override
  public String toString() {
    String text_rep;
    if(this.type.equals("undef")) {
      // Raw tokens print as undef as well.
      text_rep="\"undef\"";
    } else if (this.type.equals("raw")) {
      text_rep="\"undef\"";
    } else if (this.type.equals("string")) {
      text_rep="\""+text+"\"";
    } else if (number!=null) {
      //Do not display fraction for integer values...
      if(number.doubleValue()==(long) number.doubleValue()) text_rep=String.format(Locale.US,"%d", (long) number.doubleValue());
      else text_rep = String.format(Locale.US,"%g", number);
    } else if (elements!=null) {
      // Elements print through their own toString, giving a form like [1, "a"].
      text_rep=elements.toString();
    } else {
      throw new Error("Encountered broken SCVAL data: typ= "+this.type);
    }
    return text_rep;
  }
}
