/*
 * Stand-in for the app store's billing service (Google Play Billing is not served, and a store is
 * a device service): no purchase is ever made, so it answers unpaid. Tests may set paid.
 */
package billing;

public final class BillingService {
    /** Whether premium was bought; the store here never sells it. */
    public static boolean paid;

    private BillingService() {
    }

    /** Whether premium is bought. */
    public static boolean isPaid() {
        return paid;
    }

    /** Starts buying premium; the store answers at once with the purchase state (unpaid). */
    public static void purchase(Runnable onResult) {
        onResult.run();
    }
}
