package events;

/**
 * Posted after the label order has been stored.
 */
public class LabelSortedEvent {
}
