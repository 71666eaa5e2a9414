package com.robot.td.minirobot.ui.fragment.account;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.lenovo.CHCustomServiceWebView;
import com.robot.td.minirobot.ui.activity.account.CHPhoneVerifyActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHDevicesListActivity;

/**
 * The user's own page: the account signed in through the account SDK (a tap opens the SDK's
 * account centre) and the password change (phone verification first), both of which open the
 * SDK's login when no one is signed in; then the user's devices and the customer-service chat.
 */
public class CHMineInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The device list of the app's web service. The code names no address for it, so it defaults
     * to a placeholder like CHOkHttpHelper's and is read from the system property of its name.
     */
    public static String devicesUrl = System.getProperty("devicesUrl", "http://app-manager.invalid/devices");

    private TextView accountText;

    @Override
    protected void initView() {
        super.initView();
        // Inflated without a parent, so the layout's root parameters are not applied.
        rootView = LayoutInflater.from(activity).inflate(R.layout.ch_fragment_mine_info, null);
        accountText = (TextView) rootView.findViewById(R.id.tv_mine_account);
    }

    @Override
    protected void initListener() {
        super.initListener();
        accountText.setOnClickListener(this);
        rootView.findViewById(R.id.tv_mine_password).setOnClickListener(this);
        rootView.findViewById(R.id.tv_mine_devices).setOnClickListener(this);
        rootView.findViewById(R.id.tv_mine_service).setOnClickListener(this);
    }

    /**
     * Read again each time the page shows, so a sign-in or sign-out in the SDK's screens shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (signedIn()) {
            // The username shows only when signed in; otherwise the row offers sign-in.
            accountText.setText(UserAuthManager.getCurrentUsername(activity));
        } else {
            accountText.setText(R.string.ch_mine_sign_in);
        }
    }

    private boolean signedIn() {
        return UserAuthManager.getLoginStatus(activity) == UserAuthManager.LoginStatus.LOGGED_IN;
    }

    @Override
    public void onClick(View v) {
        // Devices and service are tested before sign-in, so they open even when no one is signed
        // in.
        if (v.getId() == R.id.tv_mine_devices) {
            startActivity(new Intent(activity, CHDevicesListActivity.class).putExtra("url", devicesUrl));
        } else if (v.getId() == R.id.tv_mine_service) {
            startActivity(new Intent(activity, CHCustomServiceWebView.class));
        } else if (!signedIn()) {
            UserAuthManager.getInstance().showLogin(activity);
        } else if (v == accountText) {
            // By name, as the SDK opens its own screens.
            startActivity(new Intent().setClassName(activity, "com.lenovo.lsf.lenovoid.ui.AccountInfoActivity"));
        } else {
            // The only row left is the password change.
            startActivity(new Intent(activity, CHPhoneVerifyActivity.class));
        }
    }
}
