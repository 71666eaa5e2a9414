package com.robot.td.minirobot.ui.fragment.tutorial;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.pay.PayService;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * The order details of the video course, from the app's web service, and its payment. Only a paid
 * answer sends the global "PAY_SUCCEED", which closes CHBuyVideoActivity.
 */
public class CHBuyVideoFragment extends BaseFragment {
    /**
     * The order details of the app's web service. The code names no address for them, so it
     * defaults to a placeholder like CHOkHttpHelper's and is read from the system property of its name.
     */
    public static String orderUrl = System.getProperty("orderUrl", "http://app-manager.invalid/order");

    /**
     * Null until the order details arrive. A pay click before then passes null.
     */
    private String orderId;
    private TextView nameText;
    private TextView priceText;

    @Override
    protected void initView() {
        super.initView();
        rootView = LayoutInflater.from(activity).inflate(R.layout.ch_fragment_buy_video, null);
        nameText = (TextView) rootView.findViewById(R.id.tv_order_name);
        priceText = (TextView) rootView.findViewById(R.id.tv_order_price);
    }

    @Override
    protected void initListener() {
        super.initListener();
        rootView.findViewById(R.id.tv_order_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayService.pay(orderId, new PayService.PayCallback() {
                    @Override
                    public void onResult(boolean paid) {
                        if (paid) {
                            // Only a paid result sends the broadcast. Any other result leaves the
                            // screen open with a toast.
                            activity.sendBroadcast(new Intent("PAY_SUCCEED"));
                        } else {
                            Utils.showToastRes(R.string.ch_order_unpaid);
                        }
                    }
                });
            }
        });
    }

    /**
     * The answer is {"rows":[{"OrderId":..., "Name":..., "Price":...}]}.
     */
    @Override
    protected void loadData() {
        super.loadData();
        CHOkHttpHelper.getInstance().get(orderUrl, new HashMap<String, String>(), new CHBaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    // Only the first row is used. A missing rows array, row or key throws
                    // JSONException and shows the load-failed toast.
                    JSONObject order = new JSONObject(body).getJSONArray("rows").getJSONObject(0);
                    orderId = order.getString("OrderId");
                    nameText.setText(order.getString("Name"));
                    priceText.setText(order.getString("Price"));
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
