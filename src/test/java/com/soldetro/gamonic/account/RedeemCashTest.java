/*
 * Tests the redeem screen, which turns coins into a cash order. The first test walks the form:
 * tiers offered by balance, the method spinner switching input type and hint, and a click with no
 * address doing nothing. It then makes a filled click that writes a Processing order whose uid is
 * its own document id, shows success, and opens the orders screen after a delay. The second test
 * checks the below-300-coin state and that a live balance change to 300 offers one tier. The third
 * checks that a destroyed screen stops following the balance.
 */
package com.soldetro.gamonic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.soldetro.gamonic.OrderHistoryActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.RedeemCashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class RedeemCashTest extends AccountTest {

    /**
     * Reads a TextView's text as a plain String so it can be compared with assertEquals.
     */
    private static String text(RedeemCashActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void redeemWritesTheOrderShowsSuccessThenOpensOrders() {
        RedeemCashActivity redeem = open(R.id.menu_redeem, RedeemCashActivity.class);
        Spinner pay = redeem.findViewById(R.id.pay_spinner), method = redeem.findViewById(R.id.method_spinner);
        EditText address = redeem.findViewById(R.id.redeem_pay_address);
        assertEquals(5, pay.getCount()); // 5000 coins: 300 to 3000
        // The info line names the largest tier offered; with 5000 coins that is 100 Rs for 3000
        // coins, while the credit line starts at the first tier's 10 Rs.
        assertEquals("You can Redeem 100 Rs in exchange of 3000 coins", text(redeem, R.id.pay_info_redeem));
        assertEquals("10 Rs", text(redeem, R.id.redeem_pay_amount_credit));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, address.getInputType());
        assertEquals("Your Paypal account address", address.getHint().toString());

        // Index 1 switches to numeric input with its own hint, and going back to 0 restores email
        // input, so the method listener handles both directions.
        method.setSelection(1);
        idle(0);
        assertEquals(InputType.TYPE_CLASS_NUMBER, address.getInputType());
        assertEquals("Your Paytm address", address.getHint().toString());
        method.setSelection(0);
        idle(0);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, address.getInputType());
        method.setSelection(1);
        // Pay index 4 is the last tier, raising the credit line to 100 Rs.
        pay.setSelection(4);
        idle(0);
        assertEquals("100 Rs", text(redeem, R.id.redeem_pay_amount_credit));

        redeem.findViewById(R.id.redeem_btn).performClick(); // no address: nothing
        idle(0);
        // The Orders collection still holds just its one earlier document.
        assertEquals(1, db.collection("Orders").get().getResult().size());

        address.setText("9876543210");
        redeem.findViewById(R.id.redeem_btn).performClick();
        idle(0);
        // Filtering by the chosen method separates the new order from the earlier one.
        List<DocumentSnapshot> orders = db.collection("Orders").whereEqualTo("method", "Paytm").get().getResult().getDocuments();
        assertEquals(1, orders.size());
        DocumentSnapshot order = orders.get(0);
        assertEquals("alex", order.get("userId"));
        assertEquals(order.getId(), order.get("uid"));
        assertEquals(100L, (long) order.getLong("amount"));
        assertEquals("9876543210", order.get("address"));
        assertEquals("Processing", order.get("status"));
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.payment_success).getVisibility());

        // Nothing has started after three idle steps and the orders screen starts after one more,
        // so the hand-off waits more than three steps after success.
        idle(3);
        assertNull(shadowOf(redeem).getNextStartedActivity());
        idle(1);
        assertEquals(OrderHistoryActivity.class.getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void under300CoinsTheButtonIsOffAnd300OffersOneTier() {
        // Setting 299 before opening puts the screen in its below-minimum state from the start:
        // the button is disabled and relabelled, a toast appears, and no tiers are offered.
        db.collection("Users").document("alex").update("coins", 299);
        RedeemCashActivity redeem = open(R.id.menu_redeem, RedeemCashActivity.class);
        Button button = redeem.findViewById(R.id.redeem_btn);
        assertFalse(button.isEnabled());
        assertEquals("Not Enough Money", button.getText().toString());
        assertEquals("Not enough money", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) redeem.findViewById(R.id.pay_spinner)).getCount());

        // Raising the balance to exactly 300 while the screen is open shows both that it follows
        // the user document live and that 300 coins buy the single lowest tier.
        db.collection("Users").document("alex").update("coins", 300);
        idle(0);
        assertEquals(1, ((Spinner) redeem.findViewById(R.id.pay_spinner)).getCount());
        assertEquals("You can Redeem 10 Rs in exchange of 300 coins", text(redeem, R.id.pay_info_redeem));
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheCoins() {
        // The activity is built and fully torn down before the balance drops to 299; no toast
        // afterwards shows the coin listener is gone once the screen is closed.
        Robolectric.buildActivity(RedeemCashActivity.class).setup().pause().stop().destroy();
        db.collection("Users").document("alex").update("coins", 299);
        idle(0);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
