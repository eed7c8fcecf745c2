// Stands in for the maker's in-house billing SDK's error notice, not served here.
package ui;

import android.content.Context;
import android.widget.Toast;

public class BillingErrorHandler {
    /** A purchase was asked for before the product's details arrived from the store. */
    public static void handle(Context context, String productId) {
        Toast.makeText(context, "Product information is not available yet, please try again later.", Toast.LENGTH_SHORT).show();
    }
}
