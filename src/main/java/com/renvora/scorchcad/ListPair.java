/*
 * Two parallel untyped lists held as one object.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;

class ListPair {
       public  List primary =new ArrayList();
       public  List secondary=new ArrayList();
    }
