/*
 * Voucher is an abstract Payment, so only subclasses of it can be instantiated.
 */
package shop;

public abstract class Voucher implements Payment {
}
