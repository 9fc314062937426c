/*
 * Builds 2D SCAD programs through AppDriver and checks the sketch's area or, after an extrusion,
 * the solid's volume against closed-form values derived from segment counts. volume() measures
 * independently and also fails the test when the mesh is open, non-planar, concave or wrongly
 * wound. writeDxf writes one two-layer DXF fixture that the rotate, import and in-app tests share.
 */
package com.renvora.scorchcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 2D shapes, their booleans, extrusions, projection and DXF import, as SCAD programs use them. */
@RunWith(RobolectricTestRunner.class)
public class SketchTest {

    /**
     * The volume of a solid, checking that it is closed (every edge met once each way) and that
     * its faces are planar, convex and counterclockwise seen from outside (so the volume is
     * positive).
     */
    static double volume(CadModel model) {
        double volume = 0;
        // Each directed edge adds 1 for a→b and −1 for b→a. In a closed mesh with consistent
        // winding the neighbouring face walks the edge the other way, so every count returns to 0.
        Map<String, Integer> edges = new HashMap<>();
        for (Polygon face : model.polygons) {
            Vertex[] v = face.vertices;
            for (int i = 0; i < v.length; i++) {
                Vec3 a = v[i].position, b = v[(i + 1) % v.length].position, c = v[(i + 2) % v.length].position;
                assertEquals(face.plane.offset, face.plane.normal.dot(a), 1e-6);
                // At each corner the turn from a→b to b→c must not point against the normal, which
                // holds only for convex, counterclockwise faces.
                assertTrue(b.subtract(a).cross(c.subtract(b)).dot(face.plane.normal) > -1e-9);
                edges.merge(key(a) + key(b), 1, Integer::sum);
                edges.merge(key(b) + key(a), -1, Integer::sum);
                // Fans the face from vertex 0 and adds each triangle's signed tetrahedron volume
                // with the origin, v0 · (a × b) / 6. The first and last i are skipped because
                // their triangles would include v0 twice.
                if (i > 0 && i < v.length - 1) volume += v[0].position.dot(a.cross(b)) / 6;
            }
        }
        for (Map.Entry<String, Integer> edge : edges.entrySet()) assertEquals(edge.getKey(), 0, (int) edge.getValue());
        return volume;
    }

    static String key(Vec3 p) {
        // Rounding to 1e-4 lets positions computed in different ways share a key; the trailing ;
        // keeps two joined keys unambiguous as an edge key.
        return Math.round(p.x * 1e4) + "," + Math.round(p.y * 1e4) + "," + Math.round(p.z * 1e4) + ";";
    }

    static double area(String scad) {
        return AppDriver.build(scad).sketch.area.getArea();
    }

    /** Layer A: a 10×10 square of lines with a circle (r 2, 7 segments) in it; layer B: a closed 3×3 LWPOLYLINE at x 20. */
    static File writeDxf(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        // Group code 0 starts an entity, 8 names its layer, 10/20 and 11/21 give start and end
        // x/y, and 40 gives the radius. The LWPOLYLINE has 4 vertices (90) and flag 1 (70), which
        // marks it closed.
        StringBuilder text = new StringBuilder("0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1015\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n");
        double[][] corners = {{0, 0}, {10, 0}, {10, 10}, {0, 10}, {0, 0}};
        for (int i = 0; i < 4; i++) {
            text.append(String.format("0\nLINE\n8\nA\n10\n%s\n20\n%s\n11\n%s\n21\n%s\n", corners[i][0], corners[i][1], corners[i + 1][0], corners[i + 1][1]));
        }
        text.append("0\nCIRCLE\n8\nA\n10\n5\n20\n5\n40\n2\n");
        text.append("0\nLWPOLYLINE\n8\nB\n90\n4\n70\n1\n10\n20\n20\n0\n10\n23\n20\n0\n10\n23\n20\n3\n10\n20\n20\n3\n0\nENDSEC\n0\nEOF\n");
        Files.write(file.toPath(), text.toString().getBytes());
        return file;
    }

