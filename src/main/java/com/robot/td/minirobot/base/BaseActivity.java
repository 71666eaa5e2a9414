package com.robot.td.minirobot.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;

/**
 * Base of the app's screens. onCreate runs initView, setupViews, initData and initListener in this
 * order: the screens build their views first, then the data that needs them, then the listeners
 * that need both.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The screen's help pages (drawable ids), shown by its "?" button.
     */
    protected ArrayList<Integer> pageIds = new ArrayList<>();
    protected ArrayList<Integer> selectedIds = new ArrayList<>();

    /**
     * A subclass that overrides onCreate must call super, or none of the four steps runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setupViews();
        initData();
        initListener();
    }

    /**
     * Sets the content view and finds the views.
     */
    protected void initView() {
    }

    /**
     * Runs once initView has set the content view.
     */
    protected void setupViews() {
    }

    /**
     * Runs after setupViews, so the views already exist.
     */
    protected void initData() {
    }

    protected void initListener() {
    }

    /**
     * Empty; screens that register themselves as the click listener override it.
     */
    @Override
    public void onClick(View v) {
    }
}
