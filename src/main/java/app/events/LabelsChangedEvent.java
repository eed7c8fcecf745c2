package app.events;

/**
 * Posted on EventBus after a label is created, renamed or deleted, or labels were restored.
 */
public class LabelsChangedEvent {
}
