package com.robot.td.minirobot.ui.fragment.account;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.ui.view.FontTextView;
import com.robot.td.minirobot.utils.Utils;

/**
 * First step of the password change: a code is sent to the signed-in account (its phone) and the
 * user types it; the next step, CHUpdatePasswordFragment, takes its place in the same screen and
 * sets the password with that code.
 */
public class CHPhoneVerifyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The screen's title, set by the hosting activity; each step shows its name there.
     */
    public FontTextView titleView;

    private String account;
    private EditText codeInput;

    @Override
    protected void initData() {
        super.initData();
        // Read once; the same account is used for sending and passed to the next step.
        account = UserAuthManager.getCurrentUsername(activity);
    }

    @Override
    protected void initView() {
        super.initView();
        rootView = LayoutInflater.from(activity).inflate(R.layout.ch_fragment_phone_verify, null);
        ((TextView) rootView.findViewById(R.id.tv_verify_account)).setText(account);
        codeInput = (EditText) rootView.findViewById(R.id.et_verify_code);
        // titleView must be set before the view is built, or this throws.
        titleView.setText(R.string.ch_verify_title);
    }

    @Override
    protected void initListener() {
        super.initListener();
        rootView.findViewById(R.id.tv_verify_send).setOnClickListener(this);
        rootView.findViewById(R.id.tv_verify_next).setOnClickListener(this);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_verify_send) {
            // Type 2: the code is for setting a new password, as the SDK's password reset sends it.
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    return PassportApi.getVerifyCode(activity, account, 2, "", "", "", "");
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // 0 means sent; success shows nothing.
                    if (result != 0) {
                        Utils.showToastRes(R.string.ch_verify_send_failed);
                    }
                }
            }.execute();
        } else {
            CHUpdatePasswordFragment next = new CHUpdatePasswordFragment();
            Bundle args = new Bundle();
            args.putString("account", account);
            // The code goes on as typed, even empty; only the next step's modifyPassword tests it.
            args.putString("code", codeInput.getText().toString());
            next.setArguments(args);
            titleView.setText(R.string.ch_update_title);
            // The title changes first. The next step then replaces this one in the same container.
            getFragmentManager().beginTransaction().replace(R.id.bgFrameLayout, next).commit();
        }
    }
}
