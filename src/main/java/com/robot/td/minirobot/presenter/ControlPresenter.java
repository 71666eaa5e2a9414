/*
 * Owns the two sub-presenters and the shared Bluetooth service, and answers both sub-presenters'
 * callbacks by handing out the screen's views. Touches go to UIControlPresenter, which reports
 * handshank positions back through onLeftTouch and onRightTouch. Stick values and shortcut choices
 * go to DataInteractionPresenter, whose frames come back through sendBytes to be written to the
 * service and shown. Call handleIntent before the model name is needed, and call destroy when the
 * screen ends.
 */
package com.robot.td.minirobot.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.robot.td.minirobot.base.BasePresenter;
import com.robot.td.minirobot.presenter.control.DataInteractionPresenter;
import com.robot.td.minirobot.presenter.control.UIControlPresenter;
import com.robot.td.minirobot.presenter.service.BluetoothReciverService;
import com.robot.td.minirobot.ui.view.HandshankView1;

/**
 * Joins the control screen to UIControlPresenter (touches to sticks) and DataInteractionPresenter
 * (model, output mixing, shortcuts and the frame sender), and shows the robot's status frames.
 */
public class ControlPresenter extends BasePresenter implements UIControlPresenter.CallBack,
        DataInteractionPresenter.CallBack, BluetoothReciverService.BLEDataListener {

    public interface CallBackToView {
        void updateLeftHandshank(int action, float x, float y);
        void updateRightHandshank(int action, float x, float y);
        HandshankView1 getLeftHandshank();
        HandshankView1 getRightHandshank();
        ImageView getButton1();
        ImageView getButton2();
        ImageView getButton3();
        ImageView getButton4();
        ImageView getButton5();
        ImageView getButton6();
        TextView getGearLeftText();
        TextView getGearRightText();
        void showShortcut();
        void onDataSent(byte[] data);
        void showReceived(byte[] bytes);
    }

    private final CallBackToView view;
    private final BluetoothReciverService service;
    private final UIControlPresenter uiPresenter;
    private final DataInteractionPresenter dataPresenter;

    public ControlPresenter(Activity activity, CallBackToView view) {
        this.view = view;
        // The service comes from getInstance and this presenter becomes its data listener, so
        // received frames reach the view from construction until destroy.
        service = BluetoothReciverService.getInstance(activity);
        service.setDataListener(this);
        uiPresenter = new UIControlPresenter(activity, this);
        uiPresenter.layout();
        dataPresenter = new DataInteractionPresenter(activity, this);
    }

    public void handleIntent(Intent intent) {
        // The model is loaded from the intent before the sending thread starts.
        dataPresenter.loadModel(intent);
        dataPresenter.startThread();
    }

    public String getTitle() {
        // Reads the model name from the data presenter, so it reflects what handleIntent loaded.
        return dataPresenter.getModelName();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return uiPresenter.onTouchEvent(event);
    }

    /** A shortcut's icon is the index 0..5 of its button. */
    public void setButtonState(int index, boolean selected) {
        dataPresenter.applyShortcut(index, selected);
    }

    public void sendStickData(int leftX, int leftY, int rightX, int rightY) {
        // Only computes the outputs; the data presenter hands finished frames back through
        // sendBytes.
        dataPresenter.computeOutputs(leftX, leftY, rightX, rightY);
    }

    public void destroy() {
        // The data presenter is stopped before the listener is cleared. Clearing it keeps the
        // service, obtained through getInstance, from calling into this presenter after the screen
        // is gone.
        dataPresenter.stop();
        service.setDataListener(null);
    }

    @Override
    public void onLeftTouch(int action, float x, float y) {
        view.updateLeftHandshank(action, x, y);
    }

    @Override
    public void onRightTouch(int action, float x, float y) {
        view.updateRightHandshank(action, x, y);
    }

    @Override
    public void sendBytes(byte[] frame) {
        // Each frame is written to the service first and then passed to the view for display.
        service.sendData(frame);
        view.onDataSent(frame);
    }

    @Override
    public HandshankView1 getLeftHandshankView() {
        return view.getLeftHandshank();
    }

    @Override
    public HandshankView1 getRightHandshankView() {
        return view.getRightHandshank();
    }

    @Override
    public TextView getLeftText() {
        return view.getGearLeftText();
    }

    @Override
    public TextView getRightText() {
        return view.getGearRightText();
    }

    @Override
    public ImageView getShortcutIcon1() {
        return view.getButton1();
    }

    @Override
    public ImageView getShortcutIcon2() {
        return view.getButton2();
    }

    @Override
    public ImageView getShortcutIcon3() {
        return view.getButton3();
    }

    @Override
    public ImageView getShortcutIcon4() {
        return view.getButton4();
    }

    @Override
    public ImageView getShortcutIcon5() {
        return view.getButton5();
    }

    @Override
    public ImageView getShortcutIcon6() {
        return view.getButton6();
    }

    @Override
    public void resetShortcuts() {
        view.showShortcut();
    }

    @Override
    public void onData(byte[] data) {
        // Received bytes go to the view unparsed.
        view.showReceived(data);
    }
}
