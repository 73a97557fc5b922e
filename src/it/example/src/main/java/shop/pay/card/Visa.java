/*
 * Visa is both a Payment and a Runnable, and its run method does nothing.
 */
package shop.pay.card;

import shop.Payment;

public class Visa implements Payment, Runnable {
	public void run() {
	}
}
