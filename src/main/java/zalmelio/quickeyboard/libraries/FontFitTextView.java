/*
 * Fits one line of text to the view's width. It steps the text size down one pixel at a time from
 * the size held at construction and stops at 8 pixels. It refits whenever the text changes and
 * whenever the width changes.
 */
package zalmelio.quickeyboard.libraries;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down from the size it was given, until the text fits its
 * width.
 */
public class FontFitTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public FontFitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    private void refitText(String text, int viewWidth) {
        // TextView's own constructor sets text and so calls onTextChanged while maxTextSize is
        // still 0, and getWidth is 0 before layout. This guard skips both cases until
        // onSizeChanged gives a width.
        if (viewWidth <= 0 || maxTextSize <= 0) return;
        int targetWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        // Trial sizes are set on a copy so the view's paint changes only once, through the final
        // setTextSize.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && paint.measureText(text) > targetWidth) {
            size -= 1;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) refitText(getText().toString(), w);
    }
}
