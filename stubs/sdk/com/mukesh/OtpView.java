/*
 * OtpView stand-in (com.mukesh): an EditText for a numeric one-time code; the item background is drawn behind
 * the field.
 */
package com.mukesh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    public OtpView(Context context) {
        super(context);
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if ((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * The library draws this drawable behind each code cell; this stub makes it the whole field's
     * background.
     */
    public void setItemBackground(Drawable background) {
        setBackground(background);
    }
}
