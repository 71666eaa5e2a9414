package com.robot.td.minirobot.ui.activity.scratch;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;

/**
 * Picks the icon of a program being saved for the first time. The answer is the icon's number
 * (index in ICONS) in program_icon, with RESULT_CANCELED: the result WebBlockActivity takes.
 */
public class SelectProgramIconActivity extends BaseActivity {

    public static final int[] ICONS = {R.drawable.program_icon_1, R.drawable.program_icon_2,
            R.drawable.program_icon_3, R.drawable.program_icon_4};

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_program_icon);
        LinearLayout icons = (LinearLayout) findViewById(R.id.ll_program_icons);
        // Square icons with margins of an eighth of their size.
        int size = getResources().getDimensionPixelSize(R.dimen.program_icon_size);
        for (int i = 0; i < ICONS.length; i++) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(ICONS[i]);
            icon.setTag(i);
            icon.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            icons.addView(icon, params);
        }
    }

    @Override
    public void onClick(View v) {
        // The result is RESULT_CANCELED yet carries the pick, the tag 0..3.
        setResult(RESULT_CANCELED, new Intent().putExtra("program_icon", (Integer) v.getTag()));
        finish();
    }

    /**
     * The drawable of a program's stored icon number.
     */
    public static int iconOf(String icon) {
        // The modulo wraps large numbers: "5" gives index 1 with four icons. The string must hold
        // a non-negative integer, or this throws.
        return ICONS[Integer.parseInt(icon) % ICONS.length];
    }
}
