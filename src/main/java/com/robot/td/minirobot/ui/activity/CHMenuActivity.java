/*
 * Hosts the main menu, where two rows of tab buttons pick one of five fragments shown in one
 * frame, and the add and edit buttons act on whichever custom list (control or program) is
 * showing. On start it asks the app-manager API for the latest version and offers a store link if
 * the installed one is older. It then walks through the runtime permissions one at a time, moving
 * between checkPermissions and onRequestPermissionsResult. The highlighted top and bottom buttons
 * are shared state: onClick updates them, and the add and edit listeners read selectedTopBtn to
 * choose their target. A second back press within 1.5 s closes the activity after saving any open
 * device connection.
 */
package com.robot.td.minirobot.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.activity.control.edit.SelectModeIconActivity;
import com.robot.td.minirobot.ui.activity.scratch.WebBlockActivity;
import com.robot.td.minirobot.ui.activity.setting.CHSettingActivity;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentControl;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentTutorial;
import com.robot.td.minirobot.ui.fragment.scratch.CHBlocklyListOfficialFragment;
import com.robot.td.minirobot.ui.fragment.scratch.ScratchFragmentProgram;
import com.robot.td.minirobot.ui.fragment.tutorial.CHTutorialListFragment;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.PermissionUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

public class CHMenuActivity extends CHBGActivity{

    private TextView menuBtn,programBtn,officialBtn,createBtn;
    public TextView teachBtn;
    private SimpleDraweeView messageBtn;
    /**
     * The highlighted button in each row. onClick compares taps against them, and they start as
     * menuBtn and officialBtn to match fragment 0, which initData shows first.
     */
    private TextView selectedTopBtn,selectedBottomBtn;
    /**
     * Tracks how far the permission chain has gone. checkPermissions increments it before each
     * step, so values above 3 match no case and end the chain.
     */
    private int permissionStep;
    /**
     * A back press before this moment exits; a later one only shows the toast again.
     */
    private long backExitDeadline;
    /**
     * Each fragment is tagged with this prefix plus its index, for example "menu3". The edit
     * button finds fragments by these tags.
     */
    private final String menuTag = "menu";
    /**
     * Index last passed to showMenuFragment, from 0 to 4.
     */
    public int menuIndex;

    public CHMenuActivity() {
        super(R.layout.ch_activity_menu);
    }

    @Override
    protected void initView() {
        // The update check starts before the views are looked up. The base layout's back button is
        // given the settings icon, which goBack relies on.
        super.initView();
        requestVersionInfo();
        backButton.setActualImageResource(R.drawable.setting);
        menuBtn = (TextView)findViewById(R.id.menuBtn);
        selectedTopBtn = menuBtn;
        programBtn = (TextView)findViewById(R.id.programBtn);
        teachBtn = (TextView)findViewById(R.id.teachBtn);
        createBtn = (TextView)findViewById(R.id.createBtn);
        officialBtn = (TextView)findViewById(R.id.officialBtn);
        selectedBottomBtn = officialBtn;
        messageBtn = (SimpleDraweeView)findViewById(R.id.messageBtn);
    }

    /**
     * Set by requestVersionInfo from the app type and opened when the update dialog is confirmed.
     */
    String downloadUrl;

