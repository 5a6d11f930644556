/*
 * Checks the order history screen opened from the menu. It lists only the signed-in user's orders,
 * newest first, each as amount, method, address, request id, date and status lines. A declined
 * order adds a reason line after its status.
 */
package com.soldetro.gamonic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.Timestamp;
import com.soldetro.gamonic.OrderHistoryActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class OrdersTest extends AccountTest {

    @Test
    public void ordersListedNewestFirstDeclinedWithItsExtraLine() {
        Map<String, Object> o = new HashMap<>();
        o.put("uid", "o2");
        o.put("userId", "alex");
        o.put("amount", 20);
        o.put("method", "Paytm");
        o.put("address", "98765");
        o.put("timestamp", Timestamp.now());
        o.put("status", "Declined");
        db.collection("Orders").document("o2").set(o);
        // o3 copies o2 for another user; the null third row shows it is filtered out.
        o.put("userId", "bea");
        db.collection("Orders").document("o3").set(o);

        OrderHistoryActivity orders = open(R.id.menu_orders, OrderHistoryActivity.class);
        String declined = texts(row(orders, R.id.list_items, 0)), processing = texts(row(orders, R.id.list_items, 1));
        assertNull(row(orders, R.id.list_items, 2));
        assertTrue(declined, declined.startsWith("20 RS\nPay Method: Paytm\nPay Address: 98765\nReq Id: o2\nDate: "));
        assertTrue(declined, declined.contains("\nStatus: Declined\nReason"));
        // The expected date line is built from o1's stored Timestamp via toDate, so it matches the
        // string the row prints whatever time the order was seeded.
        assertEquals("10 RS\nPay Method: Paypal\nPay Address: alex@pay.test\nReq Id: o1\nDate: "
                + ((Timestamp) doc("Orders/o1").get("timestamp")).toDate() + "\nStatus: Processing\n", processing);
    }
}
