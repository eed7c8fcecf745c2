/*
 * Shows a file attachment as a card with a type icon, name, title and size, and opens the file on
 * tap. The type comes from FileTypeResolver, based on the path's extension. The more button opens
 * an AttachmentMenu for the entity, and a tap on the card passes the path to openFile, which is
 * static and usable without a holder.
 */
package holder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import app.common.FileSizeFormatter;
import app.common.ShareUtil;
import app.filetype.FileCategory;
import app.filetype.FileTypeResolver;
import menu.AttachmentMenu;
import app.common.ColorUtils;
import utils.DensityUtils;
import util.FileUtils;
import utils.ToastUtils;

import java.io.File;

public class FileItemHolder extends BaseItemHolder implements View.OnClickListener {
    private ImageView typeIcon;
    private TextView typeName;
    private TextView fileTitle;
    private TextView fileSize;

    public FileItemHolder(View itemView, RichTextEditor editor) {
        super(itemView, editor);
        View layout = itemView.findViewById(R.id.layout);
        typeIcon = (ImageView) layout.findViewById(R.id.type_icon);
        typeName = (TextView) layout.findViewById(R.id.type_name);
        fileTitle = (TextView) layout.findViewById(R.id.file_title);
        fileSize = (TextView) layout.findViewById(R.id.file_size);

        layout.findViewById(R.id.more).setOnClickListener(this);
        layout.setOnClickListener(this);

        // The card background is a ColorUtils selector with an 8 dp corner radius converted to
        // pixels.
        layout.setBackground(ColorUtils.createSelector(0xFFF5F5F5, 0x1A000000, DensityUtils.dp2px(activity, 8.0f)));
    }

    /**
     * Builds a view intent for a URI from ShareUtil, with a MIME type taken from the path. It
     * grants read access to the receiving app and shows a chooser. Any exception ends in a toast
     * and a printed stack trace.
     */
    public static void openFile(Activity activity, String mediaPath) {
        try {
            String mineType = ShareUtil.getMimeType(mediaPath);
            Uri uri = ShareUtil.getFileUri(activity, new File(mediaPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mineType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_file_title)));

        } catch (Exception e) {
            ToastUtils.show(activity, R.string.open_file_failed_tips);
            e.printStackTrace();
        }
    }

    @Override
    public void bind(DataEntity entity, int position) {
        super.bind(entity, position);
        String fileName = FileUtils.getFileName(entity.getMediaPath(), false);
        FileCategory fileType = FileTypeResolver.getInstance().fromExtension(FileUtils.getExtension(entity.getMediaPath(), false));
        typeIcon.setImageResource(fileType.getIconRes());

        // The file name is shown only when the extension maps to a known category; unknown types
        // leave it empty and rely on the title.
        typeName.setText(fileType == FileCategory.UNKNOWN ? "" : fileName);
        fileTitle.setText(entity.getMediaTitle());

        fileSize.setText(FileSizeFormatter.formatBytes(entity.getMediaSize()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more) {
            new AttachmentMenu(activity, editor, entity).show(v);
        } else if (v.getId() == R.id.layout) {
            openFile(activity, entity.getMediaPath());
        } else {
            // Other clicks, such as the add-item control, go to the base class.
            super.onClick(v);
        }
    }
}
