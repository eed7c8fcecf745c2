/*
 * A formatting toolbar built from the editfont_layout resource, with five toggle buttons, four
 * heading choices, a horizontal list of font sizes and six color swatches. User taps update the
 * selected look of a control and then report it through EditCallback. applyStyle and
 * applyTitleState push the editor's current state back into the controls without firing the
 * callback. selectIndex and lastSelectIndex are shared by the size adapter, which reads
 * selectIndex while binding rows, and by updateFontSizeSelection, which moves the highlight. After
 * a size change, a one-shot global layout listener scrolls the list so the chosen size sits
 * centered.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.richeditorlibrary.entity.RichTitleForm;
import com.kevin.richedittext.edit.TextStyleState;
import com.task.notes.R;

import java.util.Arrays;
import java.util.List;

import net.calrorex.notes.tool.DisplayUtils;
import net.calrorex.notes.tool.ViewUtils;

import richtext.style.FontColors;
import richtext.style.FontSizes;

/**
 * A single onClick dispatches every button, heading and swatch tap by view id.
 */
public class EditTextLinearLayout extends LinearLayout implements View.OnClickListener {

    private AppCompatImageView backgroundButton;
    private AppCompatImageView boldButton;
    private AppCompatImageView italicsButton;
    private AppCompatImageView underlineButton;
    private AppCompatImageView deleteLineButton;
    private List<Integer> fontSizes;
    private List<Integer> colorValues;
    private RecyclerView fontSizeList;
    private FontSizeAdapter fontSizeAdapter;
    private View currentTitleView;
    private TextView titleView;
    private TextView headlineView;
    private TextView subtitleView;
    private TextView subtitle1View;

    private AppCompatImageView blackButton;
    private AppCompatImageView grayButton;
    private AppCompatImageView redButton;
    private AppCompatImageView greenButton;
    private AppCompatImageView blueButton;
    private AppCompatImageView yellowButton;

    private LinearLayout typeLayout;
    private LinearLayout titleLayout;
    private LinearLayout sizeLayout;
    private LinearLayout colorLayout;

    private EditCallback callback;
    /**
     * Position in FontSizes.SIZES of the highlighted size; the 3 here is replaced in initView by
     * the default index from DisplayUtils.
     */
    private int selectIndex = 3;
    /**
     * Position highlighted before the latest change, used to redraw its row and to ignore a
     * repeated selection of the same position.
     */
    private int lastSelectIndex = 3;
    /**
     * Swatch index 0 to 5 in the order black, gray, red, green, blue, yellow used by
     * updateColorSelection; it starts at 0, so black is chosen by default.
     */
    private int colorSelectIndex;

