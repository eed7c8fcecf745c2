/*
 * Switches between a content view and an empty-state view, with optional text and image for the
 * empty state.
 */
package app.doodle.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.task.notes.R;

public class EmptyView {

    private TextView textView;
    private ImageView imageView;
    private View contentView;
    private View emptyView;
    private String emptyText;
    private int emptyImageRes;

    public EmptyView(View view, View emptyView) {
        this.contentView = view;
        this.emptyView = emptyView;
        textView = (TextView) emptyView.findViewById(R.id.empty_text);
        imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
    }

    /**
     * Posted to the content view so the swap runs on its UI thread after the current pass; nothing
     * happens without an empty view.
     */
    public void showContent() {
        if (emptyView != null) {
            contentView.post(new Runnable() {

                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }

            });
        }
    }

    public void setEmptyImage(int emptyImageRes) {
        this.emptyImageRes = emptyImageRes;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * Only stores the text; it appears at the next showEmpty.
     */
    public void setMessage(String message) {
        setEmptyText(message);
    }

    public void updateState(boolean isEmpty) {
        if (isEmpty) {
            showEmpty();
        } else {
            showContent();
        }
    }

    public void showEmpty() {
        if (emptyView != null) {
            // A null text or a zero image resource keeps whatever the empty view already shows.
            // Text and image are set at once, while the visibility swap is posted.
            if (emptyText != null) {
                textView.setText(emptyText);
            }
            if (emptyImageRes != 0) {
                imageView.setImageResource(emptyImageRes);
            }
            contentView.post(new Runnable() {

                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                }

            });
        }
    }

}