    /**
     * Picks the app name and store link from Global.getAppType(), then queries the app-manager API
     * with the name as the "appname" parameter. A successful body goes to showUpdateDialog.
     */
    void requestVersionInfo(){
        String appName = null;
        switch (Global.getAppType()){
            case 0:
                appName = "SuperBot_Android";
                downloadUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.tudao.superRobot";
                break;
            case 1:
                appName = "ZBXRobot_Android";
                downloadUrl = "https://mobile.baidu.com/item?docid=25908547&source=pc";
                break;
            case 3:
                appName = "ApitorRobot_Android";
                downloadUrl = "https://play.google.com/store/apps/details?id=com.tudao.ApitorRobot";
                break;
        }
        // Declared final so the timeout retry inside the callback can send the same parameters.
        final HashMap<String,String> appParams = new HashMap<>();
        appParams.put("appname",appName);
        CHOkHttpHelper.getInstance().get(CHOkHttpHelper.appManagerApiUrl, appParams, new CHBaseCallback() {
            @Override
            public void onSuccess(String body) {
                showUpdateDialog(body);
            }

            @Override
            public void onFailure(IOException e) {
                // On timeout, retry once against the fallback address
                if(e instanceof SocketTimeoutException){
                    CHOkHttpHelper.getInstance().get(CHOkHttpHelper.appManagerBaseUrl, appParams, new CHBaseCallback() {
                        @Override
                        public void onSuccess(String body) {
                            showUpdateDialog(body);
                        }

                        // A failed retry, like any failure other than a timeout, ends the check
                        // with no dialog.
                        @Override
                        public void onFailure(IOException e) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Takes the first entry of "rows" and compares its "Version" with the installed version part
     * by part as numbers. For example, "1.10" is newer than "1.9". Malformed JSON, a part that is
     * not a number or an empty array is caught and only logged.
     */
    private void showUpdateDialog(String body){
        try {
            JSONObject jsonObject = new JSONObject(body);
            jsonObject = jsonObject.getJSONArray("rows").getJSONObject(0);
            if(compareVersions(Utils.getVersionName(), jsonObject.getString("Version")) < 0){
                DialogUtils.showSelectDialog(CHMenuActivity.this, ResUtils.getString(R.string.app_update), ResUtils.getString(R.string.cancel), ResUtils.getString(R.string.ok), new DialogUtils.onSelectCallBack(){
                    public void onSelect(Dialog dialog, boolean canceled) {
                        if(!canceled){
                            // The link opens in any app that handles ACTION_VIEW. The query first
                            // checks that one exists, and if none does, a toast is shown in place
                            // of starting the activity.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                            if(getPackageManager().queryIntentActivities(intent, 0).size() > 0){
                                startActivity(intent);
                            }else{
                                Utils.showToastRes(R.string.no_browser);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a negative number when installed is older, zero when the two are equal, and a
     * positive number when it is newer. A missing trailing part counts as 0, so "1.2" against
     * "1.2.1" gives 0 - 1 = -1 at the third part. A part that is not a number throws
     * NumberFormatException.
     */
    private static int compareVersions(String installed, String offered) {
        String[] a = installed.split("\\.");
        String[] b = offered.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    protected void initData() {
        super.initData();
        // Shows fragment 0 to match the initial highlights. App type 3 hides the bottom row. The
        // language tip shows only while its flag is set, and the flag is cleared right after, so
        // the tip appears once.
        showMenuFragment(0);
        if(Global.getAppType() == 3){
            officialBtn.setVisibility(View.INVISIBLE);
            createBtn.setVisibility(View.INVISIBLE);
        }
        if(SpUtils.getBoolean("CHANGE_LANG_TIP",false)){
            DialogUtils.showTipRes(this, R.string.CHANGE_LANG_TIP);
        }
        SpUtils.putBoolean("CHANGE_LANG_TIP",false);
    }

    @Override
    protected void initListener() {
        super.initListener();
        menuBtn.setOnClickListener(this);
        programBtn.setOnClickListener(this);
        teachBtn.setOnClickListener(this);
        createBtn.setOnClickListener(this);
        officialBtn.setOnClickListener(this);
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Adds to whichever list the top row shows: it opens the control-mode icon picker under
        // menuBtn and the block editor otherwise. onClick makes this button visible only together
        // with index 1 or 3.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedTopBtn.equals(menuBtn)){
                    Intent intent = new Intent(CHMenuActivity.this, SelectModeIconActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(CHMenuActivity.this, WebBlockActivity.class);
                    startActivity(intent);
                }
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedTopBtn.equals(menuBtn)){
                    // The cast relies on showMenuFragment(1) or (3) having added the fragment
                    // under that tag. onClick reveals the edit button only alongside those
                    // indices.
                    MenuFragmentControl menuFragmentControl = (MenuFragmentControl) getSupportFragmentManager().findFragmentByTag(menuTag+1);
                    menuFragmentControl.switchEditMode();
                }else{
                    ScratchFragmentProgram scratchFragmentProgram = (ScratchFragmentProgram) getSupportFragmentManager().findFragmentByTag(menuTag+3);
                    scratchFragmentProgram.switchEditMode();
                }

            }
        });
        // Starts the permission chain. Later steps run from onRequestPermissionsResult, or
        // recursively when a permission is already held.
        checkPermissions();
    }

    /**
     * Handles both tab rows. A top-row tap (view tag "top") moves the top highlight and resets the
     * bottom row to officialBtn, while a bottom-row tap keeps the top choice. The pair then picks
     * the fragment: for example, programBtn with createBtn shows index 3 and reveals add and edit.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the button already highlighted in either row returns early, so no fragment
        // transaction runs.
        if(v.equals(selectedTopBtn) || v.equals(selectedBottomBtn)) return;
        // The old bottom highlight is cleared in both branches, because a top tap moves the
        // selection back to officialBtn and a bottom tap moves it to v.
        selectedBottomBtn.setBackgroundResource(R.drawable.bottom_btn_unselect);
        if(v.getTag().equals("top")){
            selectedTopBtn.setBackgroundResource(R.drawable.menu_unselect);
            selectedTopBtn = (TextView)v;
            selectedTopBtn.setBackgroundResource(R.drawable.menu_select);
            selectedBottomBtn = officialBtn;
        }else{
            selectedBottomBtn = (TextView)v;
        }
        selectedBottomBtn.setBackgroundResource(R.drawable.bottom_btn_select);
        // Resets every extra button first; the branches below reveal only what the chosen pair
        // needs.
        editButton.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.INVISIBLE);
        officialBtn.setVisibility(View.VISIBLE);
        createBtn.setVisibility(View.VISIBLE);

        if(selectedTopBtn.equals(menuBtn)){
            if(selectedBottomBtn.equals(officialBtn)){
                showMenuFragment(0);
            }else if(selectedBottomBtn.equals(createBtn)){
                showMenuFragment(1);
                editButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
            }
        }else if(selectedTopBtn.equals(programBtn)){
            if(selectedBottomBtn.equals(officialBtn)){
                showMenuFragment(2);
            }else if(selectedBottomBtn.equals(createBtn)){
                showMenuFragment(3);
                editButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
            }
        }else if(selectedTopBtn.equals(teachBtn)){
            // The tutorial tab has no official/custom split, so the bottom row is hidden.
            showMenuFragment(4);
            officialBtn.setVisibility(View.INVISIBLE);
            createBtn.setVisibility(View.INVISIBLE);
        }

        // For app type 3 the control tab keeps only fragment 0, with no bottom row and no edit
        // buttons, matching initData.
        if(selectedTopBtn.equals(menuBtn) && Global.getAppType() == 3){
            editButton.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
            officialBtn.setVisibility(View.INVISIBLE);
            createBtn.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void goBack() {
        // The back button carries the settings icon set in initView, so it opens settings instead
        // of leaving.
        startActivity(new Intent(CHMenuActivity.this, CHSettingActivity.class));
    }

    /**
     * Looks up the fragment by its tag and creates it only on first use, so each index keeps one
     * instance, which replace then puts into menuFrameLayout. Index 0, and any index without a
     * case, gets the default fragment.
     */
    private void showMenuFragment(int menuIndex) {
        this.menuIndex = menuIndex;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(menuTag +menuIndex);
        if (fragment == null) {
            switch (menuIndex){
                case 2:
                    fragment = new CHBlocklyListOfficialFragment();
                    break;
                case 3:
                    fragment = new ScratchFragmentProgram();
                    break;
                case 1:
                    fragment = new MenuFragmentControl();
                    break;
                case 4:
                    fragment = new MenuFragmentTutorial();
                    break;
                default:
                    fragment = new CHTutorialListFragment();
                    break;
            }

            // A newly made fragment is first committed without a container and pushed to the back
            // stack under its tag, before the replace below places it in menuFrameLayout.
            getSupportFragmentManager().beginTransaction().add(fragment, menuTag + menuIndex).addToBackStack(menuTag + menuIndex).commit();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.menuFrameLayout, fragment, menuTag + menuIndex).commit();
    }

    // Asks for the runtime permissions one at a time; each result moves on to the next step
    private void checkPermissions() {
        // Below Android 6.0 nothing is requested, so the chain does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Incremented before the switch, so the recursive call in each already-granted branch
            // moves to the next case. Request codes are the step plus one, and
            // onRequestPermissionsResult checks only code 4.
            permissionStep++;
            switch (permissionStep){
                case 1:
                    if(!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)){
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                    }else{
                        checkPermissions();
                    }
                    break;
                case 2:
                    if(!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    }else{
                        checkPermissions();
                    }
                    break;
                case 3:
                    // Only app type 2 asks for GET_ACCOUNTS and initializes the account SDK; other
                    // types end the chain here.
                    if(Global.getAppType() == 2){
                        if(!PermissionUtils.hasPermission(Manifest.permission.GET_ACCOUNTS)){
                            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 4);
                        }else{
                            LenovoIDApi.init(this,"LENOVO_ID_APP_ID_PLACEHOLDER",null);
                            checkPermissions();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both grant and denial advance to the next step; a fresh GET_ACCOUNTS grant first runs
        // the account SDK's init, as step 3 does when the permission was already held.
        if (requestCode == 4 && PermissionUtils.hasPermission(Manifest.permission.GET_ACCOUNTS))
            LenovoIDApi.init(this, "LENOVO_ID_APP_ID_PLACEHOLDER", null);
        checkPermissions();
    }

    /**
     * Back first lets the video player handle the press. Otherwise the first press arms a 1.5 s
     * window and shows a toast, and a second press within it closes the activity. For example, a
     * press at 10000 sets the deadline to 11500: a press at 11200 exits, while one at 12000
     * re-arms the deadline to 13500.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (Jzvd.backPress()) {
                return true;
            }else{
                long curTime = System.currentTimeMillis();
                if(backExitDeadline >= curTime){
                    // A nonzero start time means a device connection is still recorded as open. It
                    // is saved with the current time as its end, and the stored ID and start time
                    // are then cleared so a later exit does not save it again.
                    if(SpUtils.getLong("connectStartTime") != 0){
                        DeviceConnectBean bean = new DeviceConnectBean();
                        bean.setDeviceID(SpUtils.getString("deviceID"));
                        bean.setStartConnectTime(SpUtils.getLong("connectStartTime"));
                        bean.setEndConnectTime(System.currentTimeMillis());
                        DBUtils3_0.insertDeviceConnect(bean);
                        SpUtils.commitString("deviceID","");
                        SpUtils.commitLong("connectStartTime",0L);
                    }
                    finish();
                    return true;
                }else{
                    backExitDeadline = curTime + 1500;
                    Utils.showToastRes(R.string.press_the_exit_again);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Video playback pauses and resumes with the activity, and onDestroy releases all players.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
    }
}
