// Stands in for the maker's in-house ad SDK's ad-choice dialog listener, not served here.
package app.dialog;

public interface AdChoiceListener {
    void onChoice(int choice);
}
