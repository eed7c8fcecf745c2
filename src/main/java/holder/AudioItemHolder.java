/*
 * Shows an audio attachment row with its duration and a playback animation, and lets the user
 * start, toggle or delete playback of that recording. Playback state lives in the shared
 * SearchManager singleton, which each audio row queries by media path. bind uses that state to
 * decide whether the animator runs, and row clicks change it through setQuery or toggle. Deleting
 * goes through a confirmation dialog whose positive button first resets playback when it belongs
 * to this row, then removes the entity from the editor.
 */
package holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.richeditorlibrary.editor.RichEditorHelper;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.SearchManager;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.example.richeditorlibrary.RecordAudioView;
import com.task.notes.R;

import app.common.DialogHelper;
import dialog.DialogUtils;

public class AudioItemHolder extends BaseItemHolder implements View.OnClickListener {
    private LinearLayout layout;
    private TextView audioTime;
    private ImageView deleteButton;
    private RecordAudioView audioAnimator;

    public AudioItemHolder(View itemView, RichTextEditor editor) {
        super(itemView, editor);
        layout = (LinearLayout) itemView.findViewById(R.id.layout);
        audioTime = (TextView) layout.findViewById(R.id.audio_time);

        audioAnimator = (RecordAudioView) layout.findViewById(R.id.audio_animator_view);
        deleteButton = (ImageView) layout.findViewById(R.id.audio_del);

        layout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void bind(DataEntity entity, int position) {
        super.bind(entity, position);
        // A zero duration marks a recording with nothing to play, so the row is disabled and shows
        // a fixed zero-seconds label instead of a formatted time.
        if (entity.getMediaDuration() == 0) {
            layout.setEnabled(false);
            audioTime.setText("0\"");
        } else {
            layout.setEnabled(true);
            audioTime.setText(RichEditorHelper.formatDuration(entity.getMediaDuration()));
            SearchManager searchKeyword = SearchManager.getInstance();
            // The animator runs only when something is playing and the query matches this row's
            // path. In every other case it is stopped, which also stops an animation left over
            // from a recycled row.
            if (!searchKeyword.isPlaying() || !searchKeyword.matchesQuery(entity.getMediaPath())) {
                audioAnimator.stop();
            } else {
                audioAnimator.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
            builder.title = activity.getString(R.string.delete);
            builder.message = activity.getString(R.string.tip_delete_recording);
            builder.positiveText = activity.getString(R.string.delete);
            builder.negativeText = activity.getString(R.string.cancel);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogUtils.dismiss(activity, builder);
                    SearchManager searchManager = SearchManager.getInstance();
                    // Playback is reset only when it is currently playing this row's path, so
                    // deleting one recording leaves another recording's playback untouched.
                    if (searchManager.isPlaying()
                            && searchManager.matchesQuery(entity.getMediaPath())) {
                        searchManager.reset();
                    }
                    editor.removeEntity(entity);
                }
            };
            DialogUtils.show(activity, builder);

        } else if (v == layout) {
            String mediaPath = entity.getMediaPath();
            SearchManager searchManager = SearchManager.getInstance();
            // A click on the row that already holds the query toggles its playback; a click on any
            // other recording switches the query to that path.
            if (searchManager.matchesQuery(mediaPath)) {
                searchManager.toggle();
            } else {
                searchManager.setQuery(mediaPath);
            }
        } else {
            super.onClick(v);
        }

    }

}