    public EditTextLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * Finds the first adjacent pair from FontSizes.sizeAt that brackets size and returns the
     * nearer index, with ties going to the upper one; if the pair were 14 and 16 and size 15, num1
     * = num2 = 1, so i + 1 is returned.
     */
    public int indexForSize(float size) {
        //设置字体大小之前，获取该大小是最小值的索引值
        //1.首先获取所有大小的总数
        int len = FontSizes.SIZES.length;
        for (int i = 0; i < len - 1; i++) {
            //每组相邻的两个元素，只要当前值大于第一个元素，同时小于第二个元素
            //即判断距离左右的距离那个更加短就可以返回了
            if (size >= FontSizes.sizeAt(i) && size <= FontSizes.sizeAt(i + 1)) {
                float num1 = size - FontSizes.sizeAt(i);
                float num2 = FontSizes.sizeAt(i + 1) - size;
                if (num1 >= num2) {
                    return i + 1;
                }
                return i;
            }
        }
        // Reached when no pair brackets size, for example a size below the smallest or above the
        // largest entry.
        return 5;
    }
    public void initView(Context context) {
        // Inflating with this as root attaches the layout's children straight into this
        // LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.editfont_layout, this);
        boldButton = view.findViewById(R.id.bold);
        boldButton.setOnClickListener(this);
        italicsButton = view.findViewById(R.id.italics);
        italicsButton.setOnClickListener(this);
        underlineButton = view.findViewById(R.id.underline);
        underlineButton.setOnClickListener(this);
        deleteLineButton = view.findViewById(R.id.delete_line);
        deleteLineButton.setOnClickListener(this);
        backgroundButton = view.findViewById(R.id.background);
        backgroundButton.setOnClickListener(this);
        titleView = view.findViewById(R.id.title);
        // Tracked so that selectTitleView and onClick can deselect the previous heading and skip
        // reselecting the same one.
        currentTitleView = titleView;
        titleView.setOnClickListener(this);
        //默认选中正文
        titleView.setSelected(true);
        titleView.setTextColor(getContext().getResources().getColor(R.color.text_select_color));
        headlineView = view.findViewById(R.id.headline);
        headlineView.setOnClickListener(this);
        subtitleView = view.findViewById(R.id.subtitle);
        subtitleView.setOnClickListener(this);
        subtitle1View = view.findViewById(R.id.subtitle_1);
        subtitle1View.setOnClickListener(this);
        fontSizeList = view.findViewById(R.id.edit_size_recycle);
        fontSizeAdapter = new FontSizeAdapter();
        fontSizeList.setAdapter(fontSizeAdapter);
        // Rows are laid out left to right, so centering the chosen size is a horizontal scroll.
        fontSizeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        //颜色初始化
        blackButton = view.findViewById(R.id.color_black);
        blackButton.setOnClickListener(this);
        grayButton = view.findViewById(R.id.color_gray);
        grayButton.setOnClickListener(this);
        redButton = view.findViewById(R.id.color_red);
        redButton.setOnClickListener(this);
        greenButton = view.findViewById(R.id.color_green);
        greenButton.setOnClickListener(this);
        blueButton = view.findViewById(R.id.color_blue);
        blueButton.setOnClickListener(this);
        yellowButton = view.findViewById(R.id.color_yellow);
        yellowButton.setOnClickListener(this);
        // colorSelectIndex is still 0 here, so only the black swatch starts selected.
        updateColorSelection(colorSelectIndex);
        //布局初始化
        typeLayout = view.findViewById(R.id.edit_type);
        titleLayout = view.findViewById(R.id.edit_title);
        sizeLayout = view.findViewById(R.id.edit_size);
        colorLayout = view.findViewById(R.id.edit_color);
        selectIndex = DisplayUtils.getDefaultFontSizeIndex(getContext());
        // Keeping both equal makes a later updateFontSizeSelection with this same position return
        // early with no callback.
        lastSelectIndex = selectIndex;
        // Item views exist only after layout, so centering waits for the first global layout; the
        // listener removes itself to run once, and a null view from findViewByPosition is ignored
        // by setCenterShow.
        fontSizeList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View viewByPosition = fontSizeList.getLayoutManager().findViewByPosition(selectIndex);
                setCenterShow(viewByPosition);
                fontSizeList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Lists used by applyStyle for reverse lookups of a size or color; they are set last, so
        // nothing earlier in initView can use them.
        fontSizes = Arrays.asList(FontSizes.SIZES);
        colorValues = Arrays.asList(FontColors.COLORS);
    }

    /**
     * Each swatch is selected only when its index matches, so any index outside 0 to 5 clears them
     * all.
     */
    public void updateColorSelection(int index) {
        blackButton.setSelected(index == 0);
        grayButton.setSelected(index == 1);
        redButton.setSelected(index == 2);
        greenButton.setSelected(index == 3);
        blueButton.setSelected(index == 4);
        yellowButton.setSelected(index == 5);
    }

