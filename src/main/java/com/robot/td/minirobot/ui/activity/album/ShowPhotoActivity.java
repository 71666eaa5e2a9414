/*
 * Full-screen photo viewer that reads a photo list (strings or integers) and an optional start
 * index from the launching intent. It shows them in CHShowPhotoFragment inside the imageBG
 * container and finishes on a page click. Without a preselected index it behaves as a walkthrough:
 * only a click on the last page closes it, and it then stores true under the key passed as
 * "ClassName".
 */
package com.robot.td.minirobot.ui.activity.album;

import android.content.Intent;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.ui.fragment.showphoto.CHShowPhotoFragment;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity {

    /**
     * Raw list because it holds String or Integer entries depending on what the launcher supplied.
     */
    private ArrayList photoList = new ArrayList();
    private int selectedIndex;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.ch_activity_bg);
    }

    @Override
    protected void initData() {
        super.initData();

        final Intent intent = getIntent();

        if (intent != null) {

            // Both reads use the same key; whichever type the caller stored, the string list is
            // taken when it is non-null, otherwise the integer list.
            ArrayList<String> stringList = intent.getStringArrayListExtra("show_photo_data");
            ArrayList<Integer> list = intent.getIntegerArrayListExtra("show_photo_data");
            // -1 means no page was chosen; the fragment then opens at page 0 and the walkthrough
            // rule applies to clicks.
            selectedIndex = intent.getIntExtra("show_photo_select", -1);

            photoList.addAll(stringList != null ? stringList : list);
        }
        LogUtils.log(selectedIndex + "");

        CHShowPhotoFragment fragment = CHShowPhotoFragment.newInstance(photoList, -1,
                selectedIndex != -1 ? selectedIndex : 0);

        fragment.setUserAction(new CHShowPhotoFragment.UserAction() {

            @Override
            public void onPageClick(int position) {

                // without a preselected page, close only after the last page
                if (selectedIndex == -1 && position < photoList.size() - 1) {
                    return;
                }

                // Example: with 4 photos and no selected index, clicks on pages 0 to 2 return
                // early, while a click on page 3 records the flag and finishes.
                if (selectedIndex == -1) {
                    SpUtils.putBoolean(intent.getStringExtra("ClassName"), true);
                }
                finish();
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.imageBG, fragment).commit();

        // The tutorial tip dialog is shown only when the launcher set the "show_tip" extra.
        if (intent.getBooleanExtra("show_tip", false)) {
            DialogUtils.showTipRes(ShowPhotoActivity.this, R.string.tutorial_tip);
        }
    }
}
