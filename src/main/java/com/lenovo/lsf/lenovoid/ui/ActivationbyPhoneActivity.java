package com.lenovo.lsf.lenovoid.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class ActivationbyPhoneActivity extends BaseActivity implements View.OnClickListener {

  CountdownThread countdownThread;
  private ActivateTask activateTask;
  // 短信验证码
  private EditText codeInput;
  private TextView activeButton;
  String resendText = null;
  // 重新发送验证码按钮
  Button resendButton;
  ActivationCodeTask resendTask;
  Dialog progressDialog;
  private String accountName;
  private String code;
  /**
   * Stays unused within this class.
   */
  private final int requestCode = 110;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int id = ResourceProxy.getIdentifier2(this, "layout", "activity_ac_phone");;
    setContentView(id);
    Intent intent = getIntent();
    accountName = intent.getStringExtra("current_account");
    // resendText是 "重新发送" 字符串
    resendText = getString(ResourceProxy.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_resend"));
    progressDialog = new ProgressDialog(this);

    ((TextView) findViewById(getIdRes("ac_name_phone"))).setText(accountName);

    codeInput = (EditText) findViewById(getIdRes("ac_verify_code_etext"));

    resendButton = (Button) findViewById(getIdRes("ac_resend_btn"));
    resendButton.setEnabled(false);
    resendButton.setOnClickListener(this);

    ((TextView) findViewById(getIdRes("ac_cancel"))).setOnClickListener(this);

    activeButton = (TextView) findViewById(getIdRes("ac_active"));
    activeButton.setOnClickListener(this);

    // The countdown starts along with the first code request, so resending is disabled until it
    // finishes.
    countdownThread = new CountdownThread(this);
    countdownThread.start();
    startSendCodeTask();
  }

  private void startSendCodeTask() {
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
    if (countdownThread != null) {
      countdownThread.cancel();
      countdownThread = null;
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

  @Override
  protected void onStop() {
    super.onStop();
    finish();
  }

  @Override public void onClick(View v) {
    boolean isValid = true;
    int id = v.getId();
    if (id == getIdRes("ac_resend_btn")) {
      // A Thread can be started only once. This calls start() on the same countdownThread object
      // again; whether that is allowed depends on CountdownThread.
      countdownThread.start();
      startSendCodeTask();
    } else if (id == getIdRes("ac_cancel")) {
      finish();
    } else if (id == getIdRes("ac_active")) {
      code = codeInput.getText().toString();

      // Checks run in order: empty, then pattern, then network. The first one that fails shows its
      // message.
      if (TextUtils.isEmpty(code)) {
        isValid = false;
        MessageUtils.showErrorMessageByName(this, "login_smscode_hint");
      } else if (!ValidationUtils.isValidSmsCode(code)) {
        isValid = false;
        MessageUtils.showErrorMessageByName(this, "string_captcha_pattern_is_wrong2");
      } else if (!NetworkUtils.isNetworkAvailable(this)) {
        isValid = false;
        MessageUtils.showNetworkError(this);
      }

      if (isValid) {
        code = codeInput.getText().toString();
        // Only one activation task at a time; a running task makes a repeat tap do nothing.
        if (activateTask == null) {
          activateTask = new ActivateTask(this, (byte) 0);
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
}
