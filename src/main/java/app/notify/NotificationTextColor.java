/*
 * Estimates whether notification text on this device is light by inflating the layout of an empty
 * platform notification and reading a text color from it. The color of the view with
 * android.R.id.title wins. Otherwise the largest TextView's color is used, and black is returned
 * when nothing is found or any step throws. isTextColorLight tests that color against threshold
 * 204 with ColorUtils.
 */
package app.notify;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.common.ColorUtils;

import utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description:
 * NotificationTextColor：获取通知文本颜色
 */

public class NotificationTextColor {

    private static int findTitleTextColor(Context context) {
        try {
            Notification fakeNotification = new Notification.Builder(context).build();
            RemoteViews contentView = fakeNotification.contentView;
            if (contentView != null) {
                View view = LayoutInflater.from(context).inflate(contentView.getLayoutId(), null);
                List<TextView> textViews = new ArrayList<>();
                // Collects the TextViews for which the callback's second argument is false, and
                // returns false to traverse for every view.
                ViewUtils.traverse(view, (view1, depth) -> {
                    if (!depth && view1 instanceof TextView) {
                        textViews.add((TextView) view1);
                    }
                    return false;
                });
                Iterator<TextView> iterator = textViews.iterator();
                float textSize = 0f;
                int resultColor = Color.BLACK;
                while (iterator.hasNext()) {
                    TextView textView = iterator.next();
                    if (textView.getId() == android.R.id.title) {
                        return textView.getCurrentTextColor();
                    }
                    float currentTextSize = textView.getTextSize();
                    // The strict comparison keeps the first of equal sizes: sizes 14, 16, 16 leave
                    // the color of the first 16.
                    if (currentTextSize > textSize) {
                        resultColor = textView.getCurrentTextColor();
                        textSize = currentTextSize;
                    }
                }
                return resultColor;
            }
        } catch (Exception ignored) {
        }
        // Reached when contentView is null or any step threw.
        return Color.BLACK;
    }

    public static boolean isTextColorLight(Context context) {
        return ColorUtils.isAboveThreshold(findTitleTextColor(context), 204);
    }
}
