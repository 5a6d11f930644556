/*
 * Checks the paid path of the coin store. With Billing.paid set, buying the first pack credits
 * 1800 coins, raising the seeded 5000 to 6800, and reports the credit in a toast.
 */
package billing;

import static org.junit.Assert.assertEquals;

import com.soldetro.gamonic.CoinStoreActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.account.AccountTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The one place that may set the billing stand-in to paid. */
public class PaidPurchaseTest extends AccountTest {

    @Test
    public void paidPurchaseAddsThePacksCoins() {
        Billing.paid = true;
        try {
            CoinStoreActivity store = open(R.id.menu_store, CoinStoreActivity.class);
            row(store, R.id.list_items, 0).findViewById(R.id.buy_coin_btn).performClick();
            idle(0);
            assertEquals("1800 coins added", ShadowToast.getTextOfLatestToast());
            assertEquals(6800L, (long) doc("Users/alex").getLong("coins"));
        } finally {
            // Reset in finally, so later tests start from the unpaid state even when an assertion
            // fails.
            Billing.paid = false;
        }
    }
}
