/*
 * PhoneMask stand-in (com.github.vacxe.phonemask): PhoneMaskManager keeps the bound EditText as the region prefix
 * followed by the typed digits laid into the mask ('#' = one digit, other characters copied as they come);
 * getPhone gives the region followed by the digits ("" while there are none).
 */
package com.github.vacxe.phonemask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneMaskManager {
    private String mask = "";
    private String region = "";
    private String digits = "";

    public PhoneMaskManager withMask(String mask) {
        this.mask = mask == null ? "" : mask;
        return this;
    }

    public PhoneMaskManager withRegion(String region) {
        this.region = region == null ? "" : region;
        return this;
    }

    public PhoneMaskManager bindTo(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private boolean editing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) {
                    return;
                }
                editing = true;
                apply(s);
                editing = false;
            }
        });
        apply(editText.getText());
        editText.setSelection(editText.getText().length());
        return this;
    }

    public String getPhone() {
        return digits.isEmpty() ? "" : region + digits;
    }

    private void apply(Editable text) {
        String raw = text.toString();
        String rest = raw.startsWith(region) ? raw.substring(region.length())
                : region.startsWith(raw) ? "" : raw;
        int capacity = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '#') {
                capacity++;
            }
        }
        StringBuilder d = new StringBuilder();
        for (int i = 0; i < rest.length() && d.length() < capacity; i++) {
            char c = rest.charAt(i);
            if (Character.isDigit(c)) {
                d.append(c);
            }
        }
        digits = d.toString();
        String formatted = format(digits);
        if (!formatted.equals(raw)) {
            text.replace(0, text.length(), formatted);
        }
    }

    private String format(String digits) {
        StringBuilder out = new StringBuilder(region);
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            out.append(m == '#' ? digits.charAt(next++) : m);
        }
        return out.toString();
    }
}
