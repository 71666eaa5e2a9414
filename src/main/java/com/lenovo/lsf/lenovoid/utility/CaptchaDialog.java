/*
 * Shows a non-cancelable dialog from the imgcode_dialog layout in one of two modes and reports the
 * result through a CaptchaCallback. In mode 1, the default, CaptchaLoadTask sets a token and
 * fetches a captcha image, the typed code is checked, and the token and code go to onConfirm;
 * CaptchaTextWatcher clears the error styling as the user types. Mode 2, chosen by setSubtitleKey,
 * shows only a subtitle and a confirm button that closes the dialog. Call setCallback before show,
 * because cancel and confirm call the callback without a null check; dismiss returns to mode 1.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class CaptchaDialog
        implements View.OnClickListener {

    /**
     * These views and state are package-visible because CaptchaLoadTask and CaptchaTextWatcher
     * read and write them directly; the views stay null until show has run.
     */
    EditText captchaInput;
    /**
     * Set by CaptchaLoadTask before each image fetch and sent with the typed code, so the code
     * goes with the image last requested.
     */
    String captchaToken;
    TextView errorText;
    ImageView captchaImage;
    Context context;
    /**
     * Non-null only while a load runs; CaptchaLoadTask clears it when done, which lets the next
     * load start.
     */
    CaptchaLoadTask loadTask;
    int errorCode;

    /**
     * Time of the last accepted click in milliseconds, used for the one-second debounce in
     * onClick.
     */
    private long lastClickTime;
    private TextView cancelButton;

    private TextView confirmButton;

    private LinearLayout typeLayout;
    private TextView titleView;
    private TextView subtitleView;

    private AlertDialog dialog;
    private String subtitleKey;

    private String captchaCode;
    private CaptchaCallback callback;
    private String tag = "ImgDialogUtils";
    /**
     * 1 is the full captcha dialog and 2 the subtitle-only one; see setSubtitleKey, dismiss and
     * reset.
     */
    private int mode = 1;

    public CaptchaDialog(Context context) {
        this.context = context;
    }

    /**
     * Switches the dialog to mode 2. The subtitle resource name must be set before show.
     */
    public final void setSubtitleKey(String subtitleKey) {
        this.mode = 2;
        this.subtitleKey = subtitleKey;
    }

    public final void show() {
        // Only one dialog exists at a time: show does nothing while one is open, so call dismiss
        // first to rebuild it.
        if (this.dialog != null)
            return;

        if (this.mode == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this.context);
            View view = View.inflate(
                    this.context,
                    ResourceProxy.getIdentifier(this.context, "layout",
                            "imgcode_dialog"), null);
            builder.setView(view);
            this.captchaInput = ((EditText) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "et_image_code")));
            this.captchaImage = ((ImageView) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "iv_imag_virfycode")));
            this.cancelButton = ((TextView) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "tv_cancel")));
            this.confirmButton = ((TextView) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "tv_confirm")));
            this.errorText = ((TextView) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "tv_dialog_error")));
            // All three views route to onClick, which tells them apart by resource id.
            this.cancelButton.setOnClickListener(this);
            this.confirmButton.setOnClickListener(this);
            this.captchaImage.setOnClickListener(this);
            this.captchaInput.addTextChangedListener(new CaptchaTextWatcher(
                    this));
            this.dialog = builder.create();
            // Not cancelable, so back and outside taps cannot close it; it closes only through
            // dismiss or reset.
            this.dialog.setCancelable(false);
            this.dialog.show();
            // The fetch starts only after the views exist, since CaptchaLoadTask writes into
            // captchaImage.
            loadCaptcha();
            return;
        } else if (this.mode == 2) {
            // Mode 2 reuses the layout but attaches no image listener and no text watcher and
            // loads no image, so captchaToken keeps whatever it held.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this.context);
            View view = View.inflate(
                    this.context,
                    ResourceProxy.getIdentifier(this.context, "layout",
                            "imgcode_dialog"), null);
            builder.setView(view);

            this.captchaInput = ((EditText) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "et_image_code")));
            this.captchaImage = ((ImageView) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "iv_imag_virfycode")));

            // error
            this.errorText = ((TextView) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "tv_dialog_error")));

            // image code type
            this.typeLayout = ((LinearLayout) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "ll_img_type")));
            // In mode 2, cancel stays in the layout but is hidden.
            this.typeLayout.setVisibility(View.GONE);
            // title
            this.titleView = ((TextView) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "tv_dialog_title")));
            // subtitle
            this.subtitleView = ((TextView) view
                    .findViewById(ResourceProxy.getIdentifier(this.context,
                            "id", "tv_dialog_subtitle")));

            // The title gives way to the subtitle, whose text comes from the string resource named
            // by subtitleKey.
            this.titleView.setVisibility(View.GONE);
            this.subtitleView.setVisibility(View.VISIBLE);

            // cancel, confirm
            this.cancelButton = ((TextView) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "tv_cancel")));
            this.confirmButton = ((TextView) view.findViewById(ResourceProxy
                    .getIdentifier(this.context, "id", "tv_confirm")));
            this.cancelButton.setOnClickListener(this);
            // INVISIBLE hides the cancel button but keeps its space in the layout; a hidden view
            // gets no taps, so its listener does not fire.
            this.cancelButton.setVisibility(View.INVISIBLE);
            this.confirmButton.setOnClickListener(this);

            // setText with an int takes a resource id, so subtitleKey must be a string resource
            // name, not display text.
            this.subtitleView.setText(ResourceProxy.getIdentifier(this.context,
                    "string", this.subtitleKey));

            this.dialog = builder.create();

            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }

    public final void setCallback(CaptchaCallback callback) {
        this.callback = callback;
    }

    /**
     * Closes an open dialog and goes back to mode 1.
     */
    public final void reset() {
        dismiss();
        // Unlike dismiss, this also clears mode 2 when no dialog is open, for example after
        // setSubtitleKey without show.
        this.mode = 1;
    }

    public final void showError(int errorCode) {
        this.errorCode = errorCode;
        // Only code 140 has an effect: a new image is loaded and the input is marked wrong and
        // focused; any other code is just stored. It needs show to have run, since it writes to
        // errorText and captchaInput.
        if (errorCode == 140) {
            loadCaptcha();
            String message = context.getString(ResourceProxy.getIdentifier(context, "string", "lenovouser_register_error5"));
            this.errorText.setText(message);
            this.errorText.setVisibility(View.VISIBLE);
            this.captchaInput.requestFocus();
            this.captchaInput.setBackgroundResource(ResourceProxy.getIdentifier(context, "drawable", "edite_background_error"));
        }
    }

    /**
     * Resets the mode to 1, so a later show needs setSubtitleKey again to use mode 2.
     */
    public final void dismiss() {
        if (this.dialog != null) {
            this.mode = 1;
            this.dialog.dismiss();
            // Clearing the reference lets the next show build a new dialog.
            this.dialog = null;
        }
    }

    private void loadCaptcha() {
        // Without a network only a toast is shown and no task starts; the old image and token
        // stay.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            showToast(ResourceProxy.getIdentifier(this.context, "string",
                    "string_no_net_work"));
            return;
        }

        // At most one load runs at a time, so taps on the image during a load are ignored.
        if (loadTask == null) {
            loadTask = new CaptchaLoadTask(this);
            loadTask.execute(new Void[0]);
        }
    }

    final void showToast(int resourceId) {
        Toast.makeText(this.context, resourceId, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        // A click within 1000 ms of the last accepted one is dropped; abs also drops clicks when
        // the clock has moved back by less than a second. For example, if a click is accepted at
        // 5000, a click at 5600 is dropped and one at 6100 is accepted, because lastClickTime
        // stays 5000.
        boolean flag = Math.abs(now - lastClickTime) < 1000L;
        if (!flag) {
            lastClickTime = now;
            int id = view.getId();
            // Cancel reports to the callback but leaves the dialog open; the caller decides
            // whether to dismiss it.
            if (id == ResourceProxy.getIdentifier(this.context, "id", "tv_cancel")) {
                this.callback.onCancel();
                return;
            }
            // Any id other than confirm ends here, and only the image id triggers a reload.
            if (id != ResourceProxy.getIdentifier(this.context, "id", "tv_confirm")) {
                if (id == ResourceProxy.getIdentifier(this.context, "id",
                        "iv_imag_virfycode")) {
                    loadCaptcha();
                }
                return;
            }

            // Confirm with no network shows the error dialog and closes this one, which also
            // resets the mode to 1.
            if (!NetworkUtils.isNetworkAvailable(this.context)) {
                MessageUtils.showNetworkError(context);
                dismiss();
                return;
            }

            if (mode == 1) {
                // flag is reused here: it is set true and cleared only when the code passes both
                // checks.
                flag = true;
                // The input is trimmed, so " ab12c " becomes "ab12c" and passes the five-character
                // check.
                captchaCode = this.captchaInput.getText().toString().trim();
                String captchaCode = this.captchaCode;
                if (captchaCode.equals("")) {
                    String error_string = context.getString(ResourceProxy.getIdentifier(context, "string", "string_captcha_is_empty"));
                    errorText.setText(error_string);
                    errorText.setVisibility(View.VISIBLE);
                    captchaInput.requestFocus();
                    captchaInput.setBackgroundResource(ResourceProxy.getIdentifier(context, "drawable", "edite_background_error"));
                } else if (captchaCode.length() != 5) {
                    String error_string = context.getString(ResourceProxy.getIdentifier(context, "string", "string_captcha_pattern_is_wrong"));
                    errorText.setText(error_string);
                    errorText.setVisibility(View.VISIBLE);
                    captchaInput.requestFocus();
                    captchaInput.setBackgroundResource(ResourceProxy.getIdentifier(context, "drawable", "edite_background_error"));
                } else {
                    flag = false;
                }
                if (flag) {
                    return;
                }
                // The dialog stays open after onConfirm, so the caller can call showError with 140
                // to get a new image, or dismiss it.
                callback.onConfirm(captchaToken, this.captchaCode);

            } else if (mode == 2) {
                // In mode 2, confirm only closes the dialog and calls no callback.
                dismiss();
            }
        }

    }

}
