/*
 * Shows one horizontal card list that swaps between two sets kept in the same list: the three main
 * cards and the language cards. languagesShown says which set is showing and steers both taps and
 * Back. Picking a language stores its 1-based number and a tip flag, then returns to the main
 * cards.
 */
package com.robot.td.minirobot.ui.activity.setting;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.leochuan.ScaleLayoutManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.model.adapter.CHModelAdapter;
import com.robot.td.minirobot.model.bean.ModelBean;
import com.robot.td.minirobot.ui.activity.account.CHMineInfoActivity;
import com.robot.td.minirobot.ui.activity.bg.CHBGActivity;
import com.robot.td.minirobot.utils.BluetoothConnectDialogUtils;
import com.robot.td.minirobot.utils.LangUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings as cards: language (the language cards), link (the robot link dialog) and mine.
 * A chosen language is stored for LangUtils; the menu tells of it the next time it opens.
 */
public class CHSettingActivity extends CHBGActivity implements CHModelAdapter.BtnOnClickListener {

    /**
     * The card types of the languages in LangUtils' order: 1 CN, 2 TW, 3 US, 4 Spanish, 5 French,
     * 6 Portuguese, 7 Italian, 8 Japanese, 9 Polish, 10 German, 11 Cambodia, 12 Russia.
     */
    private static final int[] LANGUAGE_TYPES = {15, 14, 11, 16, 18, 17, 19, 20, 21, 22, 23, 26};

    /**
     * The adapter keeps this list; both show methods clear and refill it in place, then notify the
     * adapter.
     */
    private final List<ModelBean> cards = new ArrayList<>();
    private CHModelAdapter adapter;
    /**
     * True while the language cards fill the list.
     */
    private boolean languagesShown;

    public CHSettingActivity() {
        super(R.layout.ch_activity_setting);
    }

    @Override
    protected void initView() {
        super.initView();
        titleText.setText(R.string.settings);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_model);
        ScaleLayoutManager layoutManager = new ScaleLayoutManager(this, 0);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CHModelAdapter(this, cards, R.layout.ch_item_model, layoutManager);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        showSettings();
    }

    private void showSettings() {
        languagesShown = false;
        cards.clear();
        cards.add(new ModelBean(R.drawable.card_language, ResUtils.getString(R.string.language), 13));
        cards.add(new ModelBean(R.drawable.card_link, ResUtils.getString(R.string.link), 7));
        cards.add(new ModelBean(R.drawable.card_mine, ResUtils.getString(R.string.mine), 12));
        adapter.notifyDataSetChanged();
    }

    private void showLanguages() {
        languagesShown = true;
        cards.clear();
        for (int i = 0; i < LANGUAGE_TYPES.length; i++) {
            // Every language card has the same picture and label; only the card type tells them
            // apart, and taps are read by position, not text.
            ModelBean language = new ModelBean(R.drawable.card_language, ResUtils.getString(R.string.language), LANGUAGE_TYPES[i]);
            // LangUtils numbers languages from 1, so card i is marked when the stored language is
            // i + 1: Spanish, card 3, when it is 4.
            language.setSelected(LangUtils.getLanguage() == i + 1);
            cards.add(language);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTextClick(int position, String text) {
        if (languagesShown) {
            // Position is 0-based, so the fifth card (position 4) stores 5, French; this holds
            // only while the card order matches LANGUAGE_TYPES.
            SpUtils.putInt(LangUtils.LANGUAGE, position + 1);
            SpUtils.putBoolean("CHANGE_LANG_TIP", true);
            showSettings();
        } else if (text.equals(ResUtils.getString(R.string.language))) {
            showLanguages();
        } else if (text.equals(ResUtils.getString(R.string.link))) {
            BluetoothConnectDialogUtils.show(this);
        } else {
            startActivity(new Intent(this, CHMineInfoActivity.class));
        }
    }

    /**
     * Back leaves the language cards first.
     */
    @Override
    protected void goBack() {
        // With language cards showing, Back returns to the main cards without saving; otherwise it
        // closes the screen.
        if (languagesShown) {
            showSettings();
        } else {
            finish();
        }
    }

    /**
     * The settings cards offer no delete or long press, so both callbacks do nothing.
     */
    @Override
    public void onDeleteClick(int position) {
    }

    @Override
    public void onTextLongClick(int position, String text) {
    }
}
