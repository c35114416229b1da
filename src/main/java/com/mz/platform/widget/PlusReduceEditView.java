/*
 * A number stepper: a text field between minus and plus buttons holding a whole number from 0 to
 * 99. Every change, typed or from a button, goes through one text watcher. The watcher parses the
 * text into currentValue, pulls out-of-range text back into range, and enables only the buttons
 * that can still move the value. The buttons just write a new number into the field and let the
 * watcher do the rest.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mz.mall.R;

public class PlusReduceEditView extends LinearLayout implements View.OnClickListener {


    private EditText valueEdit;
    private ImageView plusButton;
    private ImageView minusButton;
    private int maxValue = 99;
    private int minValue = 0;

    private TextWatcher watcher;
    private LayoutInflater inflater;

    public PlusReduceEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initViews();

    }

    /**
     * Mirrors the field's parsed value, and reads as minValue while the field is empty.
     */
    private int currentValue = 0;

    private void initViews() {
        inflater.inflate(R.layout.es, this, true);
        plusButton = (ImageView) findViewById(R.id.a7d);
        plusButton.setOnClickListener(this);
        minusButton = (ImageView) findViewById(R.id.a7b);
        minusButton.setOnClickListener(this);
        valueEdit = (EditText) findViewById(R.id.a7c);
        valueEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field may stay empty and counts as minValue.
                if (TextUtils.isEmpty(s.toString())) {
                    currentValue = minValue;
                    minusButton.setEnabled(false);
                    plusButton.setEnabled(true);
                } else {
                    try {
                        currentValue = Integer.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        // Too many digits for an int counts as above maxValue.
                        currentValue = Integer.MAX_VALUE;
                    }
                    // Text below the range is replaced by minValue. Text above it, including any
                    // text that fails to parse, loses its last character, so typing 123 leaves 12.
                    // Both edits re-enter this watcher, which then sets the buttons for the
                    // corrected text.
                    if (currentValue < minValue) {
                        valueEdit.setText(minValue + "");
                        minusButton.setEnabled(false);
                        plusButton.setEnabled(true);
                    } else if (currentValue == minValue) {
                        minusButton.setEnabled(false);
                        plusButton.setEnabled(true);
                    } else if (currentValue == maxValue) {
                        minusButton.setEnabled(true);
                        plusButton.setEnabled(false);
                    } else if (currentValue > maxValue) {
                        s.delete(s.length() - 1, s.length());
                    } else {
                        minusButton.setEnabled(true);
                        plusButton.setEnabled(true);
                    }
                    // Keeps the cursor at the end after any correction.
                    valueEdit.setSelection(s.toString().length());
                }
                // Passes each change to the optional outside watcher after this view's own
                // handling.
                if (watcher != null) {
                    watcher.afterTextChanged(s);
                }
            }

        });
        // Runs after the watcher is attached, so the initial 0 already disables the minus button.
        valueEdit.setText(minValue + "");
    }


    @Override
    public void onClick(View v) {
        // A button steps the value by one only while it stays in range. The setText then updates
        // the buttons through the watcher.
        switch (v.getId()) {
            case R.id.a7d:
                if (currentValue < maxValue) {
                    currentValue++;
                    valueEdit.setText(currentValue + "");
                }
                break;
            case R.id.a7b:
                if (currentValue > minValue) {
                    currentValue--;
                    valueEdit.setText(currentValue + "");

                }
                break;
            default:
                break;
        }


    }


}