    /**
     * This is the area of the 7-gon of radius 2 that the circle becomes: 7/2 · r² · sin(2π/7) with
     * r² = 4, about 10.94.
     */
    static final double HOLE = 3.5 * 4 * Math.sin(2 * Math.PI / 7);

    @Test
    public void shapesExtruded() {
        // 2 × 3 × 2 = 12. Below, a regular 10-gon of radius 3 has area 10/2 · 9 · sin(2π/10), and
        // the holed square leaves 100 − 4.
        assertEquals(12, volume(AppDriver.build("linear_extrude(height=2) square([2,3]);")), 1e-9);
        // r 3 with $fa 12 and $fs 2: min(30, 9.42) gives 10 segments
        assertEquals(5 * 9 * Math.sin(Math.PI / 5), volume(AppDriver.build("linear_extrude(height=1) circle(r=3);")), 1e-9);
        // the second path lies inside the first, so it is a hole
        assertEquals(96, volume(AppDriver.build("linear_extrude(height=1) polygon(points=[[0,0],[10,0],[10,10],[0,10],[2,2],[4,2],[4,4],[2,4]], paths=[[0,1,2,3],[4,5,6,7]]);")), 1e-9);
    }

    @Test
    public void booleansAndTransforms2D() {
        String two = "{square(10); translate([5,5]) square(10);}";
        // Squares 0..10 and 5..15 overlap in a 5×5 square, so the union is 100 + 100 − 25 = 175
        // and the difference is 100 − 25 = 75.
        assertEquals(175, volume(AppDriver.build("linear_extrude(height=1) union()" + two)), 1e-9);
        assertEquals(75, volume(AppDriver.build("linear_extrude(height=1) difference()" + two)), 1e-9);
        assertEquals(25, area("intersection()" + two), 1e-9);
        // The hull fills the 15×15 box except two corner triangles of 12.5 each, so 225 − 25 =
        // 200.
        assertEquals(200, area("hull()" + two), 1e-9);
        // a mirrored area still extrudes to an outward-facing solid
        CadModel mirrored = AppDriver.build("linear_extrude(height=1) mirror([1,0,0]) square([2,5]);");
        assertEquals(10, volume(mirrored), 1e-9);
        assertEquals(-1, mirrored.getBounds()[0], 1e-9); // center x
    }

    @Test
    public void linearExtrude() {
        // a 10×4 bar turned 90° clockwise in 5 slices and halved at the top, centered on z
        CadModel twisted = AppDriver.build("linear_extrude(height=10, center=true, twist=90, slices=5, scale=0.5) square([10,4]);");
        volume(twisted);
        // The count is 44 polygons.
        assertEquals(4 * 5 * 2 + 2 * 2, twisted.polygons.length);
        boolean turnedClockwise = false;
        for (Polygon face : twisted.polygons) {
            for (Vertex v : face.vertices) {
                assertTrue(Math.abs(v.position.z) <= 5 + 1e-9);
                // The corner 10,0 halved at the top is 5,0; turned 90° clockwise, it lands at
                // 0,−5, at z 5.
                turnedClockwise |= key(v.position).equals(key(new Vec3(null, 0, -5, 5)));
            }
        }
        assertTrue(turnedClockwise);
        // area at height t is 4·(1+t)(1-t/2), integrated over 3
        assertEquals(13, volume(AppDriver.build("linear_extrude(height=3, scale=[2,0.5]) square(2);")), 1e-9);
        // every child is extruded, not only the last
        assertEquals(4, volume(AppDriver.build("linear_extrude(height=2) {square(1); translate([2,0]) square(1);}")), 1e-9);
    }

