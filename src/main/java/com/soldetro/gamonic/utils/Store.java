/*
 * One coin pack. CoinStoreActivity lists packs ordered by price and grants price * 30 * 60 / 100
 * coins for each purchase.
 */
package com.soldetro.gamonic.utils;

public class Store {
    public String pay_id, req_id;
    public Long price;

    public Store() {
    }

    public String getPay_id() {
        return pay_id;
    }

    public Long getPrice() {
        return price;
    }

    public String getReq_id() {
        return req_id;
    }
}
