/*
 * Phone activation screen. On creation it starts a 60-second resend countdown and asks
 * ActivationCodeTask to send a code to the account's phone. The activate button checks the typed
 * code and starts ActivateTask with the account and code; success toasts and closes. resendTask
 * stays set until the countdown ends through enableResend, so one send is allowed per countdown,
 * and the resend button restarts both the countdown and the send. Leaving the screen or pressing
 * cancel closes it.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.task.AuthTask;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class ActivationbyPhoneActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Also disables the resend button on each tick; cancelled and cleared in onDestroy.
   */
  ResendCountdown resendCountdown;
  private ActivateTask activateTask;
  // 短信验证码
  private EditText codeInput;
  private TextView activeButton;
  /**
   * Label prefix that the countdown shows before the seconds left.
   */
  String resendText = null;
  // 重新发送验证码按钮
  Button resendButton;
  ActivationCodeTask resendTask;
  /**
   * Created in onCreate and cancelled in onDestroy.
   */
  Dialog progressDialog;
  private String accountName;
  private String code;
  private final int requestCode = 110;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int id = ResourceProxy.getIdentifier(this, "layout", "activity_ac_phone");
    setContentView(id);
    Intent intent = getIntent();
    accountName = intent.getStringExtra("current_account");
    // resendText是 "重新发送" 字符串
    resendText = getString(ResourceProxy.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_resend"));
    progressDialog = new ProgressDialog(this);

    ((TextView) findViewById(getViewId("ac_name_phone"))).setText(accountName);

    codeInput = (EditText) findViewById(getViewId("ac_verify_code_etext"));

    resendButton = (Button) findViewById(getViewId("ac_resend_btn"));
    // Stays disabled until the first countdown ends.
    resendButton.setEnabled(false);
    resendButton.setOnClickListener(this);

    ((TextView) findViewById(getViewId("ac_cancel"))).setOnClickListener(this);

    activeButton = (TextView) findViewById(getViewId("ac_active"));
    activeButton.setOnClickListener(this);

    // The countdown starts together with the first send, so the wait also covers the first code.
    resendCountdown = new ResendCountdown(this);
    resendCountdown.start();
    startSendCodeTask();
  }

  private void startSendCodeTask() {
    // resendTask is cleared only by enableResend, at the end of a countdown, not when the send
    // finishes.
    if (resendTask == null) {
      resendTask = new ActivationCodeTask(this, this);
      resendTask.execute(new String[] { accountName });
    }
  }

  @Override
  protected void onDestroy() {
    if (progressDialog != null) {
      progressDialog.cancel();
    }
    if (resendCountdown != null) {
      resendCountdown.cancel();
      resendCountdown = null;
    }
    if (resendTask != null) {
      resendTask.cancel(true);
      resendTask = null;
    }

    if (activateTask != null) {
      activateTask.cancel(true);
      activateTask = null;
    }
    super.onDestroy();
  }

  /**
   * Any stop closes the screen, and onDestroy then cancels the countdown and the tasks.
   */
  @Override
  protected void onStop() {
    super.onStop();
    finish();
  }

  @Override public void onClick(View v) {
    boolean isValid = true;
    int id = v.getId();
    if (id == getViewId("ac_resend_btn")) {
      // start() restarts the countdown.
      resendCountdown.start();
      startSendCodeTask();
    } else if (id == getViewId("ac_cancel")) {
      finish();
    } else if (id == getViewId("ac_active")) {
      code = codeInput.getText().toString();

      // Checks run in order and only the first failure is shown: empty code, then code pattern,
      // then network.
      if (TextUtils.isEmpty(code)) {
        isValid = false;
        MessageUtils.showErrorMessage(this, "login_smscode_hint");
      } else if (!ValidationUtils.isValidSmsCode(code)) {
        isValid = false;
        MessageUtils.showErrorMessage(this, "string_captcha_pattern_is_wrong2");
      } else if (!NetworkUtils.isNetworkAvailable(this)) {
        isValid = false;
        MessageUtils.showNetworkError(this);
      }

      if (isValid) {
        code = codeInput.getText().toString();
        // A running activation blocks another one; ActivateTask clears the field when it ends.
        if (activateTask == null) {
          activateTask = new ActivateTask(this);
          activateTask.execute(new String[] { accountName, code });
        }
        return;
      }
    }
  }

  // 倒计时结束后允许再次发送验证码
  void enableResend() {
    resendButton.setText(getString(ResourceProxy.getIdentifierRaw(this, "string",
        "com_lenovo_lsf_string_send_again")));
    resendButton.setEnabled(true);
    resendTask = null;
  }

  /**
   * Turns a numeric result into ErrorManager's message for it and shows it as a long toast.
   */
  static void showError(ActivationbyPhoneActivity activity, int code) {
    Toast.makeText(activity, ErrorManager.getInstance().resolveErrorMessage(activity,
        String.valueOf(code)), Toast.LENGTH_LONG).show();
  }

  // 60 s before the code can be sent again; the button counts down meanwhile
  static final class ResendCountdown extends CountDownTimer {
    final ActivationbyPhoneActivity activity;

    ResendCountdown(ActivationbyPhoneActivity activity) {
      // 60000 ms in total with a tick every 1000 ms.
      super(60000L, 1000L);
      this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
      activity.resendButton.setEnabled(false);
      // Seconds are cut down by integer division. Example: 42500 ms left shows the label with "
      // (42)".
      activity.resendButton.setText(activity.resendText + " (" + millisUntilFinished / 1000L + ")");
    }

    @Override
    public void onFinish() {
      activity.enableResend();
    }
  }

  // Sends the activation code to the account's phone
  static final class ActivationCodeTask extends AuthTask {
    final ActivationbyPhoneActivity activity;

    ActivationCodeTask(ActivationbyPhoneActivity activity, Context context) {
      super(context);
      this.activity = activity;
    }

    @Override
    protected void onPostExecute(Object result) {
      // Only errors are reported; a sent code shows nothing, and the field is not cleared here.
      int code = (Integer) result;
      if (code != 0) {
        showError(activity, code);
      }
    }
  }

  // Activates the account with the code it got
  static final class ActivateTask extends AsyncTask<String, Void, Integer> {
    final ActivationbyPhoneActivity activity;

    ActivateTask(ActivationbyPhoneActivity activity) {
      this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
      // The first parameter is the account and the second the typed code.
      return PassportApi.activePhone(activity, params[0], params[1]);
    }

    @Override
    protected void onPostExecute(Integer code) {
      activity.activateTask = null;
      // 0 means activated, so a toast is shown and the screen closes. Any other code is shown as
      // an error and the screen stays open for another try.
      if (code == 0) {
        MessageUtils.showToast(activity, "activation_success");
        activity.finish();
        return;
      }
      showError(activity, code);
    }
  }
}
