/*
 * Shows a divider row whose line color follows the text color.
 */
package holder;

import android.graphics.Color;
import android.view.View;

import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

public class DividerItemHolder extends BaseItemHolder {
    private View dividerLine;

    public DividerItemHolder(View itemView, RichTextEditor editor) {
        super(itemView, editor);
        dividerLine = itemView.findViewById(R.id.bottom_line);
    }

    @Override
    public void bind(DataEntity entity, int position) {
        super.bind(entity, position);
        // White text gets a white line and any other color a black one, both at alpha 0x8A, about
        // 54 percent.
        dividerLine.setBackgroundColor(textColor == Color.WHITE ? 0x8AFFFFFF : 0x8A000000);
    }

}
