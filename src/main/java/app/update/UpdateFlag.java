/*
 * Mutable holder for one boolean flag, which stays false until setEnabled is called.
 */
package app.update;

public class UpdateFlag {

    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
