package app.events;

/**
 * Asks the shown list to reload.
 */
public class RefreshEvent {
}
