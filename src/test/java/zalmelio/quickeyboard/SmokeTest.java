package zalmelio.quickeyboard;

import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.support.v7.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import zalmelio.quickeyboard.keyboard.InputBoard;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        System.out.println("rows " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        InputBoard svc = Robolectric.buildService(InputBoard.class).create().get();
        android.view.View v = svc.onCreateInputView();
        EditText et = new EditText(a);
        EditorInfo ei = new EditorInfo();
        InputConnection ic = et.onCreateInputConnection(ei);
        ReflectionHelpers.callInstanceMethod(svc, "doStartInput", ClassParameter.from(InputConnection.class, ic), ClassParameter.from(EditorInfo.class, ei), ClassParameter.from(boolean.class, false));
        svc.onStartInputView(ei, false);
        svc.onWindowShown();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("kb ok " + v);
    }
}
