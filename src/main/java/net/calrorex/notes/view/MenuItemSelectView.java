/*
 * Custom menu row that, on construction, inflates item_menu_view directly into this LinearLayout
 * and keeps a reference to its title text view.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.task.notes.R;

public class MenuItemSelectView extends LinearLayout {
    private TextView titleView;


    public MenuItemSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView(){
        // Passing this as the root attaches the inflated layout as children and returns this view,
        // so the lookups below search inside it.
        View view= LayoutInflater.from(getContext()).inflate(R.layout.item_menu_view,this);
        titleView=(TextView) view.findViewById(R.id.item_menu_title);
        ImageView imageView=(ImageView) view.findViewById(R.id.select_image);

    }

}
