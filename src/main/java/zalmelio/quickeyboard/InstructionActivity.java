/*
 * Guides the user through turning this input method on, polling its status and showing the
 * matching step. While the activity is started, a Timer fires every 50 ms, and its task only posts
 * an empty message to mHandler. The handler runs on the main thread and checks whether the IME is
 * enabled and whether it is the current one. Each result builds one of three picture-and-link
 * screens in rltInstruction, whose tag records the step shown so that repeated polls do nothing
 * until the status changes. The links open system input settings, open the IME picker or close the
 * screen, and reaching step 3 stops polling.
 */
package zalmelio.quickeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import zalmelio.quickeyboard.libraries.UncachedInputMethodManagerUtils;

public class InstructionActivity extends Activity {

    RelativeLayout rltInstruction;
    /**
     * Input method service, fetched in onCreate and passed to every status check.
     */
    InputMethodManager mImm;

    DetectKeyboardStatusTimerTask myTimerTask;
    private Timer timer;


    @Override
    protected void onStart() {
        super.onStart();
        // A cancelled Timer cannot schedule tasks again, so each start cancels any old one and
        // creates a fresh Timer and task.
        if (timer != null) timer.cancel();
        timer = new Timer();
        myTimerTask = new DetectKeyboardStatusTimerTask();
        // No initial delay and a 50 ms period give about twenty checks a second, so returning from
        // system settings updates the step almost at once.
        timer.schedule(myTimerTask, 0, 50);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling runs only while the guide is on screen; onStart schedules it again.
        timer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        arrangeUIComponents();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            customizeStatusBar();
        }
    }

    private void customizeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    private void arrangeUIComponents() {
        rltInstruction = (RelativeLayout) findViewById(R.id.rltInstruction);
    }

    public void goBack(View view) {
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
        finish();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it. This field is set
     * while the activity is constructed on the main thread, so handleMessage can touch views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Enabled is checked before current, since an input method must be enabled before it
            // can be the current one.
            if (!UncachedInputMethodManagerUtils.isThisImeEnabled(getBaseContext(), mImm)) {
                showInstruction1();
            } else {
                if (!UncachedInputMethodManagerUtils.isThisImeCurrent(getBaseContext(), mImm)) {
                    showInstruction2();
                } else {
                    // Once the keyboard is current, polling stops and step 3 stays on screen; a
                    // later onStart schedules polling again.
                    timer.cancel();
                    showInstruction3();
                }
            }
        }
    };

    private void showInstruction1() {
        // Returns when this step is already shown, so the 50 ms polls do not rebuild the views.
        // The container needs a tag from the start, because toString is called on it.
        if (rltInstruction.getTag().toString().equals("1")) return;
        rltInstruction.removeAllViews();
        rltInstruction.setTag("1");
        int WIDTH = getWidthOfScreen();
        // Keeps a 1080 by 600 aspect: a screen 720 px wide gives a picture 400 px tall.
        int HEIGHT = WIDTH * 600 / 1080;
        ImageView imvInstruction = new ImageView(InstructionActivity.this);
        imvInstruction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imvInstruction.setLayoutParams(getLayout(0, 0, WIDTH, HEIGHT));
        imvInstruction.setImageResource(R.drawable.instruction_1);
        rltInstruction.addView(imvInstruction);
        TextView txvSetup = new TextView(InstructionActivity.this);
        txvSetup.setText(Html.fromHtml("<u><b>Enable Quickeyboard</b></u>"));
        txvSetup.setGravity(Gravity.RIGHT | Gravity.CENTER);
        txvSetup.setTextColor(Color.BLUE);
        int txvWidth = WIDTH * 850 / 1080;
        // The link is 850/1080 of the width, centred, placed at 450/600 of the picture height and
        // 105/600 of it tall. At 720 px wide that gives width 566, left 77, top 300 and height 70
        // after integer division.
        txvSetup.setLayoutParams(getLayout((WIDTH - txvWidth) / 2, HEIGHT * 450 / 600, txvWidth, HEIGHT * 105 / 600));
        txvSetup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the link while pressed and acts on release. Returning true consumes the
                // down event, which is needed for the up event to arrive.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                    // Opens the system input method settings, where the keyboard can be enabled;
                    // the poll notices the change when the user comes back.
                    activeKeyboard();
                }
                return true;
            }
        });
        rltInstruction.addView(txvSetup);
    }

    private void showInstruction2() {
        if (rltInstruction.getTag().toString().equals("2")) return;
        rltInstruction.removeAllViews();
        rltInstruction.setTag("2");
        int WIDTH = getWidthOfScreen();
        int HEIGHT = WIDTH * 600 / 1080;
        ImageView imvInstruction = new ImageView(InstructionActivity.this);
        imvInstruction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imvInstruction.setLayoutParams(getLayout(0, 0, WIDTH, HEIGHT));
        imvInstruction.setImageResource(R.drawable.instruction_2);
        rltInstruction.addView(imvInstruction);
        TextView txvSetup = new TextView(InstructionActivity.this);
        txvSetup.setText(Html.fromHtml("<u><b>Activate Quickeyboard</b></u>"));
        txvSetup.setGravity(Gravity.RIGHT | Gravity.CENTER);
        txvSetup.setTextColor(Color.BLUE);
        int txvWidth = WIDTH * 850 / 1080;
        txvSetup.setLayoutParams(getLayout((WIDTH - txvWidth) / 2, HEIGHT * 450 / 600, txvWidth, HEIGHT * 105 / 600));
        txvSetup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                    // Lets the user pick the current keyboard; once it is chosen, the next poll
                    // moves to step 3.
                    showInputMethodPicker();
                }
                return true;
            }
        });
        rltInstruction.addView(txvSetup);
    }

    private void showInstruction3() {
        if (rltInstruction.getTag().toString().equals("3")) return;
        rltInstruction.removeAllViews();
        rltInstruction.setTag("3");
        int WIDTH = getWidthOfScreen();
        int HEIGHT = WIDTH * 600 / 1080;
        ImageView imvInstruction = new ImageView(InstructionActivity.this);
        imvInstruction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imvInstruction.setLayoutParams(getLayout(0, 0, WIDTH, HEIGHT));
        imvInstruction.setImageResource(R.drawable.instruction_3);
        rltInstruction.addView(imvInstruction);
        TextView txvSetup = new TextView(InstructionActivity.this);
        txvSetup.setText(Html.fromHtml("<u><b>Done!</b></u>"));
        txvSetup.setGravity(Gravity.RIGHT | Gravity.CENTER);
        txvSetup.setTextColor(Color.BLUE);
        int txvWidth = WIDTH * 850 / 1080;
        txvSetup.setLayoutParams(getLayout((WIDTH - txvWidth) / 2, HEIGHT * 450 / 600, txvWidth, HEIGHT * 105 / 600));
        txvSetup.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                    // Step 3's link closes the guide.
                    goBack(null);
                }
                return true;
            }
        });
        rltInstruction.addView(txvSetup);
    }

    private void activeKeyboard() {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        startActivity(intent);
    }

    private void showInputMethodPicker() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        } else {
            // Shown only when no input method service is returned.
            Toast.makeText(this, "No supporting InputMethodPickerView", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Starts from MATCH_PARENT, then replaces width and height with the given pixels. The left and
     * top margins place the child relative to the container's top-left corner.
     */
    private RelativeLayout.LayoutParams getLayout(int fMarginLeft, int fMarginTop, int fWidth, int fHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(fMarginLeft, fMarginTop, 0, 0);
        params.width = fWidth;
        params.height = fHeight;
        return params;
    }

    /**
     * Width in pixels from the current display metrics, which follows the current orientation.
     */
    private int getWidthOfScreen() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }


    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves all view work
     * to mHandler.
     */
    class DetectKeyboardStatusTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.obtainMessage().sendToTarget();
        }
    }
}
