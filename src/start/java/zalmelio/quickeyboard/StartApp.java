/*
 * Plays the system's role in one Robolectric test, with native graphics so views really draw. It
 * first sets up MainActivity and prints the texts of its settings list. It then creates the
 * InputBoard service, binds it to an EditText in a plain host activity through the same start
 * calls the system makes, and attaches its view. Each screen is rendered to a PNG, and no
 * assertion is made.
 */
package zalmelio.quickeyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalmelio.quickeyboard.keyboard.InputBoard;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part under Robolectric and no more. It launches MainActivity as the
 * launcher does, brings the keyboard up as Android does when an editor takes focus, prints what
 * each shows and writes a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Activity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup so the list has rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        System.out.println("Settings list: " + texts(rows));
        save(settings.getWindow().getDecorView(), "target/settings.png");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editText = new EditText(host);
        host.setContentView(editText);
        InputBoard keyboard = Robolectric.buildService(InputBoard.class).create().get();
        View inputView = keyboard.onCreateInputView();
        EditorInfo editorInfo = new EditorInfo();
        InputConnection inputConnection = editText.onCreateInputConnection(editorInfo);
        // doStartInput is not public, so it is reached by reflection. It hands the service the
        // connection and EditorInfo that later calls use, and false marks a fresh start, not a
        // restart.
        ReflectionHelpers.callInstanceMethod(keyboard, "doStartInput",
                ClassParameter.from(InputConnection.class, inputConnection),
                ClassParameter.from(EditorInfo.class, editorInfo),
                ClassParameter.from(boolean.class, false));
        keyboard.onStartInputView(editorInfo, false);
        keyboard.onWindowShown();
        // The view is attached and laid out only after the start calls. save needs a non-zero
        // width and height, or createBitmap throws.
        host.addContentView(inputView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Keyboard keys and banner: " + texts(inputView));
        save(inputView, "target/keyboard.png");
    }

    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        // Hidden subtrees are skipped whole, and non-empty texts are gathered depth-first, parents
        // before children. Buttons count too, being TextViews.
        if (view.getVisibility() != View.VISIBLE) return result;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    private static void save(View view, String path) throws IOException {
        // PNG is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
