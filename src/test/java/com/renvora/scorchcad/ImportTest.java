/*
 * Writes STL, height-table and PNG fixtures to the emulated external storage, builds SCAD programs
 * that read them through AppDriver, and compares each model's bounds and volume with expected
 * values. Both STL writers serialize the one mesh from triangles(), so both formats must measure
 * as BOX. The remaining tests open a file through the activity's chooser and check that bad inputs
 * raise an Error naming the file.
 */
package com.renvora.scorchcad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4, 21 and 22: import() of STL files, surface() of .dat and .png files, and their errors. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * The layout measure() returns, for the 2x3x4 box: minimum 0,0,0, maximum 2,3,4, volume 24.
     */
    static final double[] BOX = {0, 0, 0, 2, 3, 4, 24};

    /**
     * A 2x3x4 box as 12 triangles plus a degenerate one far outside it, which must be left out.
     */
    static List<double[]> triangles() {
        List<double[]> tris = new ArrayList<>();
        // Each face is fanned from vertex 0 (triangles 0,1,2 and 0,2,3), so every face is read as
        // a quad and six faces give 12 triangles.
        for (Polygon p : new Box(new CadModel(), new double[] {2, 3, 4}, false).solid.polygons) {
            for (int i = 1; i < 3; i++) {
                Vec3 a = p.vertices[0].position, b = p.vertices[i].position, c = p.vertices[i + 1].position;
                tris.add(new double[] {a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z});
            }
        }
        // The three points are collinear, so the triangle has zero area; if the importer kept it,
        // the maximum bounds would become 52.
        tris.add(new double[] {50, 50, 50, 51, 51, 51, 52, 52, 52});
        return tris;
    }

    /**
     * Overwrites any file of that name; callers paste the returned absolute path into SCAD string
     * literals.
     */
    static String file(String name, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f.getAbsolutePath();
    }

    static String textStl(String name) throws Exception {
        StringBuilder s = new StringBuilder("solid box\n");
        for (double[] t : triangles()) {
            s.append(" facet normal 0 0 0\n  outer loop\n");
            for (int i = 0; i < 9; i += 3) s.append("   vertex ").append(t[i]).append(' ').append(t[i + 1]).append(' ').append(t[i + 2]).append('\n');
            s.append("  endloop\n endfacet\n");
        }
        return file(name, s.append("endsolid box\n").toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** Its header starts with "solid", as some exporters write it. */
    static String binaryStl(String name) throws Exception {
        List<double[]> tris = triangles();
        // The layout is an 80-byte header, a 4-byte count at offset 80, then 50 bytes per triangle
        // (normal, three vertices, attribute), so 13 triangles give 734 bytes.
        ByteBuffer b = ByteBuffer.allocate(84 + 50 * tris.size()).order(ByteOrder.LITTLE_ENDIAN);
        // The absolute putInt leaves the position after the header text, so position(84) is needed
        // to start the facets after the count.
        b.put("solid written by a binary exporter".getBytes(StandardCharsets.US_ASCII)).putInt(80, tris.size()).position(84);
        for (double[] t : tris) {
            // Every normal here is 0,0,1 and every normal in the text file is 0 0 0, yet both
            // files must measure as BOX.
            b.putFloat(0).putFloat(0).putFloat(1);
            for (double v : t) b.putFloat((float) v);
            b.putShort((short) 0);
        }
        return file(name, b.array());
    }

    /** Bounds min x, y, z, max x, y, z, and the volume enclosed by the faces. */
    static double[] measure(CadModel model) {
        // The first vertex replaces these sentinels; a model without polygons returns them
        // unchanged.
        double[] m = {1e9, 1e9, 1e9, -1e9, -1e9, -1e9, 0};
        for (Polygon p : model.polygons) {
            for (int i = 0; i < p.vertices.length; i++) {
                Vec3 v = p.vertices[i].position;
                double[] c = {v.x, v.y, v.z};
                for (int k = 0; k < 3; k++) {
                    m[k] = Math.min(m[k], c[k]);
                    m[k + 3] = Math.max(m[k + 3], c[k]);
                }
            }
        }
        m[6] = EngineTest.volume(model);
        return m;
    }

    static void assertModel(double[] expected, CadModel model) {
        assertArrayEquals(expected, measure(model), 1e-4);
    }

    @Test
    public void importsTextAndBinaryStl() throws Exception {
        // The path is passed positionally here and as file= below; both forms must give the same
        // box.
        assertModel(BOX, AppDriver.build("import(\"" + textStl("text.stl") + "\");"));
        assertModel(BOX, AppDriver.build("import(file=\"" + binaryStl("binary.stl") + "\");"));
    }

    @Test
    public void opensStlInTheApp() throws Exception {
        textStl("opened.stl");
        ScorchCADActivity activity = AppDriver.start();
        ModelData before = activity.renderer.mModelData;
        activity.findViewById(R.id.button_open).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        int item = Arrays.asList(shadowOf(chooser).getItems()).indexOf("opened.stl");
        shadowOf(chooser).clickOnItem(item);
        AppDriver.awaitBuild();
        assertTrue(ScorchCADActivity.statusMessage, ScorchCADActivity.statusMessage.contains("Model build time"));
        assertTrue(ScorchCADActivity.code.contains("opened.stl"));
        // The renderer's bounds: centre and largest extent.
        AppDriver.waitFor(() -> activity.renderer.mModelData != before);
        // Box bounds 0..2, 0..3 and 0..4 give centre 1, 1.5, 2 and largest extent 4.
        assertArrayEquals(new double[] {1, 1.5, 2, 4}, activity.renderer.mBounds, 1e-6);
    }

    @Test
    public void surfaceOfDatFile() throws Exception {
        // Rows are y, columns x; the bottom lies one below the lowest height. The heights are
        // linear, so the volume does not depend on how the cells are split.
        String dat = file("heights.dat", "# heights\n1 2 3\n\n  4\t5 6\n".getBytes(StandardCharsets.US_ASCII));
        // The # line and the blank line are skipped, and tabs separate values like spaces do.
        // Heights 1 + x + 3y over x 0..2 and y 0..1 average 3.5 above the base at 0, so the volume
        // is 2 × 3.5 = 7.
        assertModel(new double[] {0, 0, 0, 2, 1, 6, 7}, AppDriver.build("surface(file=\"" + dat + "\");"));
        // center=true shifts x and y by half their extents, 1 and 0.5; z is left as it was.
        assertModel(new double[] {-1, -0.5, 0, 1, 0.5, 6, 7}, AppDriver.build("surface(file=\"" + dat + "\", center=true);"));
    }

    @Test
    public void surfaceOfPngImage() throws Exception {
        // Columns white, black, black; inverted, they stand 0, 100 and 100 above the base at 0.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        // Only column 0 is set; the other columns keep the image's default black.
        for (int y = 0; y < 2; y++) image.setRGB(0, y, 0xFFFFFF);
        File png = new File(Environment.getExternalStorageDirectory(), "image.png");
        ImageIO.write(image, "png", png);
        // Heights 0, 100, 100 rise linearly between columns one unit apart, giving 50 + 100 = 150.
        assertModel(new double[] {0, 0, 0, 2, 1, 100, 150}, AppDriver.build("surface(file=\"" + png + "\", invert=true);"));
        // a name without a folder is looked up as data files are
        assertModel(new double[] {0, 0, 0, 2, 1, 100, 150}, AppDriver.build("surface(file=\"image.png\", invert=true);"));
    }

    @Test
    public void importErrorsNameTheFile() throws Exception {
        String garbled = file("garbled.stl", "solid x\nfacet normal 0 0 1\nouter loop\nvertex 0 0 zero\n".getBytes(StandardCharsets.US_ASCII));
        String ragged = file("ragged.dat", "1 2 3\n4 5\n".getBytes(StandardCharsets.US_ASCII));
        String[][] cases = {
            {"import(\"missing.stl\");", "Could not find input STL file: missing.stl"},
            {"import(\"" + garbled + "\");", "Could not read STL file: " + garbled},
            {"surface(\"" + ragged + "\");", "row 2 has 2 values, row 1 has 3"},
            {"surface(\"missing.png\");", "Could not find input PNG file: missing.png"},
        };
        for (String[] c : cases) {
            try {
                // fail throws an AssertionError, which this catch also takes, but its message is
                // the program text, which lacks c[1], so the test still fails.
                AppDriver.build(c[0]);
                fail(c[0]);
            } catch (Error e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
