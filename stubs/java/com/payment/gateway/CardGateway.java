// Stand-in for the card-payment gateway behind PaymentActivity (card payments are not available here).
// It declines every card unless a test's own call sets it to accept the next charge.
package com.payment.gateway;

public class CardGateway {

    private static boolean acceptNext;

    /** Only for tests: the next charge is accepted; the ones after it are declined. */
    public static void acceptNextChargeForTest() {
        acceptNext = true;
    }

    /** Charges amount to the card; the transaction id, or null when the card is declined. */
    public static String charge(String cardNumber, String amount) {
        String transaction = acceptNext ? "card-" + System.nanoTime() : null;
        acceptNext = false;
        return transaction;
    }
}
