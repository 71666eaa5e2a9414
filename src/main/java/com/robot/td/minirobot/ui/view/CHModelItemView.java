package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.robot.td.minirobot.R;

/**
 * The root of a CHModelAdapter card; its three label views are the card's buttons.
 */
public class CHModelItemView extends LinearLayout {

    public TextView firstLabelView;
    public TextView secondLabelView;
    public TextView thirdLabelView;

    /**
     * The only constructor is the layout-inflation one, so this view is created from XML.
     */
    public CHModelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The three labels are null until inflation finishes, and they stay null if the layout
        // lacks these ids.
        firstLabelView = (TextView) findViewById(R.id.tv_first_label);
        secondLabelView = (TextView) findViewById(R.id.tv_second_label);
        thirdLabelView = (TextView) findViewById(R.id.tv_third_label);
    }

    /**
     * A selected card is framed.
     */
    public void setSelectedState(boolean selected) {
        // setSelected also passes the state to the child views, so state-based backgrounds on the
        // labels change with the card.
        setSelected(selected);
    }
}
