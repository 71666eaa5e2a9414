package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class ActivationbyMailActivity extends BaseActivity {
  MailCheckTask mailCheckTask;
  private String currentAccount;
  private TextView accountNameView;
  private TextView okButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int layouId =
        ResourceProxy.getIdentifier2(this, "layout", "activity_ac_mail");
    setContentView(layouId);
    Intent intent = getIntent();
    currentAccount = intent.getStringExtra("current_account");

    // The check task starts before the views are bound, using the account from the intent.
    mailCheckTask = new MailCheckTask(this, this);
    mailCheckTask.execute(new String[] { currentAccount });
    accountNameView = (TextView) findViewById(getIdRes("name_mail"));
    accountNameView.setText(currentAccount);
    okButton = (TextView) findViewById(getIdRes("ac_ok"));
    okButton.setOnClickListener(new OkClickListener(this));
  }

  /**
   * Leaving the screen ends it, so returning to the app does not show this page again.
   */
  @Override
  protected void onStop() {
    super.onStop();
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mailCheckTask != null) {
      mailCheckTask.cancel(true);
      mailCheckTask = null;
    }
  }
}
