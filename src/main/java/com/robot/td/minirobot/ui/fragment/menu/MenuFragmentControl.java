/*
 * Lists every mode from DBUtils3_0 as a card in a ScaleLayoutManager carousel and rebuilds the
 * list on each resume. switchEditMode flips one flag that decides whether each card's delete icon
 * shows. Cards already on screen update at once, and the attach listener applies the flag to cards
 * attached later. Card clicks come back through CHModelAdapter.BtnOnClickListener as positions in
 * models.
 */
package com.robot.td.minirobot.ui.fragment.menu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.leochuan.ScaleLayoutManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.ui.activity.control.ControlActivity;
import com.robot.td.minirobot.ui.activity.control.edit.SelectModeIconActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu tab 1: the user's custom control modes as cards. Control drives one with its stored
 * settings; in edit mode the cards show delete, which removes the mode and its shortcuts.
 */
public class MenuFragmentControl extends BaseFragment implements CHModelAdapter.BtnOnClickListener {

    /**
     * The adapter reads this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private final List<ModelBean> models = new ArrayList<>();
    private CHModelAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * False at start, so delete icons stay hidden until the first switch.
     */
    private boolean editMode;

    @Override
    protected void initView() {
        rootView = View.inflate(activity, R.layout.ch_fragment_model_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_model);
        ScaleLayoutManager layoutManager = new ScaleLayoutManager(activity, 0);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CHModelAdapter(activity, models, R.layout.ch_item_model, layoutManager);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // cards laid out later follow the edit mode too
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Without this, recycled or newly laid-out cards would keep whatever visibility
                // they had before.
                showDelete(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Reloaded each time the tab shows, so modes saved by the edit screens appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void loadData() {
        models.clear();
        for (ModeBean mode : DBUtils3_0.getAllModes()) {
            // The stored icon is an index into SelectModeIconActivity.ICONS.
            models.add(new ModelBean(SelectModeIconActivity.ICONS[mode.getIcon()], mode.getName(), 3));
        }
        adapter.notifyDataSetChanged();
    }

    public void switchEditMode() {
        editMode = !editMode;
        // Only attached children are touched here; the rest get the flag when they attach.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            showDelete(recyclerView.getChildAt(i));
        }
    }

    private void showDelete(View card) {
        card.findViewById(R.id.iv_delete).setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeleteClick(int position) {
        String name = models.get(position).getName();
        // The mode name is the key for both deletions; the list is then reread from the database
        // instead of being edited in place.
        DBUtils3_0.deleteMode(name);
        DBUtils3_0.deleteShortcuts(name);
        loadData();
    }

    @Override
    public void onTextClick(int position, String text) {
        Intent intent = new Intent(activity, ControlActivity.class);
        intent.putExtra("model_name", models.get(position).getName());
        // false marks the name as one of these custom modes.
        intent.putExtra("IS_DEFAULT_MODEL", false);
        startActivity(intent);
    }

    @Override
    public void onTextLongClick(int position, String text) {
    }
}