    /**
     * Syncs every control from the editor's style, where type is the heading form of the text,
     * with -1 handled like body text; the callback is never fired here.
     */
    public void applyStyle(TextStyleState style,int type) {
        boldButton.setSelected(style.bold);
        italicsButton.setSelected(style.italics);
        deleteLineButton.setSelected(style.deleteLine);
        underlineButton.setSelected(style.underline);
        backgroundButton.setSelected(style.background);
        // An exact match in the size list is tried first; indexOf gives -1 when there is none.
        selectIndex = fontSizes.indexOf(style.fontSize);
        if (selectIndex<0){
            // A fontSize of 0 picks a position by heading type; a type matching none of the four
            // checks leaves selectIndex at -1.
            if (style.fontSize == 0) {
                //每种类型设置对应的字体
                if (type == -1) {
                    selectIndex = DisplayUtils.getDefaultFontSizeIndex(getContext());
                }
                if (type == RichTitleForm.RICH_TITLE_HEADLINE.value()) {
                    selectIndex = FontSizes.SIZES.length - 1;
                }
                if (type == RichTitleForm.RICH_TITLE_SUBTITLE.value()) {
                    selectIndex = DisplayUtils.getDefaultFontSizeIndex(getContext()) - 1;
                }
                if (type == RichTitleForm.RICH_TITLE_TITLE_1.value()) {
                    selectIndex = 7;
                }
            } else {
                // Sizes above 30 go to the last position, others to the nearest list entry via
                // indexForSize.
                if (style.fontSize > 30) {
                    selectIndex = FontSizes.SIZES.length - 1;
                } else {
                    int index = indexForSize(style.fontSize);
                    selectIndex = index;
                }
            }
        }
        // notifyCallback is false so restoring state never echoes back to the callback; if the
        // position equals lastSelectIndex, no rows are redrawn.
        updateFontSizeSelection(fontSizeAdapter,selectIndex, false);
        // Scrolling first brings the item into the list so the layout listener can find its view
        // and center it.
        fontSizeList.scrollToPosition(selectIndex);
        fontSizeList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View viewByPosition = fontSizeList.getLayoutManager().findViewByPosition(selectIndex);
                setCenterShow(viewByPosition);
                fontSizeList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // A fontColor of -1 resets the swatch to black only for a subtitle; for any other type it
        // keeps the current swatch.
        if (style.fontColor == -1&&type == RichTitleForm.RICH_TITLE_SUBTITLE.value()){
            colorSelectIndex = 0;
            updateColorSelection(colorSelectIndex);
            return;
        }
        if (style.fontColor == -1){
            return;
        }
        // Each color resource is resolved and compared with style.fontColor; with no match, the
        // black swatch at index 0 stays chosen.
        colorSelectIndex = 0;
        for (int i = 0; i < colorValues.size(); i++) {
            if(getResources().getColor(colorValues.get(i)) == style.fontColor){
                colorSelectIndex = i;
                break;
            }
        }
        updateColorSelection(colorSelectIndex);
    }

    /**
     * Applies the same size rules as applyStyle's zero-size branch, but always; a titlePos
     * matching none of the four leaves selectIndex as it was.
     */
    public void applyTitleState(boolean bold, int titlePos) {
        boldButton.setSelected(bold);
        //每种类型设置对应的字体
        if (titlePos == -1) {
            selectIndex = DisplayUtils.getDefaultFontSizeIndex(getContext());
        }
        if (titlePos == RichTitleForm.RICH_TITLE_HEADLINE.value()) {
            selectIndex = FontSizes.SIZES.length - 1;
        }
        if (titlePos == RichTitleForm.RICH_TITLE_SUBTITLE.value()) {
            selectIndex = DisplayUtils.getDefaultFontSizeIndex(getContext()) - 1;
        }
        if (titlePos == RichTitleForm.RICH_TITLE_TITLE_1.value()) {
            selectIndex = 7;
        }
        updateFontSizeSelection(fontSizeAdapter,selectIndex, false);
        fontSizeList.scrollToPosition(selectIndex);
        fontSizeList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View viewByPosition = fontSizeList.getLayoutManager().findViewByPosition(selectIndex);
                setCenterShow(viewByPosition);
                fontSizeList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Only a subtitle forces the black swatch; other headings keep the current color.
        if (titlePos == RichTitleForm.RICH_TITLE_SUBTITLE.value()){
            colorSelectIndex = 0;
            updateColorSelection(colorSelectIndex);
        }
    }

