/*
 * Declares an empty class whose package-private constructor does nothing.
 */
package com.renvora.scorchcad;

public class ScadSupport
{

  ScadSupport()
  {

  }

}
