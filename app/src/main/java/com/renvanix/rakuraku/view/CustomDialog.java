/*
 * Builds a non-cancelable dialog from the custom_dialog layout with an optional title, message and
 * up to three buttons. The constructor hides every optional part, and each setter shows its part
 * only when called, so the dialog displays just what was configured. Each button tap calls dismiss
 * and posts the stored listener to the handler, so the listener runs after that dismiss call. The
 * int overloads resolve string resources through the stored context and do nothing when the lookup
 * fails.
 */
package com.renvanix.rakuraku.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.UtilTouch;

public class CustomDialog extends Dialog {

    /**
     * Created in the constructor, so button listeners run on the looper of the thread that built
     * the dialog.
     */
    private Handler handler;
    private Context context;

    private ModTextView text_title;
    private FrameLayout frame_text_title;
    private TextView text_message;
    private ModTextView button_positive;
    private ModTextView button_negative;
    private ModTextView button_neutral;
    private FrameLayout frame_positive;
    private FrameLayout frame_negative;
    private FrameLayout frame_neutral;

    /**
     * Replaced by each call to the matching setter; null means a tap only dismisses.
     */
    private DialogInterface.OnClickListener clickPositive = null;
    private DialogInterface.OnClickListener clickNegative = null;
    private DialogInterface.OnClickListener clickNeutral = null;

    public CustomDialog(Context context) {
        super(context, R.style.Theme_CustomProgressDialog);
        initCustomDialog(context);
    }

    public CustomDialog(Context context, int title, int message) {
        super(context, R.style.Theme_CustomProgressDialog);
        initCustomDialog(context);
        setTitle(title);
        setMessage(message);
    }

    /**
     * The title text view is found without hiding it, while its frame is hidden instead. The
     * button text views stay as found, but their frames are hidden, so a button appears only after
     * its setter runs.
     */
    private void initCustomDialog(Context context) {

        this.context = context;

        handler = new Handler();

        setContentView(R.layout.custom_dialog);

        text_title = findViewById(R.id.text_title);
        frame_text_title = (FrameLayout) findAndGone(R.id.frame_text_title);
        text_message = (TextView) findAndGone(R.id.text_message);
        button_positive = findViewById(R.id.button_positive);
        button_negative = findViewById(R.id.button_negative);
        button_neutral = findViewById(R.id.button_neutral);

        frame_positive = (FrameLayout) findAndGone(R.id.frame_positive);
        frame_negative = (FrameLayout) findAndGone(R.id.frame_negative);
        frame_neutral = (FrameLayout) findAndGone(R.id.frame_neutral);

        // Back press and touches outside do not close the dialog.
        setCancelable(false);
    }

    /**
     * Overrides Dialog's window title so resource titles go to the custom title view; an id that
     * cannot be resolved leaves the title unchanged.
     */
    @Override
    public void setTitle(int resid) {
        String title = getString(resid);
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        if (text_title == null) {
            return;
        }
        // A null title hides the whole title frame, not just the text.
        frame_text_title.setVisibility(text == null ? View.GONE : View.VISIBLE);
        text_title.setText(text);
    }

    public void setMessage(int resid) {
        String message = getString(resid);
        if (message != null) {
            setMessage(message);
        }
    }

    public void setMessage(String message) {
        if (text_message == null) {
            return;
        }
        // A null message hides the message view.
        text_message.setVisibility(message == null ? View.GONE : View.VISIBLE);
        text_message.setText(message);
    }

    /**
     * Calling again replaces the text, listener and click handler, so the last call wins; the
     * negative and neutral setters follow the same pattern.
     */
    public void setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
        if (frame_positive == null) {
            return;
        }

        frame_positive.setVisibility(View.VISIBLE);
        button_positive.setText(text);
        this.clickPositive = listener;

        frame_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is posted rather than called, so it runs after dismissDialog below
                // has been called in this tap.
                if (clickPositive != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            clickPositive.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                // Dismisses even when no listener is set.
                dismissDialog();
            }
        });

        UtilTouch.changeBackground(frame_positive, R.drawable.rc_10dp_white_solid_gray_stroke, R.drawable.rc_10dp_white_solid_blue_stroke);
    }

    public void setPositiveButton(int resid, final DialogInterface.OnClickListener listener) {
        String text = getString(resid);
        if (text != null) {
            setPositiveButton(text, listener);
        }
    }

    public void setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
        if (frame_negative == null) {
            return;
        }

        frame_negative.setVisibility(View.VISIBLE);
        button_negative.setText(text);
        this.clickNegative = listener;

        frame_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickNegative != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            clickNegative.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
                dismissDialog();
            }
        });

        UtilTouch.changeBackground(frame_negative, R.drawable.rc_10dp_white_solid_gray_stroke, R.drawable.rc_10dp_white_solid_blue_stroke);
    }

    public void setNegativeButton(int resid, final DialogInterface.OnClickListener listener) {
        String text = getString(resid);
        if (text != null) {
            setNegativeButton(text, listener);
        }
    }

    public void setNeutralButton(String text, final DialogInterface.OnClickListener listener) {
        if (frame_neutral == null) {
            return;
        }

        frame_neutral.setVisibility(View.VISIBLE);
        button_neutral.setText(text);
        this.clickNeutral = listener;

        frame_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickNeutral != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            clickNeutral.onClick(CustomDialog.this, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
                dismissDialog();
            }
        });

        UtilTouch.changeBackground(frame_neutral, R.drawable.rc_10dp_white_solid_gray_stroke, R.drawable.rc_10dp_white_solid_blue_stroke);
    }

    public void setNeutralButton(int resid, final DialogInterface.OnClickListener listener) {
        String text = getString(resid);
        if (text != null) {
            setNeutralButton(text, listener);
        }
    }

    /**
     * Exceptions from dismiss are swallowed so they do not propagate out of the click handler.
     */
    private void dismissDialog() {
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Expects the id to exist in custom_dialog; the returned view starts GONE.
     */
    protected View findAndGone(int id) {
        View v = findViewById(id);
        v.setVisibility(View.GONE);
        return v;
    }

    /**
     * Returns null both without a context and when the id cannot be resolved, which the int
     * overloads treat as nothing to show.
     */
    private String getString(int resid) {
        if (context == null) {
            return null;
        }
        try {
            return context.getString(resid);
        } catch (Exception e) {
            return null;
        }
    }

}