    public int getColorSelectIndex() {
        return colorSelectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * The first true flag among headline, subtitle and title1 wins; when title_default is true or
     * all flags are false, the body title is chosen. Only the look changes, and no callback is
     * made.
     */
    public void selectTitleView(boolean title_default, boolean title_headline, boolean title_subtitle, boolean title_title1) {
        View needSelect = titleView;
        if (!title_default) {
            if (title_headline) {
                needSelect = headlineView;
            } else if (title_subtitle) {
                needSelect = subtitleView;
            } else if (title_title1) {
                needSelect = subtitle1View;
            }
        }
        if (currentTitleView == needSelect) {
            return;
        }
        if (currentTitleView != null) {
            // A deselected subtitle goes back to text_extra, while every other heading returns to
            // text_normal_color.
            currentTitleView.setSelected(false);
            ((TextView) currentTitleView).setTextColor(currentTitleView == subtitleView ?
                    getContext().getResources().getColor(R.color.text_extra) :
                    getContext().getResources().getColor(R.color.text_normal_color));
        }
        needSelect.setSelected(true);
        ((TextView) needSelect).setTextColor(getContext().getResources().getColor(R.color.text_select_color));
        currentTitleView = needSelect;
    }


    /**
     * Moves the size highlight from lastSelectIndex to position and redraws both rows so bindSize
     * repaints them; for example, with last 3 and position 5, the callback gets 5, rows 5 and 3
     * rebind, and lastSelectIndex becomes 5. The callback runs before selectIndex changes, so
     * getSelectIndex inside it still returns the old position.
     */
    public void updateFontSizeSelection(FontSizeAdapter adapter, int position, boolean notifyCallback) {
        if (position == lastSelectIndex) {
            return;
        }

        if (callback != null && notifyCallback) {
            callback.onFontSizeSelected(position);
        }

        this.selectIndex = position;

        // Update new selected item
        adapter.notifyItemChanged(position);

        // Update last selected item
        if (lastSelectIndex != -1) {
            // Skipped when lastSelectIndex is -1, since there is then no earlier row to redraw.
            adapter.notifyItemChanged(lastSelectIndex);
        }

        lastSelectIndex = selectIndex;
    }


    @Override
    public void onClick(View v) {
        // Cases compare resource ids, so each control in editfont_layout needs its own id to be
        // handled.
        switch (v.getId()) {
            case R.id.bold:
            case R.id.underline:
            case R.id.background:
            case R.id.delete_line:
            case R.id.italics:
                // The button flips its own state before the callback, so the callback can read
                // v.isSelected() as the new value.
                v.setSelected(!v.isSelected());
                if (callback != null){
                    callback.editTextStyle(v);
                }
                break;
            case R.id.title:
            case R.id.headline:
            case R.id.subtitle:
            case R.id.subtitle_1:
            {
                // Tapping the heading that is already chosen does nothing and fires no callback.
                if (currentTitleView == v) {
                    return;
                }
                if (currentTitleView != null) {
                    currentTitleView.setSelected(false);
                    ((TextView) currentTitleView).setTextColor(currentTitleView == subtitleView ?
                            getContext().getResources().getColor(R.color.text_extra) :
                            getContext().getResources().getColor(R.color.text_normal_color));
                }
                v.setSelected(true);
                ((TextView) v).setTextColor(getContext().getResources().getColor(R.color.text_select_color));
                // The callback runs after the new heading looks selected but before
                // currentTitleView is reassigned.
                if (callback != null){
                    callback.editTitleStyle(v);
                }
                currentTitleView = v;
                break;
            }
            case R.id.color_black: {
                // The callback gets the swatch index, not a color value; colorValues maps it back
                // to a color resource.
                colorSelectIndex = 0;
                if (callback != null){
                    callback.onColorSelected(0);
                }
                updateColorSelection(colorSelectIndex);
                break;
            }
            case R.id.color_gray: {
                colorSelectIndex = 1;
                if (callback != null){
                    callback.onColorSelected(1);
                }
                updateColorSelection(colorSelectIndex);
                break;
            }
            case R.id.color_red: {
                colorSelectIndex = 2;
                if (callback != null){
                    callback.onColorSelected(2);
                }
                updateColorSelection(colorSelectIndex);
                break;
            }
            case R.id.color_green: {
                colorSelectIndex = 3;
                if (callback != null){
                    callback.onColorSelected(3);
                }
                updateColorSelection(colorSelectIndex);
                break;
            }
            case R.id.color_blue: {
                colorSelectIndex = 4;
                if (callback != null){
                    callback.onColorSelected(4);
                }
                updateColorSelection(colorSelectIndex);
                break;
            }
            case R.id.color_yellow: {
                colorSelectIndex = 5;
                if (callback != null){
                    callback.onColorSelected(5);
                }
                updateColorSelection(colorSelectIndex);
                break;
            }
        }
    }

    public void setBackgroundSelected(boolean selected) {
        backgroundButton.setSelected(selected);
    }

    public void setBoldSelected(boolean selected) {
        boldButton.setSelected(selected);
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * Scrolls by the item's x offset from the list minus half the free width, using
     * ViewUtils.getLocationX for both; with a list 300 wide and an item 60 wide at offset 200, dx
     * = 200 - 120 = 80, which leaves the item's left edge at 120, the centered spot.
     */
    public void setCenterShow(View selectView) {
        if (selectView != null) {
            //滚动listView使选中的项居中
            int dx = ViewUtils.getLocationX(selectView) - ViewUtils.getLocationX(fontSizeList) -
                    (fontSizeList.getWidth() - selectView.getWidth()) / 2;
            fontSizeList.smoothScrollBy(dx, 0);
        }
    }

    /**
     * Only stores the index; the swatches are not redrawn until updateColorSelection runs.
     */
    public void setColorSelectIndex(int colorSelectIndex) {
        this.colorSelectIndex = colorSelectIndex;
    }

    public void setDeleteLineSelected(boolean selected) {
        deleteLineButton.setSelected(selected);
    }

    public void setItalicsSelected(boolean selected) {
        italicsButton.setSelected(selected);
    }


    /**
     * Applies one background color to all four toolbar sections.
     */
    public void setItemBackGColor(int color) {
        typeLayout.setBackgroundColor(color);
        colorLayout.setBackgroundColor(color);
        sizeLayout.setBackgroundColor(color);
        titleLayout.setBackgroundColor(color);
    }

    /**
     * Stores the position without redrawing rows or touching lastSelectIndex, so the highlight
     * only moves when rows are next bound.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setUnderlineSelected(boolean selected) {
        underlineButton.setSelected(selected);
    }

    /**
     * Holds one row per FontSizes.SIZES entry and reads the outer selectIndex at bind time to
     * choose the highlight.
     */
    class FontSizeAdapter extends RecyclerView.Adapter{


        @Override
        public int getItemCount() {
            return FontSizes.SIZES.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((FontSizeViewHolder) holder).bindSize(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.font_size_item, parent, false);
            return new FontSizeViewHolder(inflate);
        }

        class FontSizeViewHolder extends RecyclerView.ViewHolder {

            private TextView sizeText;
            public FontSizeViewHolder(View itemView) {
                super(itemView);
                sizeText = itemView.findViewById(R.id.text_size);
            }

            public void bindSize(int position) {
                // The label shows the size number and is also drawn at that text size, so each row
                // previews its size.
                sizeText.setText(FontSizes.SIZES[position]+"");
                sizeText.setTextSize(FontSizes.SIZES[position]);
                // Only the row whose position equals selectIndex is highlighted and drawn in
                // text_select_color.
                sizeText.setSelected(selectIndex == position);
                sizeText.setTextColor(selectIndex == position ? getContext().getResources().getColor(R.color.text_select_color) : getContext().getResources().getColor(R.color.text_normal_color));
                sizeText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's bound position is selected with the callback fired, then the
                        // tapped view is centered.
                        updateFontSizeSelection(fontSizeAdapter,position, true);
                        setCenterShow(v);
                    }
                });
            }
        }
    }

    /**
     * Callbacks for user actions: the toggled button view, the chosen heading view, the list
     * position of the chosen size, and the swatch index 0 to 5.
     */
    public interface EditCallback{
        void editTextStyle(View view);

        void editTitleStyle(View v);

        void onFontSizeSelected(int fontSize);

        void onColorSelected(int index);
    }
}
