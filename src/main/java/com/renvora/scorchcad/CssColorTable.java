/*
 * Maps lowercase color names to four-component colors scaled to the range 0 to 1. The constructor
 * fills a name table with integer components from 0 to 255. parseColor strips double-quote
 * characters from its argument, looks the result up in that table and divides each component by
 * 255. Names not found yield the shared defaultColor array. parseColor only reads the table, and
 * Java's construction order makes sure the constructor has filled it before any call.
 */
package com.renvora.scorchcad;

import java.util.HashMap;
import java.util.Map;

/**
 * The only constructor has no access modifier, so code outside this package cannot create an
 * instance, even though the class and parseColor are public.
 */
public class CssColorTable {
    
    /**
     * Raw map from a name String to an int[4] holding red, green and blue from 0 to 255 plus a
     * fourth value of 0. Every key is lowercase with no spaces, and lookup is an exact match, so
     * "Red" or "dark blue" miss and get the default. The casts in parseColor rely on every value
     * being an int[] with at least four elements.
     */
    Map colorTable = new HashMap();
    /**
     * Returned as-is for unknown names, so every miss hands back this same array rather than a
     * copy. A caller that writes into it changes what later misses return. Its fourth value of 0
     * matches the fourth value of every table entry.
     */
    double defaultColor[] = {0.5,0.5,0.5, 0};
    
