/*
 * Adapter for practice checkpoints. Each card is sized from the screen width and shows the
 * checkpoint text, plus a flag icon when it has been passed.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.PracticeBean;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

public class CHPracticeAdapter extends CHBaseAdapter<PracticeBean> {

    private int itemSize;

    public CHPracticeAdapter(Context context, List<PracticeBean> data, int layoutId) {
        super(context, data, layoutId);
        // With a screen width of 1920 this gives 441 px.
        itemSize = (int) (Global.getScreenWidth() * 0.23);
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, PracticeBean practiceBean, int position) {
        SimpleDraweeView modelFlagSD = holder.getDraweeView(R.id.iv_model_flag);
        // GONE rather than INVISIBLE, so a hidden flag takes no layout space.
        if (practiceBean.getPassed())
            modelFlagSD.setVisibility(View.VISIBLE);
        else
            modelFlagSD.setVisibility(View.GONE);

        holder.getTextView(R.id.tv_checkpoint).setText(practiceBean.getText());
    }

    @Override
    public void initView(View view) {
        view.getLayoutParams().width = itemSize;
        // Height is 36/50 of the width, e.g. 441 * 36 / 50 = 317 px.
        view.getLayoutParams().height = itemSize * 36 / 50;
    }
}
