package com.robot.td.minirobot.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The hook order the screens and fragments build on. */
@RunWith(RobolectricTestRunner.class)
public class BaseLifecycleTest {

    static StringBuilder calls = new StringBuilder();

    public static class Screen extends BaseActivity {
        @Override protected void initView() { calls.append("initView "); setContentView(new android.widget.FrameLayout(this)); }
        @Override protected void setupViews() { calls.append("setupViews "); }
        @Override protected void initData() { calls.append("initData "); }
        @Override protected void initListener() { calls.append("initListener"); }
    }

    public static class Part extends BaseFragment {
        @Override protected void initData() { calls.append("initData "); }
        @Override protected void initView() { calls.append(activity == null ? "" : "initView "); rootView = new View(activity); }
        @Override protected void initListener() { calls.append("initListener "); }
        @Override protected void loadData() { calls.append("loadData"); }
    }

    @Test
    public void activityBuildsViewsThenDataThenListeners() {
        calls.setLength(0);
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        assertEquals("initView setupViews initData initListener", calls.toString());
        assertEquals(0, screen.pageIds.size() + screen.selectedIds.size());
    }

    @Test
    public void fragmentReadsDataBeforeViewsAndReturnsItsRootView() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        calls.setLength(0);
        Part part = new Part();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, part).commit();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("initData initView initListener loadData", calls.toString());
        assertSame(part.rootView, part.getView());
    }
}
