package com.cyteria.ibedflex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.bed.command.DreamSession;
import backend.BackendServer;
import bedsim.BedSim;

import com.derucci.ngmatt.derucci.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's job tests: per test a backend stand-in on a free port (backend.url), a bed
 * stand-in at {@link #MAC}, the run-time permissions granted, location on; the app is launched
 * from its launcher and followed through the activities it starts, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Fixed credentials and bed name shared by seedUser, seedBed and loginWithBed.
     */
    public static final String USER = "ana", MAIL = "ana@example.com", PASSWORD = "secret1", BED = "My bed";

    protected BackendServer backend;
    protected BedSim bed;
    /** Intents the app started that are not its own activities (share, browser, settings...). */
    protected final List<Intent> outside = new ArrayList<>();
    /** Every activity built so far, in order (the launcher first). */
    protected final List<Activity> history = new ArrayList<>();
    /**
     * Live activities, bottom first; the last entry is current(), and only start and close change
     * the list.
     */
    private final List<Open> stack = new ArrayList<>();

    /** One live activity, the code it was started for (-1: none), and whether it is stopped. */
    private static final class Open {
        final ActivityController<? extends Activity> controller;
        final int code;
        /**
         * Set when another activity is started over this one, so close knows to restart it before
         * resuming it.
         */
        boolean stopped;

        Open(ActivityController<? extends Activity> controller, int code) {
            this.controller = controller;
            this.code = code;
        }
    }

    @Before
    public void startStandIns() throws Exception {
        resetStatics();
        // Port 0 lets the system pick a free port; baseUrl reports the port chosen.
        backend = BackendServer.start(0);
        // Set before any activity launches, so the app talks to this test's backend.
        System.setProperty(BackendServer.PROPERTY, backend.baseUrl());
        bed = BedSim.install(MAC);
        // Granted up front so that no permission prompt interrupts the flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopStandIns() throws Exception {
        // Runs in reverse of startStandIns; clearing the property keeps a later test from reaching
        // a stopped server.
        bed.uninstall();
        backend.stop();
        System.clearProperty(BackendServer.PROPERTY);
        resetStatics();
    }

    /** The core's statics outlive a test: the scan manager (stopped first) and the last sleep date. */
    public static void resetStatics() throws Exception {
        // Looked up by name through reflection; if the field is renamed this throws, and every
        // test fails in setup.
        Field manager = Class.forName("ble.device.BleScanManager").getDeclaredField("instance");
        manager.setAccessible(true);
        Object running = manager.get(null);
        if (running != null) {
            // The scan is stopped before the instance is dropped, so no callback from it reaches a
            // later test.
            Method stop = running.getClass().getDeclaredMethod("stopScan");
            stop.setAccessible(true);
            stop.invoke(running);
            manager.set(null, null);
        }
        // Static, so without this a sleep date kept by one test would carry over into the next.
        Field sleep = DreamSession.class.getDeclaredField("lastSleepDate");
        sleep.setAccessible(true);
        sleep.set(null, null);
    }

    // ---- seeds -----------------------------------------------------------------------------

    /** The active user USER (MAIL, PASSWORD) on the backend; returns its id. */
    protected int seedUser() throws Exception {
        return backend.addUser(USER, MAIL, PASSWORD);
    }

    /** A bed of that user named BED at MAC, two persons (mode "4"), 180 cm; returns its id. */
    protected String seedBed(int user) throws Exception {
        return backend.addBed(user, BED, MAC, "4", "180");
    }

    // ---- activities ------------------------------------------------------------------------

    /** Launches the app's launcher activity and follows what it starts; returns the screen shown. */
    protected Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", main);
        // -1 means no result is expected, as with a start from the launcher.
        start(main, -1);
        // Idling follows anything the launcher starts or finishes at once, so current() is the
        // screen actually shown.
        idle();
        return current();
    }

    /** Launches the app, logs in through the login screen, waits for MainActivity2. */
    protected MainActivity2 login(String user, String password) {
        // Launches only when nothing is running yet, so a test may launch and inspect the screen
        // first.
        if (stack.isEmpty()) launch();
        waitFor(LoginActivity.class);
        type(R.id.txUser, user);
        type(R.id.txPass, password);
        click(R.id.bttnlogin);
        return waitFor(MainActivity2.class);
    }

    /**
     * Seeds USER and a bed, logs in, and selects that bed in My beds; Sleep quality then opens,
     * syncs the bed's sessions and opens anew: returns once that is done (progress hidden).
     */
    protected MainActivity2 loginWithBed() throws Exception {
        seedBed(seedUser());
        login(USER, PASSWORD);
        // The bed list loads from the backend in the background, hence the wait.
        waitUntil("the bed list", () -> find(BED) != null);
        // Dismisses the prompt asking to select a bed before the bed is tapped.
        answer(DialogInterface.BUTTON_POSITIVE);   // "select a bed first"
        click(BED);
        // Sleep quality opens and syncs with the bed (progress shown, touch blocked), then opens anew.
        Object first = main().getSupportFragmentManager().findFragmentById(R.id.container);
        // Both conditions must hold, because a new fragment alone may still be syncing.
        waitUntil("the sync with the bed", () -> main().getSupportFragmentManager().findFragmentById(R.id.container) != first
            && !main().isProgressVisible());
        return main();
    }

    /** The activity on top. */
    protected Activity current() {
        assertTrue("no activity", !stack.isEmpty());
        return stack.get(stack.size() - 1).controller.get();
    }

    /** The top activity as MainActivity2. */
    protected MainActivity2 main() {
        return (MainActivity2) current();
    }

    /** Waits until the top activity is of this type. */
    protected <T extends Activity> T waitFor(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    // ---- loopers and threads ---------------------------------------------------------------

    /** Runs what is due on the main looper and follows started and finished activities. */
    protected void idle() {
        // follow makes one change per call, so the loop idles again after each change: a new
        // activity's setup may post work or start yet another activity.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (follow());
    }

    /** Moves the main looper's clock on (delayed posts, timeouts) and idles. */
    protected void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /**
     * Idles until the condition holds (30 s): background threads (AsyncTask HTTP, GATT, the bed)
     * run meanwhile, and the looper's clock follows the wall clock, so delayed posts fire in time.
     */
    protected boolean waitUntil(String what, BooleanSupplier condition) {
        // last is the wall-clock time the looper clock was last advanced to.
        long end = System.currentTimeMillis() + 30_000, last = System.currentTimeMillis();
        while (true) {
            idle();
            // Never returns false; on timeout the assertion fails instead and shows the texts on
            // screen.
            if (condition.getAsBoolean()) return true;
            assertTrue("timed out waiting for " + what + "; screen: " + texts(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            // Advances the looper clock by the real time just spent, so a post delayed 500 ms runs
            // about 500 ms later in wall time.
            later(now - last);
            last = now;
        }
    }

    private boolean follow() {
        if (stack.isEmpty()) return false;
        // Activities started by the top activity are handled first, one per call.
        IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
        if (next != null) {
            start(next.intent, next.requestCode);
            return true;
        }
        // Scans from the top down and closes the first finishing activity, then returns so that
        // idle can run its callbacks before the next check.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                close(i);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int code) {
        Class<? extends Activity> type;
        try {
            // An intent without a component makes getComponent().getClassName() throw; such
            // intents, and classes that cannot be found, go to outside instead of onto the stack.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (RuntimeException | ClassNotFoundException e) {
            outside.add(intent);
            return;
        }
        if (!stack.isEmpty()) {
            Open top = stack.get(stack.size() - 1);
            // The old top is stopped before the new activity is built, as when one activity covers
            // another.
            top.controller.pause().stop();
            top.stopped = true;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Open(controller, code));
        // Recorded before setup, so the activity is in history even if its setup starts or
        // finishes another.
        history.add(controller.get());
        controller.setup();
    }

    private void close(int i) {
        Open done = stack.remove(i);
        Activity activity = done.controller.get();
        // An activity that finishes while on top is still resumed, so it is paused and stopped
        // before destroy.
        if (!done.stopped) done.controller.pause().stop();
        done.controller.destroy();
        // After the removal, i equals the size only if the closed activity was on top; only then,
        // and only if an activity remains below, does that activity come back.
        if (i == stack.size() && i > 0) {
            Open back = stack.get(i - 1);
            if (back.stopped) back.controller.restart();
            // Results go only to activities that started a request with a code of 0 or more,
            // delivered between restart and resume, the order Android uses.
            if (done.code >= 0) {
                shadowOf(back.controller.get()).callOnActivityResult(done.code,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // An activity below that was never stopped receives no lifecycle calls here.
            if (back.stopped) back.controller.resume().postResume();
            back.stopped = false;
        }
    }

    /** The user leaves the app (the top activity stops) and comes back to it. */
    protected void leaveAndReturn() {
        // Lifecycle calls only; the stack and the stopped flags are left as they are.
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        top.pause().stop();
        idle();
        top.restart().resume().postResume();
        idle();
    }

    // ---- views -----------------------------------------------------------------------------

    /** The view with this id in the top activity, the topmost shown one if several (fails when none). */
    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        // last returns the latest-drawn shown match, so a view repeated in several fragments
        // resolves to the one on top.
        View view = last(current().getWindow().getDecorView(), v -> v.getId() == id);
        if (view == null) view = current().findViewById(id);
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
            + " in " + current().getClass().getSimpleName() + "; screen: " + texts(), view);
        return (V) view;
    }

    /** The shown view whose text is this (the topmost one), in the showing dialog first, then the activity; or null. */
    protected View find(String text) {
        for (View root : roots()) {
            // contentEquals compares against the displayed CharSequence, including styled text.
            View found = last(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
            if (found != null) return found;
        }
        return null;
    }

    /** The last shown view, in drawing order, under root that matches; or null. */
    private static View last(View view, Predicate<View> match) {
        // A view that is not shown hides its whole subtree.
        if (!view.isShown()) return null;
        View found = match.test(view) ? view : null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View inner = last(group.getChildAt(i), match);
                // Later children replace earlier ones, and a matching child replaces its parent:
                // of two sibling views showing the same text, the second wins.
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    /** The texts shown now (showing dialog first, then the activity), in view order. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (!stack.isEmpty()) for (View root : roots()) texts(root, texts);
        return texts;
    }

    private static void texts(View view, List<String> into) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field contributes its hint instead; a field with neither text nor hint is
            // skipped.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (text.getText().length() > 0 || text.getHint() != null) into.add(shown.trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), into);
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        // The dialog comes first, so lookups prefer what the dialog shows over the activity
        // beneath it.
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** Clicks the view with this id in the top activity (once it takes touches), then idles. */
    protected void click(int id) {
        // Waits before the lookup, so the view found is the one present after the progress hides.
        untouchable();
        click(view(id));
    }

    /** Clicks the shown view with this text (dialog first), or the list row holding it, then idles. */
    protected void click(String text) {
        View view = find(text);
        assertNotNull("no view shows \"" + text + "\"; screen: " + texts(), view);
        // Only views in the activity window wait for touches; after the wait the text is searched
        // again, because the screen may have changed.
        if (view.getRootView() == current().getWindow().getDecorView()) {
            untouchable();
            view = find(text);
            assertNotNull("no view shows \"" + text + "\"; screen: " + texts(), view);
        }
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // view is now the text view itself or its nearest ancestor that has a listener or is
        // clickable; if none qualifies, the climb stops at the root.
        click(view);
    }

    /** Clicks this view (in the activity: once it takes touches), then idles. */
    protected void click(View view) {
        // Views in a dialog window skip the wait.
        if (view.getRootView() == current().getWindow().getDecorView()) untouchable();
        // Fails rather than clicking a view that is hidden or disabled.
        assertTrue("not shown or not enabled: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        idle();
    }

    /** The row at this position of the list (ListView, any ViewGroup) with this id, once laid out. */
    protected View row(int listId, int position) {
        waitUntil("row " + position + " of the list", () -> {
            ViewGroup list = view(listId);
            // An AdapterView has children only for visible rows, so the index is shifted: with the
            // first visible row at 3, position 5 is child 2.
            int first = list instanceof android.widget.AdapterView ? ((android.widget.AdapterView<?>) list).getFirstVisiblePosition() : 0;
            return list.getChildAt(position - first) != null;
        });
        // Looked up again after the wait, because layout may have replaced the list's children.
        ViewGroup list = view(listId);
        int first = list instanceof android.widget.AdapterView ? ((android.widget.AdapterView<?>) list).getFirstVisiblePosition() : 0;
        return list.getChildAt(position - first);
    }

    /** Presses back on the top activity (onBackPressed), then idles. */
    protected void back() {
        current().onBackPressed();
        idle();
    }

    /** Types into the text field with this id. */
    protected void type(int id, String text) {
        TextView field = view(id);
        // Focuses the field first, as a tap would, then sets the text; idling lets any posts from
        // text watchers run.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /**
     * Waits, as a user would, until the top activity's window takes touches again (the app blocks
     * it while its progress shows); fails after 30 s. (Open dialogs are not checked.)
     */
    private void untouchable() {
        // The window takes touches while FLAG_NOT_TOUCHABLE is clear in its flags.
        BooleanSupplier touchable = () ->
            (current().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
        if (!touchable.getAsBoolean()) waitUntil("the screen to take touches (progress showing)", touchable);
    }

    /** Selects this drawer item (R.id.nav_...) as a tap in the navigation drawer does, then idles. */
    protected void drawer(int itemId) {
        untouchable();
        NavigationView nav = view(R.id.nav_view);
        // performIdentifierAction returns false when the menu does not perform the item, and the
        // assertion then fails.
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    // ---- dialogs ---------------------------------------------------------------------------

    /**
     * The dialog shown last that still shows over the top activity, or null (android.app and
     * support AlertDialogs alike; dialogs of activities no longer on top are left out).
     */
    protected Dialog dialog() {
        // Walks from the newest dialog to the oldest.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            // A dialog with no owning Activity is accepted; one owned by an activity below the top
            // is skipped.
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == current())) return shown.get(i);
        }
        return null;
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL) of the showing dialog. */
    protected void answer(int which) {
        Dialog dialog = dialog();
        assertNotNull("no dialog shows; screen: " + texts(), dialog);
        // Only the two AlertDialog kinds are handled; any other Dialog fails the cast.
        Button button = dialog instanceof android.support.v7.app.AlertDialog
            ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
            : ((android.app.AlertDialog) dialog).getButton(which);
        assertNotNull("the dialog has no button " + which, button);
        button.performClick();
        idle();
    }
}
