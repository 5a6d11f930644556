// Stand-in for the app store's billing service, which cannot be had here: every purchase answers
// "not paid". Only code in this package (the tests') can set it to paid.
package billing;

public final class Billing {
    static boolean paid;

    public static boolean purchase(String payId, String reqId, long price) {
        return paid;
    }
}
