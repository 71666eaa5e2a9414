/*
 * Runs the two-stick remote-control screen for a Bluetooth robot. initView binds the layout and
 * applies the debug and control-type settings. initData computes the lock icon positions and
 * creates a ControlPresenter from the launching intent. initListener hooks the two HandshankView1
 * sticks. Each stick change stores raw x/y values, and sendStickValues scales them by each side's
 * gear factor before passing them to presenter.sendStickData. The presenter calls back through
 * CallBackToView to move the sticks, reveal the six shortcut buttons and report bytes sent or
 * received, which are shown only in debug mode.
 */
package com.robot.td.minirobot.ui.activity.control;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.presenter.ControlPresenter;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.activity.album.AlbumActivity;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.ui.fragment.fpv.CHFPVFragment;
import com.robot.td.minirobot.ui.view.HandshankView;
import com.robot.td.minirobot.ui.view.HandshankView1;
import com.robot.td.minirobot.ui.view.PowerIconView;
import com.robot.td.minirobot.utils.BluetoothConnectDialogUtils;
import com.robot.td.minirobot.utils.CalculateUtils;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;

public class ControlActivity extends CHBGActivity implements ControlPresenter.CallBackToView {

    @Bind(R.id.iv_camera)
    ImageView mCamera;
    @Bind(R.id.rl_mask)
    View mBtnMask;
    @Bind(R.id.tv_reciver)
    TextView mTvReciver;
    @Bind(R.id.tv_send)
    TextView mTvSend;
    @Bind(R.id.hv_control_left)
    HandshankView1 mHvControlLeft;
    @Bind(R.id.hv_control_right)
    HandshankView1 mHvControlRight;
    @Bind(R.id.tv_gear_left)
    TextView mTvGearLeft;
    @Bind(R.id.tv_gear_right)
    TextView mTvGearRight;
    @Bind(R.id.iv_lock)
    ImageView mIvLock;
    @Bind(R.id.ly_shortcut)
    ConstraintLayout mLyShortcut;
    @Bind(R.id.iv_bt1)
    ImageView mIvBt1;
    @Bind(R.id.iv_bt2)
    ImageView mIvBt2;
    @Bind(R.id.iv_bt3)
    ImageView mIvBt3;
    @Bind(R.id.iv_bt4)
    ImageView mIvBt4;
    @Bind(R.id.iv_bt5)
    ImageView mIvBt5;
    @Bind(R.id.iv_bt6)
    ImageView mIvBt6;
    @Bind(R.id.rootView)
    ConstraintLayout rootView;

    public ControlActivity() {
        super(R.layout.activity_control);
    }

    /**
     * Read once in initView; it gates the two debug text views as well as showSent and
     * showReceived.
     */
    private boolean debugMode;

    /**
     * The shrunk and expanded lock positions are absolute view coordinates in pixels, computed in
     * initData from the screen size.
     */
    private float shrunkLockX;
    private float shrunkLockY;
    private float expandedLockX;
    private float expandedLockY;
    /**
     * True means the next lock click shrinks the icon. initListener shrinks it at once and then
     * sets this to false, so the flag matches the icon's starting shrunk state.
     */
    private boolean lockToggled = true;

    /**
     * Created in initData; onTouchEvent, the button and stick handlers and onDestroy all
     * dereference it.
     */
    public ControlPresenter presenter;

    /**
     * Created on the first successful camera selection and added once; later selections only show
     * or hide it.
     */
    CHFPVFragment fpvFragment;


