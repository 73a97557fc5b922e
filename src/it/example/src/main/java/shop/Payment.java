/*
 * Payment declares no methods and serves as a common type for Cash, Voucher and Visa.
 */
package shop;

public interface Payment {
}
