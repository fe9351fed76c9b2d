/*
 * Lets tests drive the app under Robolectric by standing in for the system. It runs the main
 * looper, builds touches in a root view's coordinates, follows start intents, and searches view
 * trees by type and text. The nested Keyboard binds an InputBoard service to a focused EditText as
 * the system would. It then offers key lookup, taps, holds, slides, typing by character, and reads
 * of the editor text and prediction views. Each gesture goes through centre and touch and ends
 * with idle, so posted work has run before a test checks anything.
 */
package zalmelio.quickeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import zalmelio.quickeyboard.keyboard.InputBoard;
import zalmelio.quickeyboard.keyboard.InputBoardView;
import zalmelio.quickeyboard.libraries.FontFitTextView;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the host's part (launching screens, binding an editor to the keyboard) and
 * touches on views.
 */
class Harness {

    /**
     * Robolectric's main looper leaves posted work pending until told to run it; this runs every
     * task that is due.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work may still be going on. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        // A ten-second wall-clock limit makes a stuck condition fail the test instead of hanging
        // it. The 10 ms sleeps give background threads time between looper runs, and the final
        // idle runs whatever the last change posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The centre of view in root's coordinates. */
    static float[] centre(View root, View view) {
        // Starts at the view's own centre and climbs to root, adding each view's offset in its
        // parent plus its translation and subtracting the parent's scroll. For example, a 100x40
        // key at left 20 in a row at top 300, with no scroll, gives (70, 320). root must be an
        // ancestor of view, or the climb reaches a parent that is not a ViewGroup and the cast
        // throws.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        View current = view;
        while (current != root) {
            ViewGroup parent = (ViewGroup) current.getParent();
            x += current.getLeft() + current.getTranslationX() - parent.getScrollX();
            y += current.getTop() + current.getTranslationY() - parent.getScrollY();
            current = parent;
        }
        return new float[]{x, y};
    }

    /** Sends one touch to root at x, y in root's coordinates. */
    static void touch(View root, int action, float[] at, long downTime) {
        // Every event of a gesture shares downTime, so the views treat them as one press, while
        // the event time is the current uptime. The last 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View root, View view) {
        long downTime = SystemClock.uptimeMillis();
        float[] at = centre(root, view);
        touch(root, MotionEvent.ACTION_DOWN, at, downTime);
        idle(); // a frame passes while the finger is down
        touch(root, MotionEvent.ACTION_UP, at, downTime);
        idle();
    }

    /** Presses view, moves by dx, dy in steps, releases there. */
    static void swipe(View root, View view, float dx, float dy) {
        long downTime = SystemClock.uptimeMillis();
        float[] at = centre(root, view);
        touch(root, MotionEvent.ACTION_DOWN, at, downTime);
        idle();
        // Four MOVE events at quarter steps. For dx 100, x moves by 25, 50, 75 and 100 before the
        // UP lands at the full offset.
        for (int i = 1; i <= 4; i++) {
            touch(root, MotionEvent.ACTION_MOVE, new float[]{at[0] + dx * i / 4, at[1] + dy * i / 4}, downTime);
        }
        touch(root, MotionEvent.ACTION_UP, new float[]{at[0] + dx, at[1] + dy}, downTime);
        idle();
    }

    /** The row that the list shows for the position. */
    static View listRow(android.widget.ListView list, int position) {
        // ListView children cover only the visible positions, so the first visible position is
        // subtracted. A position off screen gives no row.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits rather than idles once, because rltImporting may stay visible across many looper
        // rounds before becoming GONE.
        waitFor(() -> activity.findViewById(R.id.rltImporting).getVisibility() == View.GONE);
        return activity;
    }

