/*
 * Stand-in for a phone (stubs/): plays the device's part for BandMate under Robolectric. It starts
 * the stub web services with their sample data, lets Robolectric create the app, starts the
 * manifest's launcher activity and prints what the screen shows. Each line of standard input is
 * then a touch: a text (or content description) on the screen taps that view or list row, a
 * number taps that row of the list or grid, and "back" presses back. The activities that the app
 * starts are started in turn; an intent that leaves the app is printed with its address. The
 * device's media decoder plays any source as a 30-second clip.
 */
package us.pelvivia.bandmate.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import us.pelvivia.bandmate.BandMateApp;

@RunWith(RobolectricTestRunner.class)
public class DeviceSession {

    /** The task's activities, the one on screen last. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    private int toastsPrinted;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(StubServer.readSampleData());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName());
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settleAndFollow();
        print();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            Activity screen = top().get();
            if (line.isEmpty()) {
                continue;
            } else if (line.equals("back")) {
                // On the first screen "back" ends the session without calling onBackPressed,
                // unlike Android, which passes back on the root activity to that activity like any
                // other.
                if (task.size() == 1) {
                    System.out.println("Back leaves the app.");
                    break;
                }
                screen.onBackPressed();
                // The screen is finished here even if its onBackPressed chose to stay, unlike
                // Android, where an activity that does not finish on back stays on screen.
                if (!screen.isFinishing()) {
                    screen.finish();
                }
            } else if (!touch(screen, line)) {
                System.out.println("Nothing on the screen reads \"" + line + "\".");
                continue;
            }
            settleAndFollow();
            print();
        }
        server.stop();
    }

    private ActivityController<? extends Activity> top() {
        return task.get(task.size() - 1);
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!task.isEmpty()) {
            top().pause().stop();
        }
        task.add(Robolectric.buildActivity(activityClass, intent).setup());
    }

    /** Runs the main thread's work, with the clock following real time, until the app's requests end. */
    private void settle() throws InterruptedException {
        for (int waited = 0; waited < 8000; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (waited >= 600 && BandMateApp.getMainApp().getThreadPool().getActiveCount() == 0
                    && BandMateApp.getMainApp().getThreadPool().getQueue().isEmpty()) {
                break;
            }
        }
    }

    /** Runs the app's work and follows what it starts or finishes, until it does neither. */
    private void settleAndFollow() throws Exception {
        do {
            settle();
        } while (followIntents());
    }

    /**
     * Starts the activities that the app asked for and drops those that finished, pausing and
     * stopping each only when it leaves the screen. Tells whether anything changed.
     */
    private boolean followIntents() throws Exception {
        ActivityController<? extends Activity> shown = top();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent with no component is printed and dropped, unlike Android, which resolves
            // implicit intents to a matching activity, including one in this app.
            if (intent.getComponent() == null) {
                System.out.println("Leaves the app: " + intent.getAction() + " " + intent.getDataString());
                continue;
            }
            ActivityController<? extends Activity> running = null;
            for (ActivityController<? extends Activity> controller : task) {
                // Only FLAG_ACTIVITY_REORDER_TO_FRONT brings back a running activity; other flags
                // and manifest launch modes are ignored and a new instance opens, unlike Android,
                // which honours them.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                        && controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    running = controller;
                }
            }
            if (running == null) {
                open(intent);
            } else if (running != top()) {
                top().pause().stop();
                task.remove(running);
                task.add(running);
                running.newIntent(intent).restart().resume();
            }
        }
        ActivityController<? extends Activity> resumed = top();
        for (int i = task.size() - 1; i >= 0; i--) {
            if (task.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> finished = task.remove(i);
                (finished == resumed ? finished.pause().stop() : finished).destroy();
            }
        }
        if (!task.isEmpty() && !task.contains(resumed)) {
            top().restart().resume();
        }
        return !task.isEmpty() && (top() != shown || resumed != shown);
    }

    private boolean touch(Activity screen, String line) {
        View root = screen.getWindow().getDecorView();
        if (line.matches("\\d+")) {
            AdapterView<?> list = find(root, null, true);
            int position = Integer.parseInt(line);
            if (list == null || position >= list.getAdapter().getCount()) {
                return false;
            }
            return list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        }
        View view = find(root, line, false);
        if (view == null) {
            return false;
        }
        for (View tapped = view; tapped != null; tapped = (View) tapped.getParent()) {
            if (tapped.isClickable()) {
                return tapped.performClick();
            }
            if (tapped.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) tapped.getParent();
                int position = list.getPositionForView(tapped);
                return list.performItemClick(tapped, position, list.getAdapter().getItemId(position));
            }
            if (!(tapped.getParent() instanceof View)) {
                break;
            }
        }
        return false;
    }

    /** The first shown view that reads text, or with list set the first shown list that has rows. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, String text, boolean list) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (list && view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null
                && ((AdapterView<?>) view).getAdapter().getCount() > 0) {
            return (T) view;
        }
        if (!list && ((view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString()))
                || text.equalsIgnoreCase(String.valueOf(view.getContentDescription())))) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), text, list);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    private void print() {
        Activity screen = top().get();
        System.out.println();
        System.out.println("==== " + screen.getClass().getSimpleName() + " ====");
        print(screen.getWindow().getDecorView(), false);
        if (ShadowToast.shownToastCount() > toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("> ");
    }

    private static void print(View view, boolean inRow) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String disabled = view.isEnabled() ? "" : " (disabled)";
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.print("  " + i + ": ");
                print(row(list, i), true);
                System.out.println();
            }
            return;
        } else if (view instanceof WebView) {
            System.out.print("Web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof SeekBar) {
            System.out.print("Seek bar at " + ((SeekBar) view).getProgress() + "%" + disabled);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            System.out.print(view instanceof Button ? "[" + text + "]" : text);
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.print("[" + view.getContentDescription() + "]" + disabled);
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.print("(picture)");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), inRow);
            }
            return;
        } else {
            return;
        }
        System.out.print(inRow ? " " : "\n");
    }
}