    /**
     * Each put creates a new array, so synonyms such as gray and grey, or aqua and cyan, are
     * separate keys holding equal but distinct arrays. A new name needs four ints in red, green,
     * blue, fourth order, because parseColor reads indices 0 to 3 without checking the length.
     * Putting an existing key again silently replaces the earlier entry.
     */
    CssColorTable() {
        colorTable.put("aliceblue", new int[]{240,248,255, 0});
        colorTable.put("antiquewhite", new int[]{250,235,215, 0});
        colorTable.put("aqua", new int[]{  0,255,255, 0});
        colorTable.put("aquamarine", new int[]{127,255,212, 0});
        colorTable.put("azure", new int[]{240,255,255, 0});
        colorTable.put("beige", new int[]{245,245,220, 0});
        colorTable.put("bisque", new int[]{255,228,196, 0});
        colorTable.put("black", new int[]{  0,  0,  0, 0});
        colorTable.put("blanchedalmond", new int[]{255,235,205, 0});
        colorTable.put("blue", new int[]{  0,  0,255, 0});
        colorTable.put("blueviolet", new int[]{138, 43,226, 0});
        colorTable.put("brown", new int[]{165, 42, 42, 0});
        colorTable.put("burlywood", new int[]{222,184,135, 0});
        colorTable.put("cadetblue", new int[]{ 95,158,160, 0});
        colorTable.put("chartreuse", new int[]{127,255,  0, 0});
        colorTable.put("chocolate", new int[]{210,105, 30, 0});
        colorTable.put("coral", new int[]{255,127, 80, 0});
        colorTable.put("cornflowerblue", new int[]{100,149,237, 0});
        colorTable.put("cornsilk", new int[]{255,248,220, 0});
        colorTable.put("crimson", new int[]{220, 20, 60, 0});
        colorTable.put("cyan", new int[]{  0,255,255, 0});
        colorTable.put("darkblue", new int[]{  0,  0,139, 0});
        colorTable.put("darkcyan", new int[]{  0,139,139, 0});
        colorTable.put("darkgoldenrod", new int[]{184,134, 11, 0});
        colorTable.put("darkgray", new int[]{169,169,169, 0});
        colorTable.put("darkgreen", new int[]{  0,100,  0, 0});
        colorTable.put("darkgrey", new int[]{169,169,169, 0});
        colorTable.put("darkkhaki", new int[]{189,183,107, 0});
        colorTable.put("darkmagenta", new int[]{139,  0,139, 0});
        colorTable.put("darkolivegreen", new int[]{ 85,107, 47, 0});
        colorTable.put("darkorange", new int[]{255,140,  0, 0});
        colorTable.put("darkorchid", new int[]{153, 50,204, 0});
        colorTable.put("darkred", new int[]{139,  0,  0, 0});
        colorTable.put("darksalmon", new int[]{233,150,122, 0});
        colorTable.put("darkseagreen", new int[]{143,188,143, 0});
        colorTable.put("darkslateblue", new int[]{ 72, 61,139, 0});
        colorTable.put("darkslategray", new int[]{ 47, 79, 79, 0});
        colorTable.put("darkslategrey", new int[]{ 47, 79, 79, 0});
        colorTable.put("darkturquoise", new int[]{  0,206,209, 0});
        colorTable.put("darkviolet", new int[]{148,  0,211, 0});
        colorTable.put("deeppink", new int[]{255, 20,147, 0});
        colorTable.put("deepskyblue", new int[]{  0,191,255, 0});
        colorTable.put("dimgray", new int[]{105,105,105, 0});
        colorTable.put("dimgrey", new int[]{105,105,105, 0});
        colorTable.put("dodgerblue", new int[]{ 30,144,255, 0});
        colorTable.put("firebrick", new int[]{178, 34, 34, 0});
        colorTable.put("floralwhite", new int[]{255,250,240, 0});
        colorTable.put("forestgreen", new int[]{ 34,139, 34, 0});
        colorTable.put("fuchsia", new int[]{255,  0,255, 0});
        colorTable.put("gainsboro", new int[]{220,220,220, 0});
        colorTable.put("ghostwhite", new int[]{248,248,255, 0});
        colorTable.put("gold", new int[]{255,215,  0, 0});
        colorTable.put("goldenrod", new int[]{218,165, 32, 0});
        colorTable.put("gray", new int[]{128,128,128, 0});
        colorTable.put("green", new int[]{  0,128,  0, 0});
        colorTable.put("greenyellow", new int[]{173,255, 47, 0});
        colorTable.put("grey", new int[]{128,128,128, 0});
        colorTable.put("honeydew", new int[]{240,255,240, 0});
        colorTable.put("hotpink", new int[]{255,105,180, 0});
        colorTable.put("indianred", new int[]{205, 92, 92, 0});
        colorTable.put("indigo", new int[]{ 75,  0,130, 0});
        colorTable.put("ivory", new int[]{255,255,240, 0});
        colorTable.put("khaki", new int[]{240,230,140, 0});
        colorTable.put("lavender", new int[]{230,230,250, 0});
        colorTable.put("lavenderblush", new int[]{255,240,245, 0});
        colorTable.put("lawngreen", new int[]{124,252,  0, 0});
        colorTable.put("lemonchiffon", new int[]{255,250,205, 0});
        colorTable.put("lightblue", new int[]{173,216,230, 0});
        colorTable.put("lightcoral", new int[]{240,128,128, 0});
        colorTable.put("lightcyan", new int[]{224,255,255, 0});
        colorTable.put("lightgoldenrodyellow", new int[]{250,250,210, 0});
        colorTable.put("lightgray", new int[]{211,211,211, 0});
        colorTable.put("lightgreen", new int[]{144,238,144, 0});
        colorTable.put("lightgrey", new int[]{211,211,211, 0});
        colorTable.put("lightpink", new int[]{255,182,193, 0});
        colorTable.put("lightsalmon", new int[]{255,160,122, 0});
        colorTable.put("lightseagreen", new int[]{ 32,178,170, 0});
        colorTable.put("lightskyblue", new int[]{135,206,250, 0});
        colorTable.put("lightslategray", new int[]{119,136,153, 0});
        colorTable.put("lightslategrey", new int[]{119,136,153, 0});
        colorTable.put("lightsteelblue", new int[]{176,196,222, 0});
        colorTable.put("lightyellow", new int[]{255,255,224, 0});
        colorTable.put("lime", new int[]{  0,255,  0, 0});
        colorTable.put("limegreen", new int[]{ 50,205, 50, 0});
        colorTable.put("linen", new int[]{250,240,230, 0});
        colorTable.put("magenta", new int[]{255,  0,255, 0});
        colorTable.put("maroon", new int[]{128,  0,  0, 0});
        colorTable.put("mediumaquamarine", new int[]{102,205,170, 0});
        colorTable.put("mediumblue", new int[]{  0,  0,205, 0});
        colorTable.put("mediumorchid", new int[]{186, 85,211, 0});
        colorTable.put("mediumpurple", new int[]{147,112,219, 0});
        colorTable.put("mediumseagreen", new int[]{ 60,179,113, 0});
        colorTable.put("mediumslateblue", new int[]{123,104,238, 0});
        colorTable.put("mediumspringgreen", new int[]{  0,250,154, 0});
        colorTable.put("mediumturquoise", new int[]{ 72,209,204, 0});
        colorTable.put("mediumvioletred", new int[]{199, 21,133, 0});
        colorTable.put("midnightblue", new int[]{ 25, 25,112, 0});
        colorTable.put("mintcream", new int[]{245,255,250, 0});
        colorTable.put("mistyrose", new int[]{255,228,225, 0});
        colorTable.put("moccasin", new int[]{255,228,181, 0});
        colorTable.put("navajowhite", new int[]{255,222,173, 0});
        colorTable.put("navy", new int[]{  0,  0,128, 0});
        colorTable.put("oldlace", new int[]{253,245,230, 0});
        colorTable.put("olive", new int[]{128,128,  0, 0});
        colorTable.put("olivedrab", new int[]{107,142, 35, 0});
        colorTable.put("orange", new int[]{255,165,  0, 0});
        colorTable.put("orangered", new int[]{255, 69,  0, 0});
        colorTable.put("orchid", new int[]{218,112,214, 0});
        colorTable.put("palegoldenrod", new int[]{238,232,170, 0});
        colorTable.put("palegreen", new int[]{152,251,152, 0});
        colorTable.put("paleturquoise", new int[]{175,238,238, 0});
        colorTable.put("palevioletred", new int[]{219,112,147, 0});
        colorTable.put("papayawhip", new int[]{255,239,213, 0});
        colorTable.put("peachpuff", new int[]{255,218,185, 0});
        colorTable.put("peru", new int[]{205,133, 63, 0});
        colorTable.put("pink", new int[]{255,192,203, 0});
        colorTable.put("plum", new int[]{221,160,221, 0});
        colorTable.put("powderblue", new int[]{176,224,230, 0});
        colorTable.put("purple", new int[]{128,  0,128, 0});
        colorTable.put("red", new int[]{255,  0,  0, 0});
        colorTable.put("rosybrown", new int[]{188,143,143, 0});
        colorTable.put("royalblue", new int[]{ 65,105,225, 0});
        colorTable.put("saddlebrown", new int[]{139, 69, 19, 0});
        colorTable.put("salmon", new int[]{250,128,114, 0});
        colorTable.put("sandybrown", new int[]{244,164, 96, 0});
        colorTable.put("seagreen", new int[]{ 46,139, 87, 0});
        colorTable.put("seashell", new int[]{255,245,238, 0});
        colorTable.put("sienna", new int[]{160, 82, 45, 0});
        colorTable.put("silver", new int[]{192,192,192, 0});
        colorTable.put("skyblue", new int[]{135,206,235, 0});
        colorTable.put("slateblue", new int[]{106, 90,205, 0});
        colorTable.put("slategray", new int[]{112,128,144, 0});
        colorTable.put("slategrey", new int[]{112,128,144, 0});
        colorTable.put("snow", new int[]{255,250,250, 0});
        colorTable.put("springgreen", new int[]{  0,255,127, 0});
        colorTable.put("steelblue", new int[]{ 70,130,180, 0});
        colorTable.put("tan", new int[]{210,180,140, 0});
        colorTable.put("teal", new int[]{  0,128,128, 0});
        colorTable.put("thistle", new int[]{216,191,216, 0});
        colorTable.put("tomato", new int[]{255, 99, 71, 0});
        colorTable.put("turquoise", new int[]{ 64,224,208, 0});
        colorTable.put("violet", new int[]{238,130,238, 0});
        colorTable.put("wheat", new int[]{245,222,179, 0});
        colorTable.put("white", new int[]{255,255,255, 0});
        colorTable.put("whitesmoke", new int[]{245,245,245, 0});
        colorTable.put("yellow", new int[]{255,255,  0, 0});
        colorTable.put("yellowgreen", new int[]{154,205, 50, 0});        
        
    }
    
