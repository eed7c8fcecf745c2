// Stands in for the maker's in-house billing SDK's settings, not served here.
package iap;

public class BillingConfig {
    private String publicKey;

    /** The licence key purchases are verified with; the app sets none, so none is checked. */
    public String getPublicKey() {
        return publicKey;
    }
}
