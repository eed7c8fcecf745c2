package core;

/**
 * Holds values of one type: how many, of which class, the value itself, and a release when done.
 */
public interface Holder<T> {

    void release();

    int getSize();

    Class<T> getValueClass();

    T get();
}
