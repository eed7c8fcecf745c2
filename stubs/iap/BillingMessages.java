// Stands in for the maker's in-house billing SDK's user messages, not served here.
package iap;

public class BillingMessages {
    public static final String OFFER_REQUIRED = "This subscription has no offer available right now.";
}
