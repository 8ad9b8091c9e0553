/*
 * Runs FullscreenActivity under Robolectric and checks what a user would see: the layout, the
 * per-frame planet motion, focus cycling, speed and stop buttons, sharing, the options dialog,
 * saved angles and both ends of time. Helpers reach the panel's private planet list by reflection.
 * They also replay one PanelThread turn on an off-screen bitmap, so frames run on the test thread
 * and pixels can be read back. Most tests run a frame before reading labels because the panel sets
 * the labels while it draws.
 */
package com.lannenex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.function.IntPredicate;

/** Drives FullscreenActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    private ActivityController<FullscreenActivity> controller;
    private FullscreenActivity activity;
    private SolarSystemPanel panel;

    @Before
    public void launch() {
        // setup() takes the activity through create, start, resume and visible, so layout has run
        // and the panel has a nonzero size for od() and the bitmaps.
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        panel = activity.findViewById(R.id.fullscreen_content_controls);
    }

    /**
     * Index 0 is the sun and indexes 1 to 8 run from Mercury to Neptune, as assertFocus and the
     * end-of-time test use them.
     */
    private List<Planet> planets() {
        return ReflectionHelpers.getField(panel, "planets");
    }

    private double[] angles() {
        // Slot 0 is left at 0 and the sun's angle is never read, so compared arrays differ only in
        // the eight planets.
        double[] a = new double[9];
        for (int i = 1; i < 9; i++) a[i] = planets().get(i).radian;
        return a;
    }

    private int od() {
        // Integer division: a width of 480 gives 480 / 2 / 9 = 26. The launch test shows the panel
        // is this much taller than wide at each end, so od() is the height of the text bands
        // beside the square system.
        return panel.getWidth() / 2 / 9;
    }

    /** What one turn of PanelThread does, on a Bitmap's Canvas. */
    private Bitmap frame() {
        return draw(true);
    }

    /** A turn of PanelThread; without prepare, the planets are drawn where they are. */
    private Bitmap draw(boolean prepare) {
        // The bitmap has the panel's size, so pixel coordinates match those the panel computes for
        // planets and text.
        Bitmap b = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);
        if (prepare) panel.PrepareFrame(c);
        panel.onDraw(c);
        return b;
    }

    private double step(Planet p) {
        double before = p.radian;
        frame();
        // Only nonzero when PrepareFrame advances radian; a paused or stopped panel gives 0.
        return p.radian - before;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private long yearNumber() {
        // Strips every non-digit, so "12 345 AD" becomes 12345. The era is dropped too, so a BC
        // year reads as a plain positive number.
        return Long.parseLong(text(R.id.year_lbl).replaceAll("\\D", ""));
    }

    private boolean shows(int buttonId, int drawableId) {
        Bitmap shown = ((BitmapDrawable) ((ImageButton) activity.findViewById(buttonId)).getDrawable()).getBitmap();
        // Compares pixels, not drawable objects. It needs the button to hold a BitmapDrawable, or
        // the cast throws.
        return shown.sameAs(BitmapFactory.decodeResource(activity.getResources(), drawableId));
    }

    private AlertDialog openOptions() {
        click(R.id.options_btn);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A dialog button runs its listener through the main looper, as Android does. */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without idling, the posted listener would not have run when the next assertion reads
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pixels that match, in the rows from top to bottom. */
    private int pixelsIn(Bitmap b, int top, int bottom, IntPredicate match) {
        int n = 0;
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (match.test(b.getPixel(x, y))) n++;
        return n;
    }

    /** Pure yellow pixels (the sun's colour, first word of a text) in the rows from top to bottom. */
    private int yellowIn(Bitmap b, int top, int bottom) {
        // Loose thresholds accept anti-aliased edges of yellow text, while blue, white and black
        // stay below them.
        return pixelsIn(b, top, bottom, c -> Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 60);
    }

    @Test
    public void launchShowsFullScreenPanelLabelsButtonsAndAd() {
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int w = panel.getWidth();
        assertTrue(w > 0);
        assertEquals(window.getDecorView().getWidth(), w);
        // With w = 480, the expected height is 480 + 2 * 26 = 532.
        assertEquals(w + 2 * (w / 2 / 9), panel.getHeight());
        for (int id : new int[]{R.id.year_lbl, R.id.planet_lbl, R.id.slow_down_btn, R.id.speed_up_btn,
                R.id.stop_btn, R.id.options_btn, R.id.adView})
            assertTrue(activity.findViewById(id).isShown());
        assertTrue(shows(R.id.stop_btn, R.drawable.stop));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView); // the stand-in from stubs/
    }

    /** The host's call to every callback of the panel's holder when its surface is created or destroyed. */
    private void surface(boolean created) {
        // Every callback is called, so the panel's own callback starts or stops its thread just as
        // a real surface change would.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            if (created) callback.surfaceCreated(holder); else callback.surfaceDestroyed(holder);
    }

    @Test
    public void surfaceRunsThreadAndEachFrameMovesPlanetsDrawsAndSetsLabels() {
        surface(true);
        PanelThread thread = panel._thread;
        assertTrue(thread.isAlive());
        surface(false);
        // The thread is already dead when the callback returns, so surfaceDestroyed waits for the
        // thread to end.
        assertFalse(thread.isAlive());

        double[] before = angles();
        Bitmap b = frame();
        for (int i = 1; i < 9; i++)
            assertEquals(before[i] + planets().get(i).speed, planets().get(i).radian, 1e-9);
        // The system fills a w-by-w square whose centre is at (w/2, w/2).
        assertEquals(Color.YELLOW, b.getPixel(panel.getWidth() / 2, panel.getWidth() / 2)); // the sun

        // Earth's year is the calendar year; in December the model's year may already have turned.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        String label = text(R.id.year_lbl);
        assertTrue(label, label.equals(year + " AD")
                || (now.get(Calendar.MONTH) == Calendar.DECEMBER && label.equals((year + 1) + " AD")));
        assertFocus("EARTH", 3);

        // Home and back makes a fresh thread; over the share chooser the activity only pauses.
        controller.pause().stop().restart().start().resume();
        surface(true);
        thread = panel._thread;
        assertTrue(thread.isAlive());
        // A pause and resume alone leave the thread in place, so the surfaceDestroyed that follows
        // stops the same thread.
        controller.pause().resume();
        surface(false);
        assertFalse(thread.isAlive());
    }

    private void tapPanel(float y) {
        // ACTION_DOWN at x 10; only y decides whether the tap falls inside the system square.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
    }

    private void assertFocus(String name, int index) {
        frame();
        // The planet label's colour must follow the focused planet's colour.
        assertEquals("IN " + name + " YEARS", text(R.id.planet_lbl));
        assertEquals(planets().get(index).color, ((TextView) activity.findViewById(R.id.planet_lbl)).getCurrentTextColor());
    }

    @Test
    public void tapsOnLabelsAndBelowSystemCycleFocusNeverTheSun() {
        frame();
        long earthYears = yearNumber();
        click(R.id.year_lbl);
        assertFocus("MARS", 4);
        long marsYears = yearNumber();
        click(R.id.planet_lbl);
        assertFocus("JUPITER", 5);
        // An outer planet counts fewer of its own years over the same span, so the numbers fall as
        // focus moves out.
        assertTrue(marsYears < earthYears && yearNumber() < marsYears);
        tapPanel(panel.getWidth() - 5); // inside the square system area: no change
        assertFocus("JUPITER", 5);
        // A y of w + 5 lies in the band below the square, where a tap advances focus.
        tapPanel(panel.getWidth() + 5);
        assertFocus("SATURN", 6);
        click(R.id.year_lbl);
        click(R.id.year_lbl);
        click(R.id.year_lbl);
        // From Saturn, three taps go to Uranus, Neptune and then wrap to index 1, skipping the sun
        // at 0.
        assertFocus("MERCURY", 1);
        assertTrue(yearNumber() > earthYears);
    }

    @Test
    public void speedButtonsScaleByThreeReverseTimeAndPutStopIconBack() {
        Planet earth = planets().get(3);
        double normal = step(earth);
        click(R.id.speed_up_btn);
        assertEquals(3 * normal, step(earth), 1e-12);
        click(R.id.slow_down_btn);
        click(R.id.slow_down_btn);
        // A single slow-down divides by 3, so after ×3 then ÷9 the net factor is 1/3.
        assertEquals(normal / 3, step(earth), 1e-12);

        // Slows until a frame no longer moves Earth forward. The bound of 10 presses catches a
        // speed that never turns.
        for (int presses = 0; step(earth) > 0; presses++) {
            assertTrue(presses < 10);
            click(R.id.slow_down_btn);
        }
        // Ten more presses speed up the backward run, so the year shown falls between two frames.
        for (int i = 0; i < 10; i++) click(R.id.slow_down_btn);
        frame();
        long year = yearNumber();
        frame();
        assertTrue(yearNumber() < year);

        click(R.id.stop_btn);
        assertTrue(shows(R.id.stop_btn, R.drawable.share));
        // Any speed change takes the panel out of the stopped state and puts the stop icon back.
        click(R.id.speed_up_btn);
        assertTrue(shows(R.id.stop_btn, R.drawable.stop));
        // With the tag "large", the button switches to the large variants of its icons.
        activity.findViewById(R.id.stop_btn).setTag("large");
        click(R.id.stop_btn);
        assertTrue(shows(R.id.stop_btn, R.drawable.share_large));
        click(R.id.slow_down_btn);
        assertTrue(shows(R.id.stop_btn, R.drawable.stop_large));
    }

    @Test
    public void stopPausesEveryPlanetAndShowsShareIcon() {
        click(R.id.stop_btn);
        assertTrue(shows(R.id.stop_btn, R.drawable.share));
        frame(); // the frame that LoadState forces
        double[] before = angles();
        frame();
        frame();
        assertArrayEquals(before, angles(), 0);
    }

    /** A media store that stores nothing. */
    public static class NoMediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void stopWhilePausedSharesPictureOrToastsWhenNotStored() {
        frame();
        // The first press stops the panel, and the second press, while stopped, shares.
        click(R.id.stop_btn);
        click(R.id.stop_btn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals("Our solar system at " + text(R.id.year_lbl), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(text(R.id.year_lbl).matches("\\d+ AD"));

        // Registering under the authority "media" puts this provider in place of the media store
        // for the rest of the test.
        Robolectric.setupContentProvider(NoMediaProvider.class, "media");
        click(R.id.stop_btn);
        assertEquals("Image not saved!", ShadowToast.getTextOfLatestToast());
        // Nothing is started when the picture could not be stored.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsToggleOrbitsAndMonthGuidesGoToTodayOrCancel() {
        AlertDialog dialog = openOptions();
        assertEquals("System Options", shadowOf(dialog).getTitle().toString());

        // a point on Neptune's orbit, opposite Neptune
        Planet neptune = planets().get(8);
        // A frame first, so that parentx, parenty and radian hold values from a drawn frame.
        frame();
        int x = (int) Math.round(neptune.parentx + Math.sin(neptune.radian) * neptune.distance);
        int y = (int) Math.round(neptune.parenty + Math.cos(neptune.radian) * neptune.distance);
        assertNotEquals(Color.BLACK, frame().getPixel(x, y));
        // Clicking an item closes the dialog and toggles orbits. The frame after it leaves the
        // orbit point black.
        shadowOf(dialog).clickOnItem(0);
        assertFalse(dialog.isShowing());
        assertEquals(Color.BLACK, frame().getPixel(x, y));

        // "Jan 1" sits above the system, in the month guides' blue, at a readable size
        shadowOf(openOptions()).clickOnItem(1);
        Bitmap b = frame();
        // Counts strong blue in the top 65% of the upper band; with od 26 that is rows 0 to 16.
        int blue = pixelsIn(b, 0, od() * 65 / 100, c -> Color.blue(c) > 200 && Color.red(c) < 80);
        assertTrue("blue pixels: " + blue, blue > 10);

        Planet earth = planets().get(3);
        click(R.id.speed_up_btn);
        for (int i = 0; i < 20; i++) frame();
        double moved = earth.radian;
        press(openOptions(), AlertDialog.BUTTON_NEGATIVE);
        // Cancel must not reset the angles after 20 fast frames.
        assertEquals(moved, earth.radian, 0);
        assertFalse(panel.drawOrbits);
        // Cancel keeps the toggles already made through item clicks.
        assertTrue(panel.drawMonthGuide);

        press(openOptions(), AlertDialog.BUTTON_POSITIVE);
        Planet today = new Planet(Planet.EARTH);
        today.setup(true, panel.getWidth());
        // The positive button must put Earth where a freshly set-up Planet puts it for today at
        // this width.
        assertEquals(today.radian, earth.radian, 1e-9);
    }

    @Test
    public void leavingSavesAnglesAndNewLaunchRestoresThem() {
        click(R.id.speed_up_btn);
        for (int i = 0; i < 50; i++) frame();
        double[] angles = angles();
        String year = text(R.id.year_lbl);
        controller.pause().stop();
        assertEquals(Double.doubleToRawLongBits(angles[3]),
                activity.getSharedPreferences("radians", 0).getLong("EARTH", 0));
        controller.destroy();

        launch();
        // Exact comparison: a restored angle must not drift at all.
        assertArrayEquals(angles, angles(), 0);
        // Draws without PrepareFrame, so the restored angles stay put while onDraw sets the year
        // label.
        draw(false);
        assertEquals(year, text(R.id.year_lbl));
    }

    private void framesUntilStill(Planet earth) {
        // Runs frames until Earth stops moving, capped at 5000 frames.
        for (int i = 0; step(earth) != 0; i++) assertTrue(i < 5000);
    }

    @Test
    public void endsOfTimeShowRedGiantAfterTextAndBeforeText() {
        int w = panel.getWidth();
        Planet sun = planets().get(0), earth = planets().get(3), mars = planets().get(4);
        // Nineteen speed-ups multiply every speed by 3^19.
        for (int i = 0; i < 19; i++) click(R.id.speed_up_btn);
        for (int i = 0; sun.radius != mars.distance; i++) {
            assertTrue(i < 5000);
            // An empty Canvas is enough here, since only the panel's state is read afterwards.
            panel.PrepareFrame(new Canvas());
        }
        Bitmap b = draw(false);
        assertTrue(text(R.id.year_lbl), text(R.id.year_lbl).matches("7 59\\d \\d{3} \\d{3}\\s+AD"));
        // A point 4 pixels inside Mars's orbit, straight below the centre, lies within the grown
        // sun.
        assertEquals(Color.RED, b.getPixel(w / 2, w / 2 + (int) mars.distance - 4));
        assertEquals(Color.RED, b.getPixel((int) earth.x, (int) earth.y)); // Earth is not drawn

        framesUntilStill(earth);
        b = frame();
        // Once time has stopped at the end, the sun is gone from the centre.
        assertEquals(Color.BLACK, b.getPixel(w / 2, w / 2));
        // The closing text sits in the third band from the top, rows 2·od to 3·od.
        assertTrue(yellowIn(b, 2 * od(), 3 * od()) > 10); // "Around this time..."

        press(openOptions(), AlertDialog.BUTTON_POSITIVE);
        b = frame();
        assertEquals(Color.YELLOW, b.getPixel(w / 2, w / 2));
        assertTrue(text(R.id.year_lbl).matches("\\d{4} AD"));

        for (int presses = 0; earth.speed > 0; presses++) {
            assertTrue(presses < 10);
            click(R.id.slow_down_btn);
        }
        // Twenty-two more slow-downs send time far into the past, fast enough to reach its start.
        for (int i = 0; i < 22; i++) click(R.id.slow_down_btn);
        framesUntilStill(earth);
        b = frame();
        assertTrue(text(R.id.year_lbl), text(R.id.year_lbl).matches("4 6\\d{2} \\d{3} \\d{3}\\s+BC"));
        assertEquals(0, yellowIn(b, 2 * od(), 3 * od()));
        // The text for the start of time is in a lower band than the ending text, and the ending
        // text has gone.
        assertTrue(yellowIn(b, 4 * od(), 5 * od()) > 10); // "As our solar system started..."
    }

    @Test
    public void directionFlipsOnlyWhenMercuryIsAlmostStillAndStopKeepsDirection() {
        Planet mercury = planets().get(1);
        for (int i = 0; i < 4; i++) click(R.id.slow_down_btn);
        // Four slow-downs divide Mercury's speed by 81. It stays positive but falls below .001.
        assertTrue(mercury.speed > 0 && mercury.speed < .001);
        click(R.id.slow_down_btn);
        // Once Mercury is almost still, the next slow-down flips the sign instead of dividing.
        assertTrue(mercury.speed < 0);
        click(R.id.speed_up_btn); // the press after a flip does not flip straight back
        assertTrue(mercury.speed < 0 && mercury.speed > -.001);

        click(R.id.stop_btn);
        for (int i = 1; i < 9; i++) {
            Planet p = planets().get(i);
            // Stop resets every planet to one sixteenth of 2π/op and keeps the negative direction.
            assertEquals(2 * Math.PI / p.op / -16, p.speed, 1e-15);
        }
        click(R.id.speed_up_btn);
        click(R.id.speed_up_btn);
        click(R.id.speed_up_btn);
        // Within three speed-ups from the stopped rate, Mercury moves forward again.
        assertTrue(mercury.speed > 0);
    }
}
