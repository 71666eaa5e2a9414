/*
 * A single confirm button reads the typed password and calls the account SDK's password change on
 * a background thread. It passes the account and the code from this fragment's arguments. Success
 * becomes a local broadcast, and failure becomes a toast that leaves the form open for another
 * try.
 */
package com.robot.td.minirobot.ui.fragment.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.utils.Utils;

/**
 * Last step of the password change: the new password is set with the code the phone verification
 * took. Once it is, FINISH_ACTION closes the account screens.
 */
public class CHUpdatePasswordFragment extends BaseFragment {
    /**
     * Local broadcast of a changed password; CHMineInfoActivity and CHPhoneVerifyActivity close on it.
     */
    public static final String FINISH_ACTION = "com.robot.td.minirobot.UPDATE_PASSWORD_FINISH";

    /**
     * No check is made here; whatever is typed, empty included, goes to the SDK.
     */
    private EditText passwordInput;

    @Override
    protected void initView() {
        super.initView();
        rootView = LayoutInflater.from(activity).inflate(R.layout.ch_fragment_update_password, null);
        passwordInput = (EditText) rootView.findViewById(R.id.et_update_password);
    }

    @Override
    protected void initListener() {
        super.initListener();
        rootView.findViewById(R.id.tv_update_confirm).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                // Read on the UI thread when tapped, since the background step must not touch the
                // view.
                final String password = passwordInput.getText().toString();
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... voids) {
                        // The account and code come from the arguments CHPhoneVerifyFragment set
                        // before replacing itself with this one.
                        return PassportApi.modifyPassword(activity, getArguments().getString("account"),
                                getArguments().getString("code"), password, "");
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // 0 means success; any other result keeps the user here with a toast.
                        if (result == 0) {
                            // Sent through LocalBroadcastManager, so it reaches only receivers
                            // registered with it in this app's process.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(FINISH_ACTION));
                        } else {
                            Utils.showToastRes(R.string.ch_update_failed);
                        }
                    }
                }.execute();
            }
        });
    }
}