    @Override
    protected void initView() {
        super.initView();
        // Must come before any use of the bound fields below, such as mTvReciver and mTvSend.
        ButterKnife.bind(this);

        setBarVisibility(View.VISIBLE);

        debugMode = SpUtils.getBoolean("debug_model");
        if (debugMode) {
            Utils.setVisibility(View.VISIBLE, mTvReciver, mTvSend);
        } else {
            Utils.setVisibility(View.INVISIBLE, mTvReciver, mTvSend);
        }

        editButton.setVisibility(View.VISIBLE);
        editButton.setActualImageResource(R.drawable.light);

        pageIds.add(R.drawable.col_cn_1);
        pageIds.add(R.drawable.col_cn_2);
        pageIds.add(R.drawable.col_cn_3);

        // With control type 3 the gear labels are only hidden. Their text still sets the speed
        // factor in sendStickValues.
        if(Global.getControlType()==3){
            mTvGearLeft.setVisibility(View.INVISIBLE);
            mTvGearRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        int screenHeight = Global.getScreenHeight();
        float screenWidth = Global.getScreenWidth();
        // Example: width 1920 and height 1080 give scaleOffset 72 and lockSize 192. That makes
        // shrunkLockY 10.8 + 72 - 192 = -109.2 and shrunkLockX 1564.8 + 72 - 192 = 1444.8.
        float scaleOffset = 0.0375f * screenWidth;
        float lockSize = 0.1f * screenWidth;
        float height = screenHeight;

        // position of the lock button when shrunk into the top right corner
        shrunkLockY = 0.01f * height + scaleOffset - lockSize;
        shrunkLockX = 0.815f * screenWidth + scaleOffset - lockSize;

        // With the same 1920 by 1080 screen, expandedLockX is 768 and expandedLockY is (1080 -
        // 384) / 2 = 348, which vertically centres a box 0.2 of the screen width tall.
        expandedLockX = 0.4f * screenWidth;
        expandedLockY = (height - screenWidth * 0.2f) / 2;

        // handleIntent must run before getTitle so the title comes from the launching intent.
        presenter = new ControlPresenter(this, this);
        presenter.handleIntent(getIntent());

        titleText.setText(presenter.getTitle());

        MyApplication application = MyApplication.getInstance();
        // Stores robotType and mode as 1 on the application singleton, which is shared state for
        // any code using MyApplication.
        MyApplication.getInstance().robotType = 1;
        application.mode = 1;
    }

    @Override
    protected void initListener() {
        super.initListener();
        mHvControlLeft.setDataChangedListener(leftDataListener);
        mHvControlRight.setDataChangedListener(rightDataListener);

        // Duration 0 places the lock in the corner with no visible animation. It relies on
        // shrunkLockX and shrunkLockY already being set in initData.
        shrinkLock(0);
        lockToggled = false;

        if (!BluetoothReciverService.getInstance(this).connected) {
            BluetoothConnectDialogUtils.show(this);
        }
    }

    @OnClick({R.id.iv_camera, R.id.tv_gear_left, R.id.tv_gear_right, R.id.iv_lock, R.id.iv_edit})
    public void btClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera:
                // Selection is toggled first and undone on each failed check, so after this branch
                // the selected state shows whether the video fragment is visible.
                mCamera.setSelected(!mCamera.isSelected());
                if (mCamera.isSelected()) {
                    if (!BluetoothReciverService.getInstance(this).connected) {
                        BluetoothConnectDialogUtils.show(this);
                        mCamera.setSelected(!mCamera.isSelected());
                        return;
                    }
                    // Below LOW_POWER the camera will not start. The unit of batteryLevel is set
                    // elsewhere.
                    if (MyApplication.getInstance().batteryLevel < PowerIconView.LOW_POWER) {
                        DialogUtils.showTipRes(this, R.string.low_power);
                        mCamera.setSelected(!mCamera.isSelected());
                        return;
                    }
                    // The fragment is added into R.id.imageBG only once; on later selections it is
                    // only shown again.
                    if (fpvFragment == null) {
                        fpvFragment = CHFPVFragment.newInstance(titleText);
                        getSupportFragmentManager().beginTransaction().add(R.id.imageBG, fpvFragment).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(fpvFragment).commit();
                    }
                    // While the camera is on, the lock icon turns into an album button, and the
                    // iv_lock case then opens AlbumActivity instead of shrinking or expanding.
                    mIvLock.setImageResource(R.drawable.album);
                } else {
                    // Reached only when the camera was selected before, which only stays true
                    // after fpvFragment was created.
                    getSupportFragmentManager().beginTransaction().hide(fpvFragment).commit();
                    mIvLock.setImageResource(R.drawable.lock);
                }
                break;
            case R.id.iv_edit: {
                // cycles the LED colour through 0..7 and writes it into the four LED bytes of the
                // current frame
                ledColor += 1;
                if (ledColor > 7) {
                    ledColor = 0;
                }

                // The four bytes start at index 7 plus modelType. With modelType 0 that writes
                // bytes 7 to 10; with modelType 1 it writes bytes 8 to 11.
                MyApplication application = MyApplication.getInstance();
                application.currentFrame[7 + application.modelType] = application.currentFrame[8 + application.modelType] = application.currentFrame[9 + application.modelType] =
                        application.currentFrame[10 + application.modelType] = (byte) ledColor;
                break;
            }
            case R.id.tv_gear_left:
                // Gear labels cycle fast to slow, middle to fast, and any other text (slow
                // included) to middle. The sticks are then resent so the new factor applies at
                // once.
                String text = mTvGearLeft.getText().toString();

                if (text.equals(ResUtils.getString(R.string.fast))) {
                    mTvGearLeft.setText(R.string.slow);
                } else if (text.equals(ResUtils.getString(R.string.middle))) {
                    mTvGearLeft.setText(R.string.fast);
                } else {
                    mTvGearLeft.setText(R.string.middle);
                }
                sendStickValues();
                break;
            case R.id.tv_gear_right:
                text = mTvGearRight.getText().toString();
                if (text.equals(ResUtils.getString(R.string.fast))) {
                    mTvGearRight.setText(R.string.slow);
                } else if (text.equals(ResUtils.getString(R.string.middle))) {
                    mTvGearRight.setText(R.string.fast);
                } else {
                    mTvGearRight.setText(R.string.middle);
                }
                sendStickValues();
                break;
            case R.id.iv_lock:
                if (mCamera.isSelected()) {
                    startActivity(new Intent(this, AlbumActivity.class));
                } else {
                    // Shrinking needs a Bluetooth connection. On failure it returns before
                    // lockToggled flips, so the next click tries to shrink again.
                    if (lockToggled) {
                        if (!BluetoothReciverService.getInstance(this).connected) {
                            BluetoothConnectDialogUtils.show(this);
                            return;
                        }
                        shrinkLock(300);
                    } else {
                        expandLock();
                    }
                    lockToggled = !lockToggled;
                }
                break;
        }
    }

    private void shrinkLock(int duration) {
        // Shrinks the icon to 37.5% and moves it to the corner, then hides buttonMask through
        // setBarVisibility.
        mIvLock.animate().scaleX(0.375f).scaleY(0.375f).x(shrunkLockX).y(shrunkLockY).setDuration(duration);
        setBarVisibility(View.INVISIBLE);
    }

    private void expandLock() {
        // Restores full size at the expanded position over 300 ms and makes buttonMask visible
        // again.
        mIvLock.animate().scaleX(1f).scaleY(1f).x(expandedLockX).y(expandedLockY).setDuration(300);
        setBarVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity are handed to the presenter, which also decides the
        // return value.
        return presenter.onTouchEvent(event);
    }

    @Override
    public void updateLeftHandshank(int action, float x, float y) {
        // Called by the presenter to push a touch action and position into the matching stick
        // view.
        mHvControlLeft.updateTouch(action, x, y);
    }

    @Override
    public void updateRightHandshank(int action, float x, float y) {
        mHvControlRight.updateTouch(action, x, y);
    }

    @Override
    public HandshankView1 getLeftHandshank() {
        return mHvControlLeft;
    }

    @Override
    public HandshankView1 getRightHandshank() {
        return mHvControlRight;
    }

    @Override
    public ImageView getButton1() {
        // Each getButton call also makes its button visible, so the presenter asking for a button
        // is what reveals it.
        mIvBt1.setVisibility(View.VISIBLE);
        return mIvBt1;
    }

    @Override
    public ImageView getButton2() {
        mIvBt2.setVisibility(View.VISIBLE);
        return mIvBt2;
    }

    @Override
    public ImageView getButton3() {
        mIvBt3.setVisibility(View.VISIBLE);
        return mIvBt3;
    }

    @Override
    public ImageView getButton4() {
        mIvBt4.setVisibility(View.VISIBLE);
        return mIvBt4;
    }

    @Override
    public ImageView getButton5() {
        mIvBt5.setVisibility(View.VISIBLE);
        return mIvBt5;
    }

    @Override
    public ImageView getButton6() {
        mIvBt6.setVisibility(View.VISIBLE);
        return mIvBt6;
    }

    @Override
    public TextView getGearLeftText() {
        return mTvGearLeft;
    }

    @Override
    public TextView getGearRightText() {
        return mTvGearRight;
    }

    @Override
    public void showShortcut() {
        mLyShortcut.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataSent(byte[] data) {
        // Passes the bytes on to showSent, which drops them unless debug mode is on and Bluetooth
        // is connected.
        showSent(data);
    }

    /**
     * LED colour index in the range 0 to 7; it wraps from 7 back to 0 in btClick.
     */
    int ledColor = 0;

    @OnClick({R.id.iv_bt1, R.id.iv_bt2, R.id.iv_bt3, R.id.iv_bt4, R.id.iv_bt5, R.id.iv_bt6})
    public void onBtTouch(View v) {
        // A button drawn with any alpha other than exactly 1 ignores clicks and keeps its
        // selection unchanged.
        if (v.getAlpha() != 1) {
            return;
        }
        if (!BluetoothReciverService.getInstance(this).connected) {
            BluetoothConnectDialogUtils.show(this);
            return;
        }

        // The toggled state is passed to the presenter as a button index from 0 for iv_bt1 to 5
        // for iv_bt6.
        v.setSelected(!v.isSelected());

        switch (v.getId()) {
            case R.id.iv_bt1:
                presenter.setButtonState(0, v.isSelected());
                break;
            case R.id.iv_bt2:
                presenter.setButtonState(1, v.isSelected());
                break;
            case R.id.iv_bt3:
                presenter.setButtonState(2, v.isSelected());
                break;
            case R.id.iv_bt4:
                presenter.setButtonState(3, v.isSelected());
                break;
            case R.id.iv_bt5:
                presenter.setButtonState(4, v.isSelected());
                break;
            case R.id.iv_bt6:
                presenter.setButtonState(5, v.isSelected());
                break;
        }

        // A selected button is raised above the mask, which is then shown. On deselect the mask is
        // raised and then hidden. In both cases buttonLayout and the lock icon end on top.
        if (v.isSelected()) {
            v.bringToFront();
            mBtnMask.setVisibility(View.VISIBLE);
        } else {
            mBtnMask.bringToFront();
            mBtnMask.setVisibility(View.GONE);
        }

        buttonLayout.bringToFront();
        mIvLock.bringToFront();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    /**
     * Last raw stick values reported by each HandshankView1, kept unscaled so a gear change can
     * rescale them.
     */
    private int leftX;
    private int leftY;
    private int rightX;
    private int rightY;

    private void sendStickValues() {
        // Example: leftX 100 on slow gives 35, on middle 65 and on fast 100. The int cast
        // truncates toward zero, so -7 on slow gives -2.
        float leftFactor = gearToFactor(mTvGearLeft.getText().toString());
        float rightFactor = gearToFactor(mTvGearRight.getText().toString());
        presenter.sendStickData((int) (leftX * leftFactor), (int) (leftY * leftFactor), (int) (rightX * rightFactor), (int) (rightY * rightFactor));
    }

    private float gearToFactor(String gearLabel) {
        // The label is compared with localized strings, so fast or any unmatched text gives a
        // factor of 1.
        if (gearLabel.equals(ResUtils.getString(R.string.slow))) {
            return 0.35f;
        } else if (gearLabel.equals(ResUtils.getString(R.string.middle))) {
            return 0.65f;
        } else {
            return 1f;
        }
    }

    /**
     * Each listener updates only its own side and then sends all four values, so the other stick
     * keeps its last reading.
     */
    public HandshankView.DataChangedListener leftDataListener = new HandshankView.DataChangedListener() {
        @Override
        public void onDataChanged(int x, int y) {
            ControlActivity.this.leftX = x;
            ControlActivity.this.leftY = y;
            sendStickValues();
        }
    };
    public HandshankView.DataChangedListener rightDataListener = new HandshankView.DataChangedListener() {
        @Override
        public void onDataChanged(int x, int y) {
            ControlActivity.this.rightX = x;
            ControlActivity.this.rightY = y;
            sendStickValues();
        }
    };


    public void showSent(byte[] data) {
        if (!debugMode) {
            return;
        }
        if (!BluetoothReciverService.getInstance(this).connected) {
            return;
        }
        MyApplication application = MyApplication.getInstance();
        // Joins the bytes into a '#'-separated string. Byte 3 is added only when modelType is 1,
        // and the later indices shift by modelType, so data needs at least 13 + modelType bytes.
        final String informations = CalculateUtils.byteToString(data[0]) + CalculateUtils.byteToString(data[1]) + "#"
                + CalculateUtils.byteToString(data[2]) + (application.modelType == 1 ? "#" + CalculateUtils.byteToString(data[3]) : "") + "#"
                + CalculateUtils.byteToString(data[3 + application.modelType]) + "#" + CalculateUtils.byteToString(data[4 + application.modelType]) + "#" + CalculateUtils.byteToString(data[5 + application.modelType]) +
                "#" + CalculateUtils.byteToString(data[6 + application.modelType]) + "#" + CalculateUtils.byteToString(data[7 + application.modelType]) + "#" + CalculateUtils.byteToString(data[8 + application.modelType]) +
                "#" + CalculateUtils.byteToString(data[9 + application.modelType]) + "#" + CalculateUtils.byteToString(data[10 + application.modelType]) +
                "#" + CalculateUtils.byteToString(data[11 + application.modelType]) + CalculateUtils.byteToString(data[12 + application.modelType]);
        // The text update goes through runOnUiThread, so showSent can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvSend.setText(informations);
            }
        });
    }

    @Override
    public void showReceived(byte[] bytes) {
        // Unlike showSent, it sets the text directly, so it must be called on the UI thread; null
        // bytes are ignored.
        if (bytes != null && debugMode) {
            mTvReciver.setText(MyApplication.getInstance().formatStatus(bytes));
        }
    }

    public void setBarVisibility(int visibility) {
        // buttonMask is the inherited view that shrinkLock hides and expandLock shows.
        buttonMask.setVisibility(visibility);
    }


}
