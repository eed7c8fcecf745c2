package app.message;

/**
 * Posted on EventBus when the purchase state changes, so views that depend on it re-evaluate.
 */
public class LabelChangedEvent {
}
