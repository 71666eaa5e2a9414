/*
 * Mail activation screen. It shows the account from the intent and, on creation, starts
 * MailCheckTask with that account. A non-zero result is shown as a long toast with the message
 * ErrorManager gives for that code. The OK button closes the screen, and so does any stop, so it
 * never stays in the background.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.userauth.task.AuthTask;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class ActivationbyMailActivity extends BaseActivity {
  /**
   * Non-null while the task runs; cleared in its onPostExecute or cancelled in onDestroy.
   */
  MailCheckTask mailCheckTask;
  private String currentAccount;
  private TextView accountNameView;
  private TextView okButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int layouId =
        ResourceProxy.getIdentifier(this, "layout", "activity_ac_mail");
    setContentView(layouId);
    Intent intent = getIntent();
    currentAccount = intent.getStringExtra("current_account");

    // The task starts before the views are set up; its result arrives on the main thread after
    // onCreate returns.
    mailCheckTask = new MailCheckTask(this, this);
    mailCheckTask.execute(new String[] { currentAccount });
    accountNameView = (TextView) findViewById(getViewId("name_mail"));
    accountNameView.setText(currentAccount);
    okButton = (TextView) findViewById(getViewId("ac_ok"));
    okButton.setOnClickListener(new OkClickListener(this));
  }

  /**
   * Leaving the screen ends it, so returning to the app does not show it again.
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

  // Asks the server to mail the activation link to the account
  static final class MailCheckTask extends AuthTask {
    final ActivationbyMailActivity activity;

    /**
     * The activity is passed both as the target for results and as the Context that AuthTask
     * needs.
     */
    MailCheckTask(ActivationbyMailActivity activity, Context context) {
      super(context);
      this.activity = activity;
    }

    @Override
    protected void onPostExecute(Object result) {
      activity.mailCheckTask = null;
      // The result is unboxed as an Integer; 0 means the mail went out and shows nothing.
      int code = (Integer) result;
      if (code != 0) {
        Toast.makeText(activity, ErrorManager.getInstance().resolveErrorMessage(activity,
            String.valueOf(code)), Toast.LENGTH_LONG).show();
      }
    }
  }

  static final class OkClickListener implements View.OnClickListener {
    final ActivationbyMailActivity activity;

    OkClickListener(ActivationbyMailActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.finish();
    }
  }
}
