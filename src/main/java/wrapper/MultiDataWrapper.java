/*
 * Fixed-size array of untyped slots addressed by index. A factory fills it from varargs, and
 * toString prints every slot with its index.
 */
package wrapper;

/**
 * 可以塞任意数据类型的容器
 */
public class MultiDataWrapper {

    private final Object[] values;

    public MultiDataWrapper(int capacity) {
        this.values = new Object[capacity];
    }

    @SuppressWarnings("unchecked")
    public <E> E get(int i) {
        return (E) values[i];
    }

    public void set(int i, Object value) {
        values[i] = value;
    }

    public static MultiDataWrapper of(Object... values) {
        MultiDataWrapper dataWrapper = new MultiDataWrapper(values.length);
        for (int i = 0; i < values.length; i++) {
            dataWrapper.set(i, values[i]);
        }
        return dataWrapper;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MultiDataWrapper {").append(" ");
        for (int i = 0; i < values.length; i++) {
            builder.append(i).append(" ").append(":").append(" ").append(values[i]);
            if (i != values.length - 1) {
                builder.append(",").append(" ");
            }
        }
        builder.append(" ").append("}");
        return builder.toString();
    }

}
