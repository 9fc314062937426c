/*
 * Tests the geometry engine by building SCAD text and checking bounds, volumes, colours and logs,
 * and tests the app by driving the activity through AppDriver. check compares getBounds' centre
 * and size with the expected values and the signed volume that volume computes. The app tests read
 * the status text, the renderer's vertex counts and the last toast after a Compile press.
 */
package com.renvora.scorchcad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The geometry engine through SCAD text, as Compile builds it, and through the app. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /** Volume enclosed by the faces (fans); negative when they face inward. */
    static double volume(CadModel model) {
        double sum = 0;
        for (Polygon face : model.polygons) {
            Vec3 a = face.vertices[0].position;
            for (int j = 1; j < face.vertices.length - 1; j++) {
                // Each fan triangle a, v_j, v_j+1 with the origin forms a tetrahedron; the triple
                // product is six times its signed volume, so outward faces sum to a positive
                // value.
                sum += a.dot(face.vertices[j].position.cross(face.vertices[j + 1].position));
            }
        }
        return sum / 6;
    }

    /** Checks {centre, size} of the bounds and the volume. */
    static void check(String scad, double x, double y, double z, double size, double volume) {
        CadModel model = AppDriver.build(scad);
        // getBounds gives the centre's x, y and z and then the largest extent: cube([2,4,6]) has
        // size 6.
        assertArrayEquals(scad, new double[] {x, y, z, size}, model.getBounds(), 1e-6);
        // Tolerance scales with the volume once it is above 1.
        assertEquals(scad, volume, volume(model), 1e-6 * Math.max(1, volume));
    }

    // job 14
    @Test
    public void shapes() {
        check("cube(10);", 5, 5, 5, 10, 1000);
        check("cube([2,4,6],center=true);", 0, 0, 0, 6, 48);
        // 8 segments: an octagon of circumradius 2, area 8*sqrt(2)
        check("cylinder(h=3,r=2,$fn=8);", 0, 0, 1.5, 4, 3 * 8 * Math.sqrt(2));
        // A cone is a third of base times height: 8√2 · 3 / 3.
        check("cylinder(h=3,r1=2,r2=0,center=true,$fn=8);", 0, 0, 0, 4, 8 * Math.sqrt(2));
        CadModel sphere = AppDriver.build("sphere(r=5,$fn=40);");
        double[] b = sphere.getBounds();
        assertEquals(0, b[0], 1e-9);
        // The polygon sphere lies inside the true one, so its size is at most 10.
        assertTrue(b[3] > 9.9 && b[3] <= 10);
        double v = volume(sphere);
        // Within 3% below the true volume 4/3·π·125.
        assertTrue(v > 0.97 * 4 / 3 * Math.PI * 125 && v < 4 / 3.0 * Math.PI * 125);
        // The corner tetrahedron has volume 3³/6 = 4.5.
        check("polyhedron(points=[[0,0,0],[3,0,0],[0,3,0],[0,0,3]],faces=[[0,2,1],[0,1,3],[0,3,2],[1,2,3]]);", 1.5, 1.5, 1.5, 3, 4.5);
    }

    // job 16
    @Test
    public void booleans() {
        // 1000 + 1000 minus the 5-cube overlap of 125; the bounds span 0 to 15.
        check("union(){cube(10);translate([5,5,5])cube(10);}", 7.5, 7.5, 7.5, 15, 1875);
        check("difference(){cube(10);translate([5,5,5])cube(10);}", 5, 5, 5, 10, 875);
        check("intersection(){cube(10);translate([5,5,5])cube(10);}", 7.5, 7.5, 7.5, 5, 125);
        // The hull spans 0 to 30 in x: 30·10·10.
        check("hull(){cube(10);translate([20,0,0])cube(10);}", 15, 5, 5, 30, 3000);
        check("render(){cube(10);translate([5,0,0])cube(10);}", 7.5, 5, 5, 15, 1500);
        // assy keeps both solids without a boolean: 24 faces, twice the volume
        CadModel assy = AppDriver.build("assy(){cube(10);translate([5,0,0])cube(10);}");
        assertEquals(12, assy.polygons.length);
        // The overlap is counted twice, since no boolean removes it.
        assertEquals(2000, volume(assy), 1e-6);
        // a sphere hollowed by a smaller one, through the deep BSP trees of curved solids
        CadModel shell = AppDriver.build("difference(){sphere(5,$fn=30);sphere(4,$fn=30);}");
        double outer = volume(AppDriver.build("sphere(5,$fn=30);"));
        // With the same $fn the inner sphere is the outer scaled by 0.8, so it holds 0.8³ = 0.512
        // of its volume.
        assertEquals(outer * (1 - 0.512), volume(shell), 1e-6 * outer);
    }

    // job 17
    @Test
    public void transforms() {
        check("translate([1,2,3])cube(2);", 2, 3, 4, 2, 8);
        // Turning about z maps x 0..10, y 0..20 to x -20..0, y 0..10.
        check("rotate([0,0,90])cube([10,20,30]);", -10, 5, 15, 30, 6000);
        // Turning about x maps y 0..20 to z 0..20 and z 0..30 to y -30..0.
        check("rotate([90,0,0])cube([10,20,30]);", 5, -15, 10, 30, 6000);
        // After the x turn, the y turn maps z 0..20 to x 0..20 and x 0..10 to z -10..0.
        check("rotate([90,90,0])cube([10,20,30]);", 10, -15, -5, 30, 6000);
        check("rotate(a=90,v=[1,0,0])cube([10,20,30]);", 5, -15, 10, 30, 6000);
        check("rotate(90)cube([10,20,30]);", -10, 5, 15, 30, 6000);
        check("mirror([1,0,0])cube([1,2,3]);", -0.5, 1, 1.5, 3, 6);
        // Negative scale flips z to -1..0, and the volume stays 6 because faces keep facing out.
        check("scale([2,3,-1])cube(1);", 1, 1.5, -0.5, 3, 6);
        check("resize([4,6,8])cube(2);", 2, 3, 4, 8, 192);
        // The fourth matrix row is taken as 0,0,0,1: the cubes move to x 5..6 and 7..8 and stretch
        // to z 0..2, 2 units each.
        check("multmatrix([[1,0,0,5],[0,1,0,0],[0,0,2,0]]){cube(1);translate([2,0,0])cube(1);}", 6.5, 0.5, 1, 3, 4);
        // No warnings were logged by the last build.
        assertTrue(AppDriver.lastLog, AppDriver.lastLog.isEmpty());
        // color: a name (0..255 kept) and a vector; the copy's faces change, the rest keeps its colour
        CadModel colored = AppDriver.build("union(){color(\"red\")cube(1);color([0,0.5,1])translate([2,0,0])cube(1);translate([4,0,0])cube(1);}");
        String colors = "";
        for (Polygon face : colored.polygons) colors += face.style.colorString() + " ";
        // The uncoloured cube keeps 255/220/50/1; 0.5 appears as 128.
        assertTrue(colors, colors.contains("255/0/0/0") && colors.contains("0/128/255/1") && colors.contains("255/220/50/1"));
        float[] faceColors = AppDriver.build("color([0,0.5,1])cube(1);").getFaceColors();
        // Face colours come back in 0..1 as red, green, blue and alpha.
        assertArrayEquals(new float[] {0, 128 / 255f, 1, 1}, java.util.Arrays.copyOf(faceColors, 4), 1e-6f);
        // modifiers: * drops its statement, ! # % colour it
        check("union(){cube(1);*translate([5,0,0])cube(1);}", 0.5, 0.5, 0.5, 1, 1);
        assertEquals("255/0/0/1", AppDriver.build("!cube(1);").polygons[0].style.colorString());
        assertEquals("255/192/203/1", AppDriver.build("#cube(1);").polygons[0].style.colorString());
        assertEquals("128/128/128/1", AppDriver.build("%cube(1);").polygons[0].style.colorString());
    }

    // job 20
    @Test
    public void language() {
        String scad = "function twice(x) = 2*x;\n"
                + "module block(size=1, lift=0) { translate([0,0,lift]) cube(size); }\n"
                + "n = 3;\n"
                + "for (i = [0:n-1]) translate([twice(i)*2,0,0]) block();\n"
                + "block(2, lift=5);\n"
                + "intersection_for (k = [0,1]) translate([k,0,0]) cube([2,1,1]);\n"
                + "if (n > 5) echo(\"big\"); else if (n > 2) echo(\"middle\", twice(n)); else echo(\"small\");\n";
        // unit cubes at x 0, 4, 8; a 2-cube at z 5..7; the intersection [1,2]x[0,1]x[0,1] (a union would be 3)
        check(scad, 4.5, 1, 3.5, 9, 3 + 8 + 1);
        // Only the middle branch echoes, with twice(3) = 6.
        assertEquals("ECHO: \"middle\", 6\n", AppDriver.lastLog);
    }

    // job 20: operators after a minus, plain 999 and 888, strings, indexing, lookup, ranges, sign
    @Test
    public void expressions() {
        AppDriver.build("s=\"abc\"; echo(8/-2, 2**-2, 7%-2, 999+888, \"a\\\"b\\\"[1]\", s[3], s[2], [1,2][-1], "
                + "lookup(-5,[[0,7],[10,1]]), [5:1:0], sign(0), [\"a:b\"], [[1:2]]);");
        // 8/-2 = -4; 2**-2 prints with six decimals; 7%-2 keeps the dividend's sign; s[3] and
        // [1,2][-1] are out of range; lookup below the first key gives its value 7; [5:1:0] is
        // empty.
        assertEquals("ECHO: -4, 0.250000, 1, 1887, \"a\\\"b\\\"[1]\", \"undef\", \"c\", \"undef\", 7, [], 0, [\"a:b\"], [[1, 2]]\n",
                AppDriver.lastLog);
    }

    // job 20: include brings the file's statements, use only its modules and functions
    @Test
    public void includeAndUse() throws Exception {
        File lib = File.createTempFile("lib", ".scad");
        Files.write(lib.toPath(), "module slab(h=1) { cube([3,3,h]); }\nfunction half(x) = x/2;\ntranslate([10,0,0]) cube(1);\n".getBytes());
        // include adds the library's cube at x 10..11 to the 3·3·2 slab: 18 + 1, spanning 0..11.
        check("include <" + lib + ">;\nslab(half(4));", 5.5, 1.5, 1, 11, 19);
        // use brings only the module and function, so just the slab remains.
        check("use <" + lib + ">;\nslab(half(4));", 1.5, 1.5, 1, 3, 18);
    }

    // job 6: the STL the export writes
    @Test
    public void exportTo() throws Exception {
        File file = File.createTempFile("model", ".stl");
        // Moving the 0..2 cube by -1 puts every vertex coordinate at ±1.
        AppDriver.build("cube(2);").exportTo(file.getPath(), new float[] {-1, -1, -1});
        List<String> lines = Files.readAllLines(file.toPath());
        assertTrue(lines.get(0).startsWith("solid"));
        assertTrue(lines.get(lines.size() - 1).startsWith("endsolid"));
        int facets = 0;
        for (String line : lines) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("facet")) facets++;
            if (words[0].equals("vertex")) {
                for (int i = 1; i < 4; i++) assertEquals(1, Math.abs(Double.parseDouble(words[i])), 1e-6);
            }
        }
        // Six square faces give two triangles each.
        assertEquals(12, facets);
        try {
            // The path lies under a regular file, so it cannot be created; the Error names it.
            new CadModel().exportTo(new File(file, "no/such.stl").getPath(), new float[3]);
            fail();
        } catch (Error e) {
            assertTrue(e.getMessage(), e.getMessage().contains("such.stl"));
        }
    }

    /** BSP booleans on touching and coplanar faces. */
    @Test
    public void coplanarBooleans() {
        // touching: the shared face goes, the volumes add up
        CadModel pair = AppDriver.build("union(){cube(10);translate([10,0,0])cube(10);}");
        assertEquals(2000, volume(pair), 1e-6);
        for (Polygon face : pair.polygons) {
            for (Vertex v : face.vertices) {
                // Faces facing along x lie only at x 0 or 20, so the shared wall at x 10 is gone.
                if (face.plane.normal.x != 0) assertTrue(v.position.x == 0 || v.position.x == 20);
            }
        }
        check("union(){cube(10);cube(10);}", 5, 5, 5, 10, 1000);
        // The lower half z 0..5 stays: 500.
        check("difference(){cube(10);translate([0,0,5])cube(10);}", 5, 5, 2.5, 10, 500);
        // The 5·5·10 column is removed: 1000 - 250.
        check("difference(){cube(10);cube([5,5,10]);}", 5, 5, 5, 10, 750);
        check("intersection(){cube(10);translate([0,0,5])cube(10);}", 5, 5, 7.5, 10, 500);
        // disjoint intersection is empty and stays empty
        CadModel none = AppDriver.build("intersection(){cube(1);translate([5,0,0])cube(1);cube(1);}");
        // Once empty, intersecting with a further cube keeps it empty.
        assertEquals(0, none.polygons.length);
    }

    /** A mirroring matrix keeps faces outward: positive volume, normals away from the centre. */
    @Test
    public void mirroringKeepsFacesOutward() {
        for (String scad : new String[] {"mirror([1,1,0])cube([1,2,3]);", "scale([-1,1,1])cube([1,2,3]);",
                "multmatrix([[1,0,0,0],[0,1,0,0],[0,0,-1,0]])cube([1,2,3]);"}) {
            CadModel model = AppDriver.build(scad);
            assertEquals(scad, 6, volume(model), 1e-9);
            double[] c = model.getBounds();
            for (Polygon face : model.polygons) {
                Vec3 p = face.vertices[0].position;
                Vec3 n = face.plane.normal;
                // For a box, every outward normal points away from the bounds' centre.
                assertTrue(scad, n.x * (p.x - c[0]) + n.y * (p.y - c[1]) + n.z * (p.z - c[2]) > 0);
            }
        }
        // and a mirrored part still unites correctly
        check("union(){cube(2);mirror([1,0,0])cube(2);}", 0, 1, 1, 4, 16);
    }

    @Test
    public void resizeWithAuto() {
        // auto scales the unset sides by the same factor 2: 20·10·4.
        check("resize([20,0,0],auto=true)cube([10,5,2]);", 10, 5, 2, 20, 800);
        // Only x follows the factor 2 from y; z stays 2: 20·10·2.
        check("resize([0,10,0],auto=[true,false,false])cube([10,5,2]);", 10, 5, 1, 20, 400);
        // Without auto only x changes: 20·5·2.
        check("resize([20,0,0])cube([10,5,2]);", 10, 2.5, 1, 20, 200);
    }

    @Test
    public void emptyModel() {
        CadModel empty = new CadModel();
        // An empty model reports centre 0 and size 1.
        assertArrayEquals(new double[] {0, 0, 0, 1}, empty.getBounds(), 0);
        assertTrue(empty.summary().startsWith("Empty model"));
        assertEquals(0, empty.getFacePositions(new float[3]).length);
        CadModel cube = AppDriver.build("cube(1);");
        // assertEquals on arrays compares identity, so the other operand's own polygon array comes
        // back.
        assertEquals(cube.polygons, empty.difference(cube).polygons);
        assertEquals(cube.polygons, empty.intersection(cube).polygons);
        assertEquals(cube.polygons, cube.union(empty).polygons);
        assertNull(empty.union(empty).polygons);
        // An echo under translate makes no geometry, so the size is 1.
        assertEquals(1, AppDriver.build("translate([5,5,5])echo(1);").getBounds()[3], 0);
    }

    // job 2
    @Test
    public void compile() {
        ScorchCADActivity activity = AppDriver.start();
        activity.code = "echo(\"hello\"); cube([1,2,3]);";
        AppDriver.compile(activity);
        String console = ScorchCADActivity.statusMessage;
        assertTrue(console, console.contains("ECHO: \"hello\"\n"));
        // A cube has 6 faces and 8 corners.
        assertTrue(console, console.contains("Faces: 6") && console.contains("Vertices: 8"));
        assertTrue(console, console.contains("[0.000, 0.000, 0.000] to [1.000, 2.000, 3.000]"));
        assertTrue(console, console.contains("Model build time"));
    }

    // job 13
    @Test
    public void drawing() {
        ScorchCADActivity activity = AppDriver.start();
        activity.code = "cube(2);";
        AppDriver.compile(activity);
        ModelRenderer renderer = activity.renderer;
        assertTrue(renderer.mModelData != null);
        // 12 triangles of 3 vertices; 24 face edges of 2 vertices; 3 axis lines of 2 vertices.
        assertEquals(36, renderer.mFaceVertexCount);
        assertEquals(48, renderer.mEdgeVertexCount);
        assertEquals(6, renderer.mAxisVertexCount);
        assertArrayEquals(new double[] {1, 1, 1, 2}, renderer.mBounds, 1e-9);
    }

    // job 22: an unknown function reaches the console and a toast
    @Test
    public void unknownFunction() {
        ScorchCADActivity activity = AppDriver.start();
        activity.code = "cube(nosuch(2));";
        AppDriver.compile(activity);
        assertTrue(ScorchCADActivity.statusMessage, ScorchCADActivity.statusMessage.contains("Build Error: FUNCTION nosuch is not defined"));
        assertEquals("Build Failed: Error Message in Console.", ShadowToast.getTextOfLatestToast());
    }

    // jobs 17 and 20: recursion, calls among names, if after else if, scale's v, a bare file name
    @Test
    public void functionsAndConditions() {
        // sum(3) = 6, so a 6-cube of volume 216.
        check("function sum(n) = n <= 0 ? 0 : n + sum(n-1);\ncube(sum(3));", 3, 3, 3, 6, 216);
        check("function inc(x) = x+1;\nwinc = 1;\ncube(inc(winc));", 1, 1, 1, 2, 8);
        check("function inc(x) = x+1;\ncube(inc(0)+inc(0));", 1, 1, 1, 2, 8);
        // The second statement's cube(4) contains the cube(2), so the volume is 64.
        check("if (false) cube(1); else if (true) cube(2);\nif (false) cube(3); else cube(4);", 2, 2, 2, 4, 64);
        check("scale(v=[2,3,1])cube(1);", 1, 1.5, 0.5, 3, 6);
        // A bare file name with no folder still parses into one top-level statement.
        assertEquals(1, new ScadParser("cube(1);", "model.scad").rootModule.children.size());
    }
}
