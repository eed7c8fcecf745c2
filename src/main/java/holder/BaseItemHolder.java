/*
 * Base view holder for every row of the rich text editor's list. It keeps the editor, its
 * activity, the bound entity and the style fields that subclasses read, and manages the add-item
 * control shown after a checklist run. Style setters must be called before bind, since bind and
 * subclass binds read textColor, typeface and textSize at that point. textSize is read from
 * FontManager once, in the constructor. attach and detach are empty hooks that subclasses extend.
 */
package holder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.RichEditorHelper;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import app.common.FontManager;
import net.calrorex.notes.activity.base.BaseActivity;

public class BaseItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected RichTextEditor editor;
    protected BaseActivity activity;
    protected DataEntity entity;
    protected float textSize;
    protected int textColor = Color.BLACK;
    protected Typeface typeface = Typeface.DEFAULT;
    protected boolean readOnly;

    private View addItemView;
    private final ImageView addItemIcon;
    private final TextView addItemText;

    public BaseItemHolder(View itemView, RichTextEditor editor) {
        super(itemView);
        this.editor = editor;
        this.activity = editor.getActivity();
        this.textSize = FontManager.getInstance().getTextSize();
        addItemView = itemView.findViewById(R.id.add_item);
        addItemView.setOnClickListener(this);
        addItemIcon = (ImageView) addItemView.findViewById(R.id.add_item_icon);
        addItemText = (TextView) addItemView.findViewById(R.id.add_item_text);
    }

    public void bind(DataEntity entity, int position) {
        this.entity = entity;
        int pos = getAdapterPosition();
        // Uses the adapter position rather than the position argument. The add-item control
        // appears only on a non-checklist row whose previous row is a TEXT_CHECK entity, and rows
        // 0 and 1 never show it. Example: at position 3, with a checklist item at 2, the control
        // shows and is tinted with textColor.
        if (entity.isCheckList() || pos <= 1) {
            addItemView.setVisibility(View.GONE);
        } else {
            if (RichEditorHelper.isTypeAt(editor.getEntities(), pos - 1, EntityType.TEXT_CHECK)) {
                addItemView.setVisibility(View.VISIBLE);
                addItemIcon.setColorFilter(textColor);
                addItemText.setTextSize(textSize);
                addItemText.setTextColor(textColor);
                addItemText.setTypeface(typeface);
            } else {
                addItemView.setVisibility(View.GONE);
            }
        }
    }

    public void attach() {

    }

    public void detach() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_item) {
            // Inserts a new checklist item at this row's current adapter position.
            editor.insertCheckItem(getAdapterPosition());
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
