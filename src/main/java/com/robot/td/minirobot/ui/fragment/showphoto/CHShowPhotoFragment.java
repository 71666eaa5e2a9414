/*
 * The ViewPager is created in code and is the fragment's whole view. The list, page limit and
 * start page travel in the arguments bundle and are read back in initData, so they survive the
 * fragment being recreated; the UserAction is a plain field and is not kept that way.
 * ConstructPagerAdapter builds each page, and this fragment adds a click listener to it.
 */
package com.robot.td.minirobot.ui.fragment.showphoto;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.ConstructPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through images, given as drawable ids or file paths; a tap on a page is reported to the
 * UserAction.
 */
public class CHShowPhotoFragment extends BaseFragment {

    public interface UserAction {
        void onPageClick(int position);
    }

    /**
     * A raw list carried as Serializable; its items go unchanged to ConstructPagerAdapter.
     */
    private ArrayList photoList;
    private int offscreenPageLimit;
    private int startIndex;
    private ViewPager viewPager;
    private UserAction userAction;

    /**
     * @param offscreenPageLimit pages kept on each side of the shown one; below 1 the pager's
     *                           default
     * @param startIndex         the page shown first
     */
    public static CHShowPhotoFragment newInstance(ArrayList photoList, int offscreenPageLimit, int startIndex) {
        CHShowPhotoFragment fragment = new CHShowPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("photoList", photoList);
        bundle.putInt("offscreenPageLimit", offscreenPageLimit);
        bundle.putInt("startIndex", startIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setUserAction(UserAction userAction) {
        this.userAction = userAction;
    }

    @Override
    protected void initData() {
        super.initData();
        photoList = (ArrayList) getArguments().getSerializable("photoList");
        offscreenPageLimit = getArguments().getInt("offscreenPageLimit");
        startIndex = getArguments().getInt("startIndex");
    }

    @Override
    protected void initView() {
        super.initView();
        viewPager = new ViewPager(activity);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        rootView = viewPager;
    }

    @Override
    protected void initListener() {
        super.initListener();
        ConstructPagerAdapter adapter = new ConstructPagerAdapter() {
            @Override
            public View createView(Object object) {
                View page = super.createView(object);
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the pager's current item, not the page's own position;
                        // userAction is called without a null check, so setUserAction must come
                        // before the first tap.
                        userAction.onPageClick(viewPager.getCurrentItem());
                    }
                });
                return page;
            }
        };
        adapter.setData(activity, photoList);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // ViewPager clamps an index past the last page to the last page.
        viewPager.setCurrentItem(startIndex);
    }
}
