/*
 * Empty abstract base; subclasses must implement compareTo against any SortableItem.
 */
package app.resource;

public abstract class SortableItem implements Comparable<SortableItem> {

}
