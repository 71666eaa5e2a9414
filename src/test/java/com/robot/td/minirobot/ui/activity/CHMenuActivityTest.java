/*
 * Exercises the launcher path from the splash screen to the main menu, the five tab buttons and
 * the fragments they show, and the official-model carousels on the model and teaching tabs. It
 * also covers the version check against a local web service, the permission-result chain that ends
 * in initialising the account SDK, and the double back press. Shared helpers build a menu with its
 * startup launch cleared, wait for fragment transactions, and reach a carousel card by adapter
 * position. Only the centred card responds, so tests use position 0 or scroll first.
 */
package com.robot.td.minirobot.ui.activity;

import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.host.WebServiceStandIn;
import com.robot.td.minirobot.model.db.DBUtils3_0;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivity;
import com.robot.td.minirobot.ui.activity.control.ControlActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHBuyVideoActivity;
import com.robot.td.minirobot.ui.activity.tutorial.CHPracticeActivity;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentControl;
import com.robot.td.minirobot.ui.fragment.menu.MenuFragmentTutorial;
import com.robot.td.minirobot.ui.fragment.scratch.CHBlocklyListOfficialFragment;
import com.robot.td.minirobot.ui.fragment.scratch.ScratchFragmentProgram;
import com.robot.td.minirobot.ui.fragment.tutorial.CHTutorialListFragment;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start, the main menu's tabs, the official models, the update check and the permission chain. */
@RunWith(RobolectricTestRunner.class)
public class CHMenuActivityTest {

    /** The menu, with the permission request it starts with cleared. */
    static CHMenuActivity menu() {
        // setup runs the activity to resumed. Idling lets posted work finish before the start
        // queue is cleared, so later getNextStartedActivity calls see only what the test triggers.
        CHMenuActivity menu = Robolectric.buildActivity(CHMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(menu).clearNextStartedActivities();
        return menu;
    }

    /**
     * Idles first so a tab change's pending fragment transaction has committed; otherwise the
     * previous fragment would still be found.
     */
    static Fragment shown(CHMenuActivity menu) {
        shadowOf(Looper.getMainLooper()).idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.menuFrameLayout);
    }

    /** The card at position in the fragment's carousel. */
    static View card(Fragment fragment, int position) {
        // findViewHolderForAdapterPosition gives null for a card that is not laid out, so position
        // must be on screen or this throws.
        RecyclerView cards = (RecyclerView) fragment.getView().findViewById(R.id.rv_model);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapLabel(View card, int labelId) {
        card.findViewById(labelId).performClick();
    }

    @Test
    public void startShowsTheSplashThenTheMenuWithTheOfficialModels() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Two seconds of looper time let the splash's delayed hand-off run; the splash then
        // finishes and starts the menu.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CHMenuActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent the splash started, so the menu gets the same extras as in the
        // app.
        CHMenuActivity menu = Robolectric.buildActivity(CHMenuActivity.class, next).setup().get();
        Fragment tab0 = shown(menu);
        assertTrue(tab0 instanceof CHTutorialListFragment);
        RecyclerView cards = (RecyclerView) tab0.getView().findViewById(R.id.rv_model);
        // The model tab lists seven official models, with the forklift first.
        assertEquals(7, cards.getAdapter().getItemCount());
        assertEquals(ResUtils.getString(R.string.Forklift), ((TextView) card(tab0, 0).findViewById(R.id.tv_model)).getText());
    }

    @Test
    public void eachTabShowsItsListAndAddEditOnlyOnTheCreateTabs() {
        CHMenuActivity menu = menu();
        // The three arrays are parallel: per tap, the fragment expected and whether edit and add
        // appear. The create button is tapped twice and shows different fragments: the program
        // list after the program tab, the control list after the model tab. The tap order
        // therefore matters.
        Class<?>[] fragments = {CHBlocklyListOfficialFragment.class, ScratchFragmentProgram.class,
                MenuFragmentTutorial.class, CHTutorialListFragment.class, MenuFragmentControl.class};
        int[] taps = {R.id.programBtn, R.id.createBtn, R.id.teachBtn, R.id.menuBtn, R.id.createBtn};
        boolean[] create = {false, true, false, false, true};
        for (int i = 0; i < taps.length; i++) {
            menu.findViewById(taps[i]).performClick();
            assertTrue(fragments[i].getSimpleName(), fragments[i].isInstance(shown(menu)));
            int editAdd = create[i] ? View.VISIBLE : View.INVISIBLE;
            assertEquals(editAdd, menu.findViewById(R.id.iv_edit).getVisibility());
            assertEquals(editAdd, menu.findViewById(R.id.iv_add).getVisibility());
            // The official button is hidden only on the teaching tab.
            assertEquals(taps[i] == R.id.teachBtn ? View.INVISIBLE : View.VISIBLE,
                    menu.findViewById(R.id.officialBtn).getVisibility());
        }
    }

