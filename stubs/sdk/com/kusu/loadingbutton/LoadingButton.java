/*
 * LoadingButton stand-in (com.kusu.loadingbutton): a button that, while loading, shows "…" in place of its text
 * and ignores clicks; its background colour can be set.
 */
package com.kusu.loadingbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

public class LoadingButton extends AppCompatButton {
    private CharSequence idleText;
    private boolean loading;

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        if (loading) {
            return;
        }
        loading = true;
        idleText = getText();
        // The library draws an animated progress indicator while loading; this stub only swaps in
        // an ellipsis character.
        setText("\u2026");
        setClickable(false);
    }

    public void hideLoading() {
        if (!loading) {
            return;
        }
        loading = false;
        setText(idleText);
        setClickable(true);
    }

    public void setButtonColor(int color) {
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }
}
