/*
 * Base activity for screens built on the shared background layout. The constructor picks the
 * layout resource, initView inflates it and looks up the title, back, help, edit, add, background
 * and status icon views, and initListener wires the back, help and Bluetooth clicks. Because an
 * Android view can have only one parent, the icon views taken from MyApplication are added in
 * onResume and removed in onPause. Subclasses supply another layout through the int constructor
 * and can override goBack.
 */
package com.robot.td.minirobot.ui.activity.bg;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivity;
import com.robot.td.minirobot.ui.view.FontTextView;
import com.robot.td.minirobot.utils.BluetoothConnectDialogUtils;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.Utils;

public class CHBGActivity extends BaseActivity {

    /**
     * 编辑按钮
     */
    protected SimpleDraweeView editButton;
    /**
     * 增加按钮
     */
    protected SimpleDraweeView addButton;
    /**
     * 问号（帮助）
     */
    protected SimpleDraweeView questionButton;
    /**
     * 返回按钮
     */
    protected SimpleDraweeView backButton;
    /**
     * 指定特定layout的资源ID，用于子类继承此类时需要
     */
    protected int layoutId;
    /**
     * 标题控件
     */
    protected FontTextView titleText;
    /**
     * 按钮布局
     */
    protected ConstraintLayout buttonLayout;
    /**
     * 按钮的遮罩
     */
    protected View buttonMask;
    /**
     * 背景图
     */
    protected SimpleDraweeView backgroundImage;
    /**
     * 蓝牙图标layout
     */
    protected FrameLayout bleLayout;
    /**
     * 电量图标layout
     */
    protected FrameLayout powerLayout;

    /**
     * The default constructor uses the base layout; subclasses pass their own layout id through
     * the other constructor, and initView inflates it later.
     */
    protected CHBGActivity() {
        this(R.layout.ch_activity_bg_base);
    }

    protected CHBGActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void initView() {
        super.initView();

        // setContentView must come before the lookups below, and an id missing from the chosen
        // layout yields null, which is why the icon setup checks each button for null.
        setContentView(layoutId);
        //返回按钮
        backButton = (SimpleDraweeView) findViewById(R.id.iv_back);
        questionButton = (SimpleDraweeView) findViewById(R.id.iv_question);
        bleLayout = (FrameLayout) findViewById(R.id.bleFrameLayout);
        //标题
        titleText = (FontTextView) findViewById(R.id.tv_title_top);
        //背景图片
        backgroundImage = (SimpleDraweeView) findViewById(R.id.imageBG2);
        //头部编辑按钮
        editButton = (SimpleDraweeView) findViewById(R.id.iv_edit);
        //头部增加按钮
        addButton = (SimpleDraweeView) findViewById(R.id.iv_add);


        buttonLayout = (ConstraintLayout) findViewById(R.id.btnLayout);
        buttonMask = findViewById(R.id.btnMask);

        powerLayout = (FrameLayout) findViewById(R.id.powerFrameLayout);

        // Only app type 3 replaces the background image; other types keep the layout's default.
        if (Global.getAppType() == 3) {
            backgroundImage.setActualImageResource(R.drawable.bg_apitor);
        }
        if (questionButton != null) {
            questionButton.setActualImageResource(R.drawable.question_mark);
        }
        if (editButton != null) {
            editButton.setActualImageResource(R.drawable.edit);
        }
        if (addButton != null) {
            addButton.setActualImageResource(R.drawable.add);
        }
        if (backButton != null) {
            backButton.setActualImageResource(R.drawable.back);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The child count checks make the removal a no-op when nothing was attached.
                if (bleLayout.getChildCount() > 0) {
                    bleLayout.removeAllViews();
                }
                if (powerLayout.getChildCount() > 0) {
                    powerLayout.removeAllViews();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addView throws if the icon view still has another parent, so this depends on the
                // previous screen's onPause having removed it first.
                bleLayout.addView(MyApplication.getInstance().getBleImageView());
                powerLayout.addView(MyApplication.getInstance().getPowerImageView());
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // backButton and questionButton are used here without null checks, so any layout passed to
        // this class needs iv_back and iv_question.
        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShowPhoto();
            }
        });
        bleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示连接蓝牙dialog
                BluetoothConnectDialogUtils.show(CHBGActivity.this);
            }
        });
    }

    /**
     * The default back action just finishes; subclasses override this to change it.
     */
    protected void goBack() {
        finish();
    }

    /**
     * 打开帮助页面
     */
    void openShowPhoto() {
        // Opens the help pages at index 0, so ShowPhotoActivity closes on any page click instead
        // of waiting for the last page.
        Intent intent = new Intent(this, ShowPhotoActivity.class);
        // Sends pageIds when Global.usePageIds() is true, otherwise selectedIds.
        intent.putIntegerArrayListExtra("show_photo_data", Global.usePageIds() ? pageIds : selectedIds);
        intent.putExtra("show_photo_select", 0);

        startActivity(intent);
    }
}
