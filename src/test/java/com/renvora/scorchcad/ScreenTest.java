/*
 * Drives the viewer, editor and console activities through their real click listeners, option
 * menus and dialogs, and checks the static state they share: ScorchCADActivity.code, filePath and
 * statusMessage, the ModelRenderer drawing flags and EditorActivity.autoComplete. Because those
 * fields are static, resetSharedState restores them before every test. The helpers act on the
 * latest dialog or a freshly filled menu and then idle the looper, so any work a click posts has
 * run before anything is asserted. Fixtures go to the emulated external storage root or to the
 * app's files directory, where the recovery and settings files live.
 */
package com.renvora.scorchcad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's screens, driven through their buttons, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    File ROOT;

    @Before
    public void resetSharedState() {
        // These fields are static and keep their values across activity instances, so without this
        // reset a test would see the code, paths and flags the previous test left.
        ScorchCADActivity.code = ScorchCADActivity.defaultCode;
        ScorchCADActivity.filePath = "";
        ScorchCADActivity.statusMessage = "";
        ModelRenderer.showAxes = false;
        ModelRenderer.showEdges = false;
        ModelRenderer.showFaces = true;
        EditorActivity.autoComplete = false;
        ROOT = Environment.getExternalStorageDirectory();
        ROOT.mkdirs();
    }

    static File write(File file, String text) throws Exception {
        // Creates missing folders such as models/ for nested fixtures.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Picks the named entry of the chooser dialog that is showing. */
    static void choose(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // indexOf returns -1 for a missing name; the assertion reports which entry was absent
        // instead of clicking a bad index.
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(name);
        assertTrue(name + " listed", index >= 0);
        shadowOf(dialog).clickOnItem(index);
        AppDriver.idle();
    }

    /** The action bar's menu, as the activity fills it. */
    static Menu optionsMenu(Activity activity) {
        // A new menu is built on each call, so the checked states a test sees are the ones
        // onCreateOptionsMenu sets from the current flags.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void menu(Activity activity, int id) {
        // The item goes straight to onOptionsItemSelected with no menu shown; idling then runs any
        // dialog or work the selection posts.
        activity.onOptionsItemSelected(optionsMenu(activity).findItem(id));
        AppDriver.idle();
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void startRestoresCodeAndSettingsAndWiresTheButtons() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        write(new File(files, "ScorchCAD.scad"), "cube(3);");
        // Settings are KEY:value lines. The NAME value itself holds a colon and the check below
        // expects it whole, so only the first colon separates.
        write(new File(files, "ScorchCADsettings.scad"),
                "NAME:/sdcard/a:b.scad\nAXIS:true\nLINES:true\nSURFS:false\nAUTO_COMPLETE:true\n");
        ScorchCADActivity activity = AppDriver.start();
        // Loading adds a final newline, so cube(3); becomes cube(3);\n.
        assertEquals("cube(3);\n", ScorchCADActivity.code);
        assertEquals("/sdcard/a:b.scad", ScorchCADActivity.filePath);
        assertTrue(ModelRenderer.showAxes && ModelRenderer.showEdges && EditorActivity.autoComplete);
        assertFalse(ModelRenderer.showFaces);
        assertNotNull(activity.findViewById(R.id.scorchCADGLSurfaceView1));
        for (int id : new int[] {R.id.button_demo, R.id.button_eval, R.id.button_open, R.id.button_save,
                R.id.button_editor, R.id.button_console}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        assertTrue(optionsMenu(activity).findItem(R.id.ShowAxis).isChecked());
    }

    @Test
    public void demoDialogLoadsTheChosenDemo() {
        ScorchCADActivity activity = AppDriver.start();
        activity.findViewById(R.id.button_demo).performClick();
        AppDriver.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Six demos are listed; entry 2 is the one whose code begins with difference(){.
        assertEquals(6, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(2);
        // The code changes only after the chosen demo has loaded, so the test polls instead of
        // asserting at once.
        AppDriver.waitFor(() -> ScorchCADActivity.code.startsWith("difference(){"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Demo code loaded"));
    }

    @Test
    public void openChooserLoadsAScadFile() throws Exception {
        File file = write(new File(ROOT, "models/part.scad"), "sphere(2);\r\ncube(1);");
        ScorchCADActivity activity = AppDriver.start();
        activity.findViewById(R.id.button_open).performClick();
        AppDriver.idle();
        // Folders are listed with a trailing slash; choosing one shows a new chooser for its
        // contents.
        choose("models/");
        choose("part.scad");
        // The CRLF line end becomes \n and a final newline is added.
        assertEquals("sphere(2);\ncube(1);\n", ScorchCADActivity.code);
        assertEquals(file.getAbsolutePath(), ScorchCADActivity.filePath);
        // With a file known, the menu's Open starts in its folder.
        menu(activity, R.id.OpenCode);
        assertEquals(file.getParent(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void saveAsksForANameOnceThenWritesInPlace() throws Exception {
        ScorchCADActivity activity = AppDriver.start();
        ScorchCADActivity.code = "cube(2);";
        activity.findViewById(R.id.button_save).performClick();
        AppDriver.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no file path yet, the name dialog suggests model.scad in ROOT.
        assertEquals("model.scad", ((EditText) shadowOf(dialog).getView()).getText().toString());
        yes();
        File saved = new File(ROOT, "model.scad");
        assertEquals("cube(2);", read(saved));
        assertEquals(saved.getAbsolutePath(), ScorchCADActivity.filePath);
        // The chosen path is written to the settings file right away as the NAME line.
        assertTrue(read(new File(activity.getFilesDir(), "ScorchCADsettings.scad"))
                .contains("NAME:" + saved.getAbsolutePath()));

        ScorchCADActivity.code = "cube(4);";
        // With filePath known, Save writes at once: no dialog and no idle are needed before
        // reading the file.
        activity.findViewById(R.id.button_save).performClick();
        assertEquals("cube(4);", read(saved));

        // Save As asks for a name even though a path is known.
        menu(activity, R.id.SaveCodeAs);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("copy.scad");
        yes();
        assertEquals("cube(4);", read(new File(ROOT, "copy.scad")));
    }

    @Test
    public void exportStlBuildsIntoTheChosenFile() throws Exception {
        ScorchCADActivity activity = AppDriver.start();
        ScorchCADActivity.code = "cube(2);";
        menu(activity, R.id.ExportSTL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("model.stl", ((EditText) shadowOf(dialog).getView()).getText().toString());
        yes();
        // The export writes the file only after the build completes.
        AppDriver.awaitBuild();
        String stl = read(new File(ROOT, "model.stl"));
        // A cube's six square faces give 12 triangles; splitting on the marker yields one more
        // piece than the number of markers.
        assertEquals(12, stl.split("facet normal").length - 1);
    }

    @Test
    public void editorEditsGoBackToTheViewer() {
        ScorchCADActivity activity = AppDriver.start();
        activity.findViewById(R.id.button_editor).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the editor itself, so the editor is built from the recorded
        // intent.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity editor = controller.get();
        MultiAutoCompleteTextView text = editor.findViewById(R.id.multiAutoComplete_edit_view);
        assertEquals(ScorchCADActivity.defaultCode, text.getText().toString());
        text.setText("sphere(5);");
        editor.findViewById(R.id.button_viewer).performClick();
        assertTrue(editor.isFinishing());
        // The viewer button only finishes the editor. The text reaches ScorchCADActivity.code when
        // the editor is paused, so pause must run before the check.
        controller.pause();
        assertEquals("sphere(5);", ScorchCADActivity.code);
    }

    @Test
    public void editorAutoCompleteSuggestsKeywords() {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        MultiAutoCompleteTextView text = editor.findViewById(R.id.multiAutoComplete_edit_view);
        // There is no adapter while autoComplete is off after the reset.
        assertNull(text.getAdapter());
        menu(editor, R.id.auto_complete);
        assertTrue(EditorActivity.autoComplete);
        assertEquals("cube", text.getAdapter().getItem(0));
        // The tokenizer splits at spaces, brackets and separators.
        CommandTokenizer tokenizer = new CommandTokenizer();
        String line = "translate([1,0,0]) cy";
        // The token cy starts two characters before the end, at index 20 of 22.
        assertEquals(line.length() - 2, tokenizer.findTokenStart(line, line.length()));
        menu(editor, R.id.auto_complete);
        assertFalse(EditorActivity.autoComplete);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editorLinkFileReplacesTheCodeWithAnImport() throws Exception {
        File stl = write(new File(ROOT, "part.stl"), "solid x\nendsolid x\n");
        // A previous path is set so the test can see the link clear it.
        ScorchCADActivity.filePath = "/old.scad";
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        menu(editor, R.id.link_file);
        // The link asks for confirmation before the chooser appears.
        yes();
        choose("part.stl");
        assertTrue(ScorchCADActivity.code.endsWith("\nimport(\"" + stl.getAbsolutePath() + "\");\n"));
        // Cleared, so the next save asks for a name, as in saveAsksForANameOnceThenWritesInPlace.
        assertEquals("", ScorchCADActivity.filePath);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void consoleShowsTheLastBuildAndCloses() {
        ScorchCADActivity activity = AppDriver.start();
        // Set directly; the console must show it verbatim.
        ScorchCADActivity.statusMessage = "ECHO: 42\n";
        activity.findViewById(R.id.button_console).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ScorchCADConsoleActivity console = Robolectric.buildActivity(ScorchCADConsoleActivity.class, intent).setup().get();
        assertEquals("ECHO: 42\n", ((TextView) console.findViewById(R.id.text_console)).getText().toString());
        console.findViewById(R.id.button_viewerc).performClick();
        assertTrue(console.isFinishing());
        // A second instance is needed because the first is already finishing; this one is left
        // through the home button.
        ScorchCADConsoleActivity up = Robolectric.buildActivity(ScorchCADConsoleActivity.class, intent).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }

    @Test
    public void drawingTogglesPersistInTheSettings() throws Exception {
        ScorchCADActivity activity = AppDriver.start();
        // From the reset defaults false, false, true, each toggle flips one flag, giving true,
        // true, false.
        menu(activity, R.id.ShowAxis);
        menu(activity, R.id.ShowLines);
        menu(activity, R.id.ShowSurfaces);
        assertTrue(ModelRenderer.showAxes && ModelRenderer.showEdges);
        assertFalse(ModelRenderer.showFaces);
        Menu menu = optionsMenu(activity);
        assertTrue(menu.findItem(R.id.ShowAxis).isChecked());
        assertFalse(menu.findItem(R.id.ShowSurfaces).isChecked());
        activity.saveRecoveryAndSettings();
        String settings = read(new File(activity.getFilesDir(), "ScorchCADsettings.scad"));
        // The three flags are stored on consecutive lines in the order AXIS, LINES, SURFS.
        assertTrue(settings, settings.contains("AXIS:true\nLINES:true\nSURFS:false\n"));
        menu(activity, R.id.ShowAxis);
        assertFalse(ModelRenderer.showAxes);
    }

    @Test
    public void clearEditorAsksThenResets() {
        ScorchCADActivity activity = AppDriver.start();
        ScorchCADActivity.code = "cube(1);";
        ScorchCADActivity.filePath = "/x/y.scad";
        menu(activity, R.id.ClearEditor);
        yes();
        assertEquals(ScorchCADActivity.defaultCode, ScorchCADActivity.code);
        assertEquals("", ScorchCADActivity.filePath);
        assertEquals("Code Editor Cleared.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewIntentsLoadFilesAndContent() throws Exception {
        // The space in the name is percent-encoded in the URI, yet filePath must still match the
        // plain absolute path.
        File file = write(new File(ROOT, "shared model.scad"), "cylinder(h=2);");
        AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals("cylinder(h=2);\n", ScorchCADActivity.code);
        assertEquals(file.getAbsolutePath(), ScorchCADActivity.filePath);

        AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///nowhere/gone.scad")));
        // A missing file is reported with its path in a toast.
        assertEquals("File Not Found: /nowhere/gone.scad", ShadowToast.getTextOfLatestToast());

        Uri content = Uri.parse("content://mail/attachment/7");
        // Robolectric's resolver serves this stream for the content URI; such a URI has no file
        // path, so filePath stays empty.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(content, new ByteArrayInputStream("sphere(1);".getBytes()));
        AppDriver.start(new Intent(Intent.ACTION_VIEW, content));
        assertEquals("sphere(1);\n", ScorchCADActivity.code);
        assertEquals("", ScorchCADActivity.filePath); // Save asks for a name, not the last file's
    }

    static MotionEvent move(float... xy) {
        // The arguments are pairs of x, y, two floats per pointer, with ids 0 to n-1, all sent in
        // one ACTION_MOVE event.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchRotatesZoomsAndPans() {
        ScorchCADActivity activity = AppDriver.start();
        ScorchCADGLSurfaceView view = activity.findViewById(R.id.scorchCADGLSurfaceView1);
        ModelRenderer renderer = activity.renderer;
        // The surface is 800x400; the 400 is the divisor in the zoom check below.
        renderer.onSurfaceChanged(null, 800, 400);
        renderer.mViewScale = 10;
        renderer.mViewDepth = 10;
        float density = activity.metrics.density;

        view.onTouchEvent(move(10, 4));
        // The first drag counts from 0,0. The dx of 10 and dy of 4 are divided by the density and
        // halved, giving 5 and 2 at density 1.
        assertEquals(10 / density / 2, renderer.mRotationY, 1e-4);
        assertEquals(4 / density / 2, renderer.mRotationX, 1e-4);
        view.onTouchEvent(move(200, 200)); // a jump is not applied
        assertEquals(10 / density / 2, renderer.mRotationY, 1e-4);

        view.onTouchEvent(move(0, 0, 100, 0));
        view.onTouchEvent(move(0, 0, 120, 0)); // fingers spread by 20 px
        // A 20 px spread on the 400 px side gives 10 × (1 − 40/400) = 9.
        assertEquals(10 * (1 - 2 * 20f / 400), renderer.mViewScale, 1e-3);

        // Three pointers pan: their centroid x goes from 30 to 40 while y stays 0, so only the x
        // pan changes.
        view.onTouchEvent(move(0, 0, 30, 0, 60, 0));
        view.onTouchEvent(move(10, 0, 40, 0, 70, 0)); // centroid moves 10 px right
        assertTrue(renderer.mPanX < 0);
        assertEquals(0, renderer.mPanY, 1e-6);
    }
}