    @Test
    public void rotateExtrude() throws Exception {
        // An n-gon of radius r has area n/2 · r² · sin(2π/n). Revolving a 1-high band from r 2 to
        // 3 with 40 segments therefore gives 20 · sin(2π/40) · (3² − 2²).
        double sector = 20 * Math.sin(2 * Math.PI / 40);
        assertEquals(sector * (9 - 4), volume(AppDriver.build("rotate_extrude($fn=40) translate([2,0]) square(1);")), 1e-9);
        assertEquals(sector * (9 - 4 + 36 - 25), volume(AppDriver.build("rotate_extrude($fn=40) {translate([2,0]) square(1); translate([5,0]) square(1);}")), 1e-9);
        // the DXF's 3×3 square at x 20..23 turned with 30 segments, counted at radius 23
        String path = writeDxf("ring.dxf").getPath();
        // 15 is 30/2, the ring spans r² from 400 to 529, and the height is 3.
        double expected = 15 * Math.sin(2 * Math.PI / 30) * (23 * 23 - 20 * 20) * 3;
        assertEquals(expected, volume(AppDriver.build("rotate_extrude(file=\"" + path + "\", layer=\"B\");")), 1e-9);
    }

    @Test
    public void projection() {
        // a cone from r 2 at z -1 to a point at z 1, 8 sides: its shadow has r 2, its section r 1
        String cone = " cylinder(r1=2, r2=0, h=2, center=true, $fn=8);";
        // The 8-gon of radius 2 has area 4 · 4 · sin(π/4) = 8√2; cut at z 0 the radius is 1,
        // giving 2√2.
        assertEquals(8 * Math.sqrt(2), area("projection(cut=false)" + cone), 1e-4);
        assertEquals(2 * Math.sqrt(2), area("projection(cut=true)" + cone), 1e-4);
    }

    @Test
    public void dxfImport() throws Exception {
        String path = writeDxf("part.dxf").getPath();
        // Layer A is the 10×10 square less the circle, extruded to height 2.
        assertEquals(2 * (100 - HOLE), volume(AppDriver.build("linear_extrude(height=2) import(\"" + path + "\", layer=\"A\");")), 1e-4);
        // Without a layer both layers count, giving 100 − HOLE + 9; scaling by 2 makes the area
        // four times larger.
        assertEquals(4 * (109 - HOLE), area("import(file=\"" + path + "\", scale=2);"), 1e-4);
        // an open line encloses nothing, and so does a layer the file lacks
        File open = new File(Environment.getExternalStorageDirectory(), "open.dxf");
        Files.write(open.toPath(), "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n0\n20\n0\n11\n5\n21\n0\n0\nENDSEC\n0\nEOF\n".getBytes());
        String[] failing = {"import(\"" + open.getPath() + "\");", "import(\"" + path + "\", layer=\"C\");"};
        for (String scad : failing) {
            try {
                AppDriver.build(scad);
                fail(scad);
            } catch (Error e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("No closed area in DXF file"));
            }
        }
    }

    @Test
    public void openDxfInApp() throws Exception {
        ScorchCADActivity activity = AppDriver.start();
        String name = writeDxf("part.dxf").getName();
        activity.findViewById(R.id.button_open).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = chooser.getListView();
        int index = 0;
        while (!name.equals(list.getAdapter().getItem(index))) index++;
        shadowOf(chooser).clickOnItem(index);
        // After the build, the status reports bounds up to 23, 10, 1: layer B reaches x 23, the
        // square reaches y 10 and the extrusion reaches z 1.
        AppDriver.awaitBuild();
        // both layers, extruded to the default height 1
        assertTrue(ScorchCADActivity.statusMessage, ScorchCADActivity.statusMessage.contains("to [23.000, 10.000, 1.000]"));
        assertTrue(ScorchCADActivity.code.contains("import(\"" + Environment.getExternalStorageDirectory() + "/" + name + "\")"));
    }

    @Test
    public void twoDimensionalProgramIsDrawn() {
        ScorchCADActivity activity = AppDriver.start();
        ScorchCADActivity.code = "difference() { square(10); circle(3); }";
        AppDriver.compile(activity);
        assertTrue(ScorchCADActivity.statusMessage, ScorchCADActivity.statusMessage.contains("Model build time"));
        assertTrue(activity.renderer.mModelData != null);
    }
}
