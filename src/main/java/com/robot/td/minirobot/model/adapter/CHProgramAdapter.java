/*
 * Binds each BlockProgramBean to an item_program tile: its icon comes from
 * SelectProgramIconActivity.iconOf with the bean's icon value, its name fills the name text, and
 * the delete mark shows only while editMode is true. A tap on the tile hands the bean to the
 * listener given at construction.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.db.bean.BlockProgramBean;
import com.robot.td.minirobot.ui.activity.scratch.SelectProgramIconActivity;

import java.util.List;

/**
 * The block programs as icon tiles with their names; in edit mode each tile shows its delete mark.
 */
public class CHProgramAdapter extends CHBaseAdapter<BlockProgramBean> {

    public interface OnProgramClickListener {
        void onProgramClick(BlockProgramBean program);
    }

    /**
     * Changing editMode redraws nothing by itself; tiles show the new state only once they are
     * bound again, for example after notifyDataSetChanged.
     */
    public boolean editMode;
    private final OnProgramClickListener listener;

    public CHProgramAdapter(Context context, List<BlockProgramBean> data, OnProgramClickListener listener) {
        super(context, data, R.layout.item_program);
        this.listener = listener;
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, final BlockProgramBean program, int position) {
        ImageView icon = holder.getItemView().findViewById(R.id.iv_program_icon);
        icon.setImageResource(SelectProgramIconActivity.iconOf(program.getIcon()));
        holder.getTextView(R.id.tv_program_name).setText(program.getName());
        holder.getTextView(R.id.tv_program_delete).setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor needs a non-null
                // one.
                listener.onProgramClick(program);
            }
        });
    }
}
