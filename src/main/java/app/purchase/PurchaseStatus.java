/*
 * Outcome states a purchase can report, including an unspecified one.
 */
package app.purchase;

public enum PurchaseStatus {
    PurchasedSuccessfully,
    Pending,
    UNSPECIFIED,
}