    @Test
    public void teachTabCardsOpenTheVideosTheMissionsAndTheOrder() {
        CHMenuActivity menu = menu();
        menu.findViewById(R.id.teachBtn).performClick();
        Fragment teach = shown(menu);
        RecyclerView cards = (RecyclerView) teach.getView().findViewById(R.id.rv_model);
        // One card width scrolls the carousel by one card, centring the next.
        int step = card(teach, 0).getWidth();
        Class<?>[] screens = {CHPracticeActivity.class, CHBuyVideoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            cards.scrollBy(step, 0);
            // After i + 1 scrolls, card i + 1 is centred: card 1 opens practice and card 2 the
            // purchase videos.
            tapLabel(card(teach, i + 1), R.id.tv_second_label);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // Two steps back re-centre card 0, whose second label hides the carousel and, once the
        // looper is idle, shows a list of three video players.
        cards.scrollBy(-2 * step, 0);
        tapLabel(card(teach, 0), R.id.tv_second_label);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) teach.getView().findViewById(R.id.rv_list);
        assertEquals(View.GONE, cards.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(list.getChildAt(0) instanceof cn.jzvd.JzvdStd);
    }

    @Test
    public void officialModelCardsOpenTheirConstructionPagesAndControl() {
        CHMenuActivity menu = menu();
        tapLabel(card(shown(menu), 1), R.id.tv_third_label);
        // At start card 0 is centred, so card 1's label starts nothing.
        assertNull("only the centred card acts", shadowOf(menu).getNextStartedActivity());
        View forklift = card(shown(menu), 0);
        tapLabel(forklift, R.id.tv_first_label);
        Intent build = shadowOf(menu).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), build.getComponent().getClassName());
        // The construction page gets a list of drawable ids whose first entry is the forklift's
        // build image.
        assertEquals(R.drawable.build_forklift, (int) build.getIntegerArrayListExtra("show_photo_data").get(0));

        tapLabel(forklift, R.id.tv_third_label);
        Intent control = shadowOf(menu).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(ResUtils.getString(R.string.Forklift), control.getStringExtra("model_name"));
        // The control screen gets the model's display name and the default-model flag set to true.
        assertTrue(control.getBooleanExtra("IS_DEFAULT_MODEL", false));
    }

    /** The app-type setting, as the manifest's meta-data would give it. */
    private static void setAppType(int type) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the application info held by the shadow package manager, which the activity reads
        // its meta-data from.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Copies the existing meta-data into a new Bundle before adding the type, so the other
        // keys keep their values.
        info.metaData = new Bundle(info.metaData);
        info.metaData.putInt(Global.APP_TYPE, type);
    }

    @Test
    public void theUpdateCheckAsksForTheAppTypesNameAndOffersItsPageForANewerVersionOnly() throws Exception {
        // The API URL is static; it is saved here and restored in finally so other tests use the
        // default.
        String api = CHOkHttpHelper.appManagerApiUrl;
        try (WebServiceStandIn web = new WebServiceStandIn()) {
            CHOkHttpHelper.appManagerApiUrl = web.url(WebServiceStandIn.VERSION);
            setAppType(0);
            Robolectric.buildActivity(CHMenuActivity.class).setup().pause();
            waitFor(() -> web.getRequests().size() == 1);
            String request = web.getRequests().get(0);
            // The request must be the version path with one word-character app name; the name is
            // then taken from after the '='.
            assertTrue(request, request.matches("/version\\?appname=\\w+"));
            String name = request.substring(request.indexOf('=') + 1);

            // The service now reports the installed version, so the second menu should show no
            // dialog.
            web.setVersion(name, Utils.getVersionName());
            Robolectric.buildActivity(CHMenuActivity.class).setup().pause();
            waitFor(() -> web.getRequests().size() == 2);
            // A higher version, 9.9.9, should make the third menu offer the update.
            web.setVersion(name, "9.9.9");
            CHMenuActivity menu = menu();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Each of the three menus made exactly one request, all identical, and only one dialog
            // appeared in total.
            assertEquals(Arrays.asList(request, request, request), web.getRequests());
            assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(ResUtils.getString(R.string.app_update), shadowOf(dialog).getMessage().toString());

            Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(menu.downloadUrl));
            // Registers a resolver for the view intent so it resolves under Robolectric; the
            // positive button should then start it.
            shadowOf(menu.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // filterEquals compares action, data, type, class and categories, not extras.
            assertTrue(page.filterEquals(shadowOf(menu).getNextStartedActivity()));
        } finally {
            CHOkHttpHelper.appManagerApiUrl = api;
        }
    }

    @Test
    public void aFreshGetAccountsGrantInitsTheAccountSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // A null id leaves getClientId null, the baseline for the check after the grant.
        UserAuthManager.init(app, null);
        CHMenuActivity menu = menu();
        // Denied results for request codes 2 and 3 move the chain on to asking for GET_ACCOUNTS,
        // and the SDK is still not initialised.
        int[] codes = {2, 3};
        for (int code : codes) {
            menu.onRequestPermissionsResult(code, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        }
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(UserAuthManager.getClientId());

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // A granted result for code 4, with the permission actually granted, initialises the
        // account SDK with the client id checked below.
        menu.onRequestPermissionsResult(4, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("LENOVO_ID_APP_ID_PLACEHOLDER", UserAuthManager.getClientId());
    }

    @Test
    public void doubleBackExitsAndWritesTheOpenConnectionRecord() {
        SpUtils.commitString("deviceID", "12-34");
        SpUtils.commitLong("connectStartTime", 1000L);
        CHMenuActivity menu = menu();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press neither finishes the menu nor writes a record.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!menu.isFinishing() && DBUtils3_0.getAllDeviceConnects().isEmpty());

        // The second press finishes the menu and stores the saved device id and start time as a
        // record, then resets the start time to 0.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(menu.isFinishing());
        List<DeviceConnectBean> records = DBUtils3_0.getAllDeviceConnects();
        assertEquals("12-34", records.get(0).getDeviceID());
        assertEquals(1000L, (long) records.get(0).getStartConnectTime());
        assertEquals(0L, SpUtils.getLong("connectStartTime"));
    }
}