    /**
     * A null argument throws NullPointerException because replaceAll is called on it. An empty
     * string, or one that is empty after quote removal, is not a key and yields defaultColor.
     */
    public double[] parseColor(String colorString) {
        // This starting value is never returned: the found branch overwrites all four entries, and
        // the other branch replaces the whole array.
        double[] color = new double[]{1,1,1, 0.5};
        // Removes every double-quote character anywhere in the string, not only at the ends, so
        // "\"navy\"" and na"vy both become navy. Whitespace is kept, so " red" misses the table.
        String colorToFind = colorString.replaceAll("\\x22","");
        // Example: "coral" maps to {255,127,80,0}, which gives 1.0, 127/255 ≈ 0.498, 80/255 ≈
        // 0.314 and 0.0.
        if(colorTable.containsKey(colorToFind)) {
            // A hit returns the fresh array built above, unlike a miss. The table arrays are only
            // read here, so changes to the result never reach the table. Each line repeats the map
            // lookup, and all four read the same entry.
            color[0] = ((int[]) colorTable.get(colorToFind))[0]/255.0;
            color[1] = ((int[]) colorTable.get(colorToFind))[1]/255.0;
            color[2] = ((int[]) colorTable.get(colorToFind))[2]/255.0;
            // The fourth int is 0 in every entry, so names found in the table always get 0.0 here.
            color[3] = ((int[]) colorTable.get(colorToFind))[3]/255.0;
        } else {
            color = defaultColor; // Unknown names fall back to the default grey
        }
        return color;
    }
}
