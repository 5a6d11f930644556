/*
 * Checks the store with payment left unpaid. The screen must show one pack of 1800 coins with a
 * Buy button, and a refused purchase must show a toast and leave the 5000 balance untouched.
 */
package com.soldetro.gamonic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.soldetro.gamonic.CoinStoreActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CoinStoreTest extends AccountTest {

    @Test
    public void packShownWithItsCoinsAndBuyIsRefused() {
        CoinStoreActivity store = open(R.id.menu_store, CoinStoreActivity.class);
        View pack = row(store, R.id.list_items, 0);
        // No second row means the seed holds exactly one pack.
        assertNull(row(store, R.id.list_items, 1));
        assertEquals("1800 Coins\nBuy\n", texts(pack));

        pack.findViewById(R.id.buy_coin_btn).performClick();
        idle(0);
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(5000L, (long) doc("Users/alex").getLong("coins"));
    }
}