    /** The row of the settings list that shows the text. */
    static View settingsRow(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows the RecyclerView currently holds as children are searched, so a row
            // scrolled out of view is reported as missing.
            TextView item = list.getChildAt(i).findViewById(R.id.txtItem);
            if (item.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Starts the activity that the last one asked for, as Android does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Activity from) {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity. With none left it returns null, which fails the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        try {
            // The class comes from the intent's component, so only explicit intents work. The same
            // intent is passed on so the new activity sees its extras.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static List<View> findAll(View view, Class<?> type) {
        List<View> result = new ArrayList<>();
        // Depth-first, parent before children, hidden views included; withText then keeps only
        // views that are shown.
        if (type.isInstance(view)) result.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return result;
    }

    static TextView withText(View root, String text) {
        for (View view : findAll(root, TextView.class)) {
            // The first shown match in tree order is returned, and matching is exact.
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** The keyboard bound to an editor in a host activity, as Android brings it up. */
    static class Keyboard {
        Activity host;
        EditText editText;
        InputBoard service;
        InputBoardView view;
        EditorInfo editorInfo = new EditorInfo();

        Keyboard(int inputType, int imeOptions) {
            // The host window gets focus so the EditText can take focus as it would in a
            // foreground activity.
            host = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
            editText = new EditText(host);
            editText.setInputType(inputType);
            editText.setImeOptions(imeOptions);
            host.setContentView(editText);
            editText.requestFocus();
            service = Robolectric.buildService(InputBoard.class).create().get();
            view = (InputBoardView) service.onCreateInputView();
            // Reads the private field jazzySpellChecker by reflection and waits until it is
            // non-null, so tests begin only after it has been assigned.
            waitFor(() -> ReflectionHelpers.getField(service, "jazzySpellChecker") != null);
            // Android hands the editor each call of the keyboard in order; a key event is applied
            // before the next call comes.
            InputConnection connection = new InputConnectionWrapper(editText.onCreateInputConnection(editorInfo), true) {
                @Override
                public boolean sendKeyEvent(KeyEvent event) {
                    boolean sent = super.sendKeyEvent(event);
                    idle();
                    return sent;
                }
            };
            // The same reflective start the system would make: connection, EditorInfo, and false
            // for a fresh start.
            ReflectionHelpers.callInstanceMethod(service, "doStartInput",
                    ClassParameter.from(InputConnection.class, connection),
                    ClassParameter.from(EditorInfo.class, editorInfo),
                    ClassParameter.from(boolean.class, false));
            service.onStartInputView(editorInfo, false);
            service.onWindowShown();
            // The view joins the host window only after the start calls, and the idle lays it out
            // so centre works on real sizes.
            host.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            idle();
        }

        Keyboard() {
            this(android.text.InputType.TYPE_CLASS_TEXT, EditorInfo.IME_NULL);
        }

        /** The shown key with this label. */
        Button key(String label) {
            // Only VISIBLE buttons under rltKeyPad count, and the label must match exactly, case
            // included.
            for (View v : findAll(view.findViewById(R.id.rltKeyPad), Button.class)) {
                if (v.getVisibility() == View.VISIBLE && ((Button) v).getText().toString().equals(label)) return (Button) v;
            }
            throw new AssertionError("no key " + label);
        }

        View keyWithTag(int tag) {
            for (View v : findAll(view.findViewById(R.id.rltKeyPad), View.class)) {
                // Tags are compared as strings, so an Integer tag and a String tag with the same
                // digits both match.
                if (v.getVisibility() == View.VISIBLE && v.getTag() != null && v.getTag().toString().equals("" + tag)) return v;
            }
            throw new AssertionError("no key tagged " + tag);
        }

        void tap(View key) {
            Harness.tap(view, key);
        }

        /** A tap with no frame between press and release, for a key whose release is timed. */
        void tapQuickly(View key) {
            long downTime = SystemClock.uptimeMillis();
            float[] at = centre(view, key);
            touch(view, MotionEvent.ACTION_DOWN, at, downTime);
            touch(view, MotionEvent.ACTION_UP, at, downTime);
            idle();
        }

        /** Presses the view, holds it, releases it. */
        void hold(View key, long holdMillis) {
            // The idle after the sleep runs whatever the main looper has due while the key is
            // still down, before the release is sent.
            long downTime = SystemClock.uptimeMillis();
            float[] at = centre(view, key);
            touch(view, MotionEvent.ACTION_DOWN, at, downTime);
            sleep(holdMillis);
            idle();
            touch(view, MotionEvent.ACTION_UP, at, downTime);
            idle();
        }

        /** Presses the key, slides to the view (or the place where it stands now), waits, releases. */
        void slide(View key, View to, long holdMillis) {
            long downTime = SystemClock.uptimeMillis();
            // The target is measured before any touch, so it is where to stood at that moment,
            // even if the press moves it.
            float[] target = centre(view, to);
            touch(view, MotionEvent.ACTION_DOWN, centre(view, key), downTime);
            idle();
            // A single MOVE jumps straight to the target; the hold then happens there.
            touch(view, MotionEvent.ACTION_MOVE, target, downTime);
            sleep(holdMillis);
            touch(view, MotionEvent.ACTION_UP, target, downTime);
            idle();
        }

        /** Taps each character's key, in the case the key shows. */
        void type(String text) {
            for (char c : text.toCharArray()) {
                // A space is typed on the key tagged -6, not looked up by label.
                if (c == ' ') {
                    tap(keyWithTag(-6));
                } else {
                    String label = String.valueOf(c);
                    Button key;
                    try {
                        key = key(label);
                    } catch (AssertionError e) {
                        // If no key shows the character, the opposite case is tried, so "H" taps
                        // the key labelled "h" while lower case is showing. The shift state is not
                        // touched, so the case typed is whatever the keyboard is set to. If
                        // neither case is shown, the AssertionError escapes.
                        key = key(label.toUpperCase().equals(label) ? label.toLowerCase() : label.toUpperCase());
                    }
                    tap(key);
                }
            }
        }

        String text() {
            return editText.getText().toString();
        }

        FontFitTextView banner(int i) {
            // i selects one of the three prediction views, 0 to 2; any other index throws
            // ArrayIndexOutOfBoundsException.
            return view.findViewById(new int[]{R.id.txvPrediction1, R.id.txvPrediction2, R.id.txvPrediction3}[i]);
        }

        String bannerText(int i) {
            return banner(i).getText().toString();
        }
    }
}
