/*
 * Sixty-second countdown with one-second ticks that keeps a resend TextView disabled and grey
 * while showing the seconds left. When it ends, it restores the text, re-enables the view, turns
 * it blue and notifies the optional FinishListener.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public final class SmsCountdownTimer extends CountDownTimer {
    private TextView textView;
    FinishListener listener;

    public SmsCountdownTimer(TextView textView, Context context) {
        super(60000L, 1000L);
        this.textView = textView;
        this.finished = false;
        this.context = context;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        this.finished = false;
        this.textView.setClickable(false);
        this.textView.setText(ResourceProxy.getIdentifier(context, "string", "common_msg_recode_send"));

        // Prefixes the seconds left to the resource text just set. The division truncates, so at
        // 42300 ms remaining the text starts with "42".
        this.textView.setText(millisUntilFinished / 1000L + this.textView.getText().toString());
        this.textView.setEnabled(false);
        this.textView.setTextColor(Color.parseColor("#979797"));
    }

    @Override
    public final void onFinish() {
        this.textView.setText(ResourceProxy.getIdentifier(context, "string", "common_msg_recode"));
        this.textView.setClickable(true);
        this.textView.setEnabled(true);
        this.textView.setTextColor(Color.parseColor("#2196F3"));
        // The finished flag is set before the listener runs, so the listener sees the timer as
        // done.
        this.finished = true;
        if (listener != null) {
            listener.onComplete();
        }
    }

    private boolean finished;

    private Context context;

    public final void setListener(FinishListener listener) {
        this.listener = listener;
    }
}
