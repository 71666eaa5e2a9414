/*
 * Points the static CHBuyVideoFragment.orderUrl at a local WebServiceStandIn that serves one
 * order, then checks the title and that the name and price arrive. Paying shows "The order is not
 * paid" and keeps the screen open until PayService.setPaid marks the order, after which the same
 * click finishes the activity. Because orderUrl is static and outlives the test, stop() puts back
 * the value saved at construction and closes the server.
 */
package com.robot.td.minirobot.ui.activity.tutorial;

import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.host.WebServiceStandIn;
import com.robot.td.minirobot.pay.PayService;
import com.robot.td.minirobot.ui.fragment.tutorial.CHBuyVideoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The video course's order details, paid through the payment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CHBuyVideoActivityTest {
    /**
     * The server is created in a field initializer. Its constructor can throw a checked exception,
     * so Java requires the class constructor to declare throws Exception, which is all the empty
     * constructor does.
     */
    private final WebServiceStandIn service = new WebServiceStandIn();
    /**
     * The value is captured when the test instance is built, before the test changes it.
     */
    private final String defaultUrl = CHBuyVideoFragment.orderUrl;

    public CHBuyVideoActivityTest() throws Exception {
    }

    @After
    public void stop() {
        service.close();
        CHBuyVideoFragment.orderUrl = defaultUrl;
    }

    @Test
    public void theOrderStaysOnTheUnpaidAnswerAndClosesOnAPaidOne() throws Exception {
        service.setOrder("order-1", "Video course", "9.90");
        CHBuyVideoFragment.orderUrl = service.url(WebServiceStandIn.ORDER);
        CHBuyVideoActivity order = Robolectric.setupActivity(CHBuyVideoActivity.class);
        assertEquals("Order details", ((TextView) order.findViewById(R.id.tv_title_top)).getText().toString());
        TextView name = (TextView) order.findViewById(R.id.tv_order_name);
        // The order details arrive asynchronously, so the name is polled; once it matches, the
        // price is already filled in.
        waitFor(() -> "Video course".equals(name.getText().toString()));
        assertEquals("9.90", ((TextView) order.findViewById(R.id.tv_order_price)).getText().toString());

        order.findViewById(R.id.tv_order_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The order is not paid", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());

        // The activity is the same one, so the second click gets a different answer only because
        // the order is now marked paid.
        PayService.setPaid("order-1");
        order.findViewById(R.id.tv_order_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(order.isFinishing());
    }
}
