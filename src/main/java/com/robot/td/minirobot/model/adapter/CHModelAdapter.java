/*
 * Adapter for a model carousel laid out by a ScaleLayoutManager. Each card is sized from the
 * screen height. bindItem fills in the index, name, image and selected state, plus up to three
 * label views; it hides all three labels, then shows only those with non-null text. Taps on the
 * delete icon and on labels reach the BtnOnClickListener only when the bound position equals the
 * layout manager's current position. The click paths use the layoutManager, which only the
 * four-argument constructor sets.
 */
package com.robot.td.minirobot.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.leochuan.ScaleLayoutManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.CHBaseAdapter;
import com.robot.td.minirobot.base.CHBaseViewHolder;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.view.CHModelItemView;
import com.robot.td.minirobot.utils.Global;

import java.util.List;

public class CHModelAdapter extends CHBaseAdapter<ModelBean> {

    private int itemSize;

    public CHModelAdapter(Context context, List<ModelBean> data, int layoutId) {
        super(context, data, layoutId);
        // With a screen height of 1080 this gives 756 px.
        itemSize = (int) (Global.getScreenHeight() * 0.7);
    }

    private ScaleLayoutManager layoutManager;

    public CHModelAdapter(Context context, List<ModelBean> data, int layoutId, ScaleLayoutManager layoutManager) {
        this(context, data, layoutId);
        this.layoutManager = layoutManager;
    }

    @Override
    public void bindItem(CHBaseViewHolder holder, ModelBean model, final int position) {
        final CHModelItemView modelItemView = (CHModelItemView) holder.getItemView();
        modelItemView.setSelectedState(model.getSelected());
        // Shown 1-based, so position 0 reads "1".
        holder.getTextView(R.id.modelIndex).setText((position + 1) + "");
        holder.getTextView(R.id.tv_model).setText(model.getName());
        holder.getDraweeView(R.id.iv_model).setActualImageResource(model.getImageId());
        holder.getDraweeView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a card other than the current one are ignored.
                if (layoutManager.getCurrentPosition() != position) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onDeleteClick(position);
                }
            }
        });

        // Reset first because the holder's views may still show a previous item's labels. The
        // checks below then re-show only the labels this model has.
        modelItemView.firstLabelView.setVisibility(View.GONE);
        modelItemView.secondLabelView.setVisibility(View.GONE);
        modelItemView.thirdLabelView.setVisibility(View.GONE);

        if (model.getFirstLabel() != null) {
            modelItemView.firstLabelView.setVisibility(View.VISIBLE);
            modelItemView.firstLabelView.setText(model.getFirstLabel());
            modelItemView.firstLabelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, position);
                }
            });
            modelItemView.firstLabelView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(v, position);
                    // Returning false leaves the long press unconsumed, so the view's click can
                    // still fire on release. Both onTextLongClick and onTextClick may then run.
                    return false;
                }
            });
        }

        if (model.getSecondLabel() != null) {
            modelItemView.secondLabelView.setVisibility(View.VISIBLE);
            modelItemView.secondLabelView.setText(model.getSecondLabel());
            modelItemView.secondLabelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, position);
                }
            });
            modelItemView.secondLabelView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(v, position);
                    return false;
                }
            });
        }
        if (model.getThirdLabel() != null) {
            modelItemView.thirdLabelView.setVisibility(View.VISIBLE);
            modelItemView.thirdLabelView.setText(model.getThirdLabel());
            modelItemView.thirdLabelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, position);
                }
            });
            modelItemView.thirdLabelView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(v, position);
                    return false;
                }
            });
        }
    }

    /**
     * The view must be a TextView. The label's shown text is passed on together with the position
     * captured at bind time.
     */
    void onItemClick(View view, int position) {
        if (layoutManager.getCurrentPosition() != position) {
            return;
        }
        TextView tv = (TextView) view;
        if (clickListener != null) {
            clickListener.onTextClick(position, tv.getText().toString());
        }
    }

    void onItemLongClick(View view, int position) {
        if (layoutManager.getCurrentPosition() != position) {
            return;
        }
        TextView tv = (TextView) view;
        if (clickListener != null) {
            clickListener.onTextLongClick(position, tv.getText().toString());
        }
    }

    @Override
    public void initView(View view) {
        // Keeps a 62:73 width-to-height ratio, e.g. 756 * 62 / 73 = 642 px in integer math.
        view.getLayoutParams().width = itemSize * 62 / 73;
        view.getLayoutParams().height = itemSize;
    }

    /**
     * May be null; each callback is skipped while it is unset.
     */
    private BtnOnClickListener clickListener;

    public void setClickListener(BtnOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface BtnOnClickListener {
        void onDeleteClick(int position);

        void onTextClick(int position, String text);

        void onTextLongClick(int position, String text);
    }
}
