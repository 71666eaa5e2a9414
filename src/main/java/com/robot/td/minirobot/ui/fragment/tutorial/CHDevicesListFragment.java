/*
 * Keeps device names in a list that the ArrayAdapter shows directly. loadDevices fetches url with
 * no parameters and refills that list. If the view is not built yet, only the list changes, and
 * the adapter made later in initView shows it. url must be set before loadDevices is called.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The devices listed at url, by name. CHDevicesListActivity calls loadDevices once storage may be
 * used, which can be before this fragment's view exists.
 */
public class CHDevicesListFragment extends BaseFragment {
    /**
     * Set by the caller and read only when loadDevices runs.
     */
    public String url;

    private final List<String> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void initView() {
        super.initView();
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, devices);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        rootView = listView;
    }

    /**
     * The answer is {"rows":[{"Name":...}, ...]}.
     */
    public void loadDevices() {
        CHOkHttpHelper.getInstance().get(url, new HashMap<String, String>(), new CHBaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONArray rows = new JSONObject(body).getJSONArray("rows");
                    // Cleared before parsing, so a JSON error partway through leaves only the
                    // names read so far.
                    devices.clear();
                    for (int i = 0; i < rows.length(); i++) {
                        // A row without Name throws, which ends the loop and shows the load-failed
                        // toast.
                        devices.add(rows.getJSONObject(i).getString("Name"));
                    }
                    // Null when this runs before initView.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    Utils.showToastRes(R.string.ch_load_failed);
                }
            }

            @Override
            public void onFailure(IOException e) {
                Utils.showToastRes(R.string.ch_load_failed);
            }
        });
    }
}
