/*
 * Runs the app without a device: main hands the nested Screen class to JUnit, so Robolectric
 * builds an Android environment, launches MainActivity and then carries out one text command per
 * input line. The session ends on quit, at the end of input, or when the app closes. Screen keeps
 * its own back stack of activity controllers next to the intents that opened them, because
 * Robolectric only records started activities and does not launch them. After every command,
 * settle drains the main looper, pushes the activities the app started, pops the finished ones
 * while passing their results back, and prints what is visible. Each printed screen therefore
 * shows the state after the command has taken effect.
 */
package com.ixterio.matchgame;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start. Robolectric plays Android's part: it starts MainActivity as the launcher would, then
 * reads commands on standard input (see README.md). Not a test; surefire does not run it.
 */
public class Launch {
    public static void main(String[] args) {
        // Both properties are set before JUnitCore builds the runner, so they are already in place
        // when Robolectric starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Temporary files go under the target directory of the current working directory, resolved
        // to an absolute path.
        System.setProperty("java.io.tmpdir", new File("target").getAbsolutePath());
        // Screen has a single test, run, which holds the whole interactive session, so this call
        // returns only when the session ends.
        Result result = new JUnitCore().run(Screen.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        // The exit status is 0 only when the session's test passed; any failure traces were
        // printed to standard error just before.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw produce real pixels for shot; the qualifiers fix a 360x640
     * dp xhdpi screen, which is 720x1280 pixels at density 2.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {
        /**
         * stack goes from MainActivity at the bottom to the shown screen on top, and requests
         * holds the intent that started each entry above the bottom. They are pushed and popped
         * together, so requests.size() stays stack.size() - 1.
         */
        final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        final List<Intent> requests = new ArrayList<>();
        /**
         * lastDialog is the dialog seen by the previous settle, so "dialog opened" is printed once
         * per new dialog; toasts is how many toasts were already reported.
         */
        Dialog lastDialog;
        int toasts;

        /**
         * The stack must not be empty here, or get(-1) throws; run stops looping once the stack
         * empties.
         */
        Activity top() { return stack.get(stack.size() - 1).get(); }

        /**
         * A dialog that has been dismissed counts as none, so commands fall through to the
         * activity.
         */
        Dialog dialog() {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        }

        @Test
        public void run() throws Exception {
            // Mirrors the launcher's MAIN/LAUNCHER intent, with no extras, so BaseActivity's extra
            // defaults apply: no banner flags and talkSet taken from preferences.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
            // setup drives the activity through create, start and resume and makes it visible, as
            // a real launch would.
            stack.add(Robolectric.buildActivity(MainActivity.class, launch).setup());
            settle();
            // A first screenshot is written before any command is read.
            shot("target/screen.png");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("ready: click <id> | item <n> | type <id> <text> | tap <x> <y> | wait <ms> | rotate | back | shot <file.png> | quit");
            // The loop ends at the end of input, when settle has emptied the stack because the app
            // closed, or when command returns false.
            for (String line; (line = in.readLine()) != null && !stack.isEmpty(); ) {
                // The limit of 3 keeps the spaces in type's text: "type word hello big world"
                // gives ["type", "word", "hello big world"]. An empty line gives [""], which
                // reaches the unknown-command branch.
                String[] w = line.trim().split("\\s+", 3);
                try {
                    // A missing argument, a bad number or an unknown view id throws; the error is
                    // printed and the session goes on.
                    if (!command(w)) break;
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                // settle runs after failing commands too, so posted work still runs and the screen
                // is still printed.
                settle();
            }
        }

        /**
         * Returns false only for quit.
         */
        boolean command(String[] w) throws Exception {
            switch (w[0]) {
                case "quit": return false;
                case "click": view(w[1]).performClick(); break;
                // type with no text clears the field; a view that is not an EditText throws, and
                // run reports it.
                case "type": ((EditText) view(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                case "item": {
                    // Handles both the AndroidX and the platform AlertDialog, since the app may
                    // show either.
                    ListView list = dialog() instanceof androidx.appcompat.app.AlertDialog
                            ? ((androidx.appcompat.app.AlertDialog) dialog()).getListView()
                            : ((AlertDialog) dialog()).getListView();
                    int n = Integer.parseInt(w[1]);
                    // Builds row n's view from the adapter and clicks it with position n and id n,
                    // as a user's tap on the zero-based row would.
                    list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
                    break;
                }
                case "tap": {
                    // x and y are in the board's own pixels, not screen pixels, because the events
                    // go straight to memoryview.
                    View board = top().findViewById(R.id.memoryview);
                    float x = Float.parseFloat(w[1]), y = Float.parseFloat(w[2]);
                    long t = SystemClock.uptimeMillis();
                    // A DOWN and an UP at the same time and point form a tap with no movement.
                    board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
                    break;
                }
                case "wait": {
                    long ms = Long.parseLong(w[1]);
                    Thread.sleep(ms); // the board's flip-back runs on a timer thread
                    // After the real sleep, the main looper's clock is moved on by the same
                    // amount, so delayed posts due within the wait run too: "wait 1000" runs work
                    // posted up to one second ahead.
                    ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
                    break;
                }
                case "rotate": {
                    // The "+" qualifier changes only the orientation and keeps the 360x640 dp
                    // size, so the command toggles between portrait and landscape.
                    boolean port = top().getResources().getConfiguration().orientation
                            == android.content.res.Configuration.ORIENTATION_PORTRAIT;
                    RuntimeEnvironment.setQualifiers(port ? "+land" : "+port");
                    // Every activity on the stack gets the change, not only the top one, so
                    // screens below also come back in the new orientation.
                    for (ActivityController<? extends Activity> c : stack) {
                        Activity before = c.get();
                        c.configurationChange();
                        if (c.get() != before) c.visible(); // recreated: its new window is laid out
                    }
                    break;
                }
                case "back": {
                    // A showing dialog receives back first, as on a device.
                    if (dialog() != null) {
                        dialog().onBackPressed();
                    } else {
                        // The activity handles back on the key's UP, so both events are sent;
                        // whether it finished is checked later by settle.
                        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                    break;
                }
                case "shot": shot(w[1]); break;
                // An unknown command still returns true, so the session continues.
                default: System.out.println("unknown command: " + w[0]);
            }
            return true;
        }

        View view(String name) {
            // Ids are resolved by their resource name, such as "mute".
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
            // The dialog is searched first, so a dialog view wins over an activity view with the
            // same id.
            View v = dialog() != null ? dialog().findViewById(id) : null;
            if (v == null) v = top().findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view " + name);
            return v;
        }

        /** Runs posted work, starts what the app asked for, hands results back, prints the screen. */
        void settle() {
            // At most 10 rounds, so chains of starts and finishes settle, but a loop of starts
            // cannot hang the session.
            for (int round = 0; round < 10; round++) {
                shadowOf(getMainLooper()).idle();
                Activity top = top();
                // getNextStartedActivity consumes the intent, so each start is handled once.
                Intent next = shadowOf(top).getNextStartedActivity();
                if (next != null) {
                    // Any intent aimed at the app's own package is built as MemoryActivity. The
                    // order pause, push and setup, then stop of the caller follows the platform's
                    // lifecycle.
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
                        System.out.println("start: " + next.getComponent().getShortClassName());
                        stack.get(stack.size() - 1).pause();
                        requests.add(next);
                        stack.add(Robolectric.buildActivity(MemoryActivity.class, next).setup());
                        stack.get(stack.size() - 2).stop();
                    } else {
                        // A chooser intent wraps its target in EXTRA_INTENT, which is unwrapped
                        // for printing; outside intents are only printed, never started.
                        Intent inner = next.hasExtra(Intent.EXTRA_INTENT) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                        System.out.println("outside intent: " + next.getAction() + " " + inner.toUri(0));
                    }
                    // Another round idles the looper for the new activity before anything else is
                    // checked.
                    continue;
                }
                // A finishing top activity is popped, and its result goes to the activity below.
                if (top.isFinishing()) {
                    ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                    done.pause();
                    if (stack.isEmpty()) {
                        System.out.println("finished: the app closed");
                        return;
                    }
                    ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
                    // The caller is restarted, receives the result and is only then resumed, so
                    // onActivityResult runs before onResume. The intent removed last is the one
                    // the caller started, which carries its request code.
                    caller.restart();
                    shadowOf(caller.get()).receiveResult(requests.remove(requests.size() - 1),
                            shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    caller.resume();
                    // The finished activity is stopped and destroyed only after the caller has
                    // resumed, as on the platform.
                    done.stop().destroy();
                    System.out.println("back to: " + caller.get().getLocalClassName());
                    continue;
                }
                // Nothing was started and nothing is finishing, so the screen is stable.
                break;
            }
            // Only new toasts are reported, and only the latest text: two toasts during one
            // command print just the second.
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog d = dialog();
            if (d != null && d != lastDialog) System.out.println("dialog opened");
            lastDialog = d;
            StringBuilder sb = new StringBuilder();
            // A showing dialog is listed instead of the activity beneath it.
            texts(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), sb);
            System.out.println((d != null ? "dialog: " : top().getLocalClassName() + ": ") + sb);
        }

        /**
         * Walks the tree depth-first. An invisible or gone view skips its whole subtree, so
         * visible children of a hidden parent are not listed either.
         */
        void texts(View v, StringBuilder sb) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                // Views with an id are labelled by its resource name, for example "[win_text]
                // ...", and every entry ends with " | ".
                sb.append(v.getId() > 0 ? "[" + v.getResources().getResourceEntryName(v.getId()) + "] " : "")
                        .append(((TextView) v).getText()).append(" | ");
            } else if (v.getId() == R.id.memoryview) {
                // The board draws instead of holding text, so its laid-out size is printed.
                sb.append("[memoryview ").append(v.getWidth()).append('x').append(v.getHeight()).append("] | ");
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }

        void shot(String file) throws Exception {
            View decor = top().getWindow().getDecorView();
            // The window must be laid out; a width or height of 0 makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            Dialog d = dialog();
            if (d != null) {
                View dv = d.getWindow().getDecorView();
                // Alpha 120 of 255 dims the screen behind a dialog with black at about 47%.
                canvas.drawARGB(120, 0, 0, 0);
                // Centers the dialog: a 600x400 dialog on a 720x1280 screen is moved by (60, 440).
                canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
            }
            try (OutputStream os = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + new File(file).getAbsolutePath());
        }
    }
}
