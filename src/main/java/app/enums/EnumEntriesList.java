/*
 * Read-only list over an enum constants array that answers lookups by ordinal instead of scanning.
 * contains, indexOf and lastIndexOf go straight to the element's ordinal and check the constant
 * stored there. The Object overloads return false or -1 for non-enum values, then delegate to the
 * typed versions. The array is kept as passed in, not copied.
 */
package app.enums;

import java.io.Serializable;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

final class EnumEntriesList<T extends Enum<T>> extends AbstractList implements EnumEntries, Serializable {
   /**
    * Lookups assume each constant sits at its own ordinal, as in an enum's values() array.
    */
   private final T[] entries;

   public EnumEntriesList(T[] entries) {
      super();
      Intrinsics.checkNotNullParameter(entries, "entries");
      this.entries = entries;
   }

   @Override
   public int getSize() {
      return this.entries.length;
   }

   @Override
   public final boolean contains(Object element) {
      return element instanceof Enum ? this.contains((T) (Enum) element) : false;
   }

   // An enum constant belongs to the list only if it sits at its own ordinal
   public boolean contains(T element) {
      Intrinsics.checkNotNullParameter(element, "element");
      return ArraysKt.getOrNull(this.entries, element.ordinal()) == element;
   }

   @Override
   public T get(int index) {
      AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, this.entries.length);
      return this.entries[index];
   }

   public int indexOf(T element) {
      Intrinsics.checkNotNullParameter(element, "element");
      int ordinal = element.ordinal();
      // For enum {A, B, C} with the full array, indexOf(C) checks entries[2] and returns 2. With
      // an array of only [A, B], getOrNull gives null for index 2, so the result is -1.
      return ArraysKt.getOrNull(this.entries, ordinal) == element ? ordinal : -1;
   }

   public int indexOfEntry(T element) {
      Intrinsics.checkNotNullParameter(element, "element");
      return this.indexOf((Object) element);
   }

   @Override
   public final int indexOf(Object element) {
      return element instanceof Enum ? this.indexOf((T) (Enum) element) : -1;
   }

   @Override
   public final int lastIndexOf(Object element) {
      // Only the ordinal slot is checked, so lastIndexOf always gives the same answer as indexOf.
      return element instanceof Enum ? this.indexOfEntry((T) (Enum) element) : -1;
   }
}
