/*
 * Lists the official models as cards and turns a tap on a card's button into a screen launch.
 * initData rebuilds the models list from ProgroamUtils.OFFICIAL_MODELS, pairing each name with the
 * picture at the same index. initView hands that same list object to a CHModelAdapter inside a
 * RecyclerView with a ScaleLayoutManager. The fragment is the adapter's click listener, so
 * onTextClick receives the card position and the tapped label, and opens either the construction
 * pages or the control screen for that model.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.leochuan.ScaleLayoutManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivity;
import com.robot.td.minirobot.ui.activity.control.ControlActivity;
import com.robot.td.minirobot.utils.ProgroamUtils;
import com.robot.td.minirobot.utils.ResUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Menu tab 0: the official models as cards. Build shows the model's construction pages, control
 * drives it with its built-in settings.
 */
public class CHTutorialListFragment extends BaseFragment implements CHModelAdapter.BtnOnClickListener {

    /**
     * The pictures and construction pages of the official models, in the order of
     * ProgroamUtils.OFFICIAL_MODELS (the names the control screen knows).
     */
    private static final int[] PICTURES = {R.drawable.model_forklift, R.drawable.model_pingpongcar, R.drawable.model_tiger,
            R.drawable.model_sumobot, R.drawable.model_tigerchariot, R.drawable.model_robot, R.drawable.model_tricycle};
    /**
     * PICTURES and PAGES are read by card position, so each needs at least as many entries as
     * OFFICIAL_MODELS, in the same order.
     */
    private static final int[] PAGES = {R.drawable.build_forklift, R.drawable.build_pingpongcar, R.drawable.build_tiger,
            R.drawable.build_sumobot, R.drawable.build_tigerchariot, R.drawable.build_robot, R.drawable.build_tricycle};

    private final List<ModelBean> models = new ArrayList<>();

    @Override
    protected void initData() {
        // Clearing first keeps a repeated call from doubling the cards.
        models.clear();
        for (int i = 0; i < ProgroamUtils.OFFICIAL_MODELS.length; i++) {
            models.add(new ModelBean(PICTURES[i], ResUtils.getString(ProgroamUtils.OFFICIAL_MODELS[i]), 0));
        }
    }

    @Override
    protected void initView() {
        rootView = View.inflate(activity, R.layout.ch_fragment_model_list, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_model);
        ScaleLayoutManager layoutManager = new ScaleLayoutManager(activity, 0);
        recyclerView.setLayoutManager(layoutManager);
        CHModelAdapter adapter = new CHModelAdapter(activity, models, R.layout.ch_item_model, layoutManager);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onTextClick(int position, String text) {
        String name = models.get(position).getName();
        // Only the build label is matched; any other label text falls through to the control
        // screen.
        if (text.equals(ResUtils.getString(R.string.itemBtn_build))) {
            Intent intent = new Intent(activity, ShowPhotoActivity.class);
            // The photo screen takes a list of drawable ids, so the single construction page is
            // wrapped in an ArrayList.
            intent.putIntegerArrayListExtra("show_photo_data", new ArrayList<>(Collections.singletonList(PAGES[position])));
            intent.putExtra("ClassName", name);
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ControlActivity.class);
            intent.putExtra("model_name", name);
            // Marks the model as one of the official ones, so the control screen drives it with
            // its built-in settings.
            intent.putExtra("IS_DEFAULT_MODEL", true);
            startActivity(intent);
        }
    }

    @Override
    public void onDeleteClick(int position) {
    }

    @Override
    public void onTextLongClick(int position, String text) {
    }
}
