package wheel;

/**
 * The items of a {@link com.prisario.view.wheelview.WheelView}.
 */
public interface WheelAdapter<T> {

    int getCount();

    T getItem(int index);
}
