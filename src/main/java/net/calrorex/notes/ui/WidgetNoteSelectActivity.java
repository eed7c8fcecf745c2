/*
 * Shows a dialog-sized list of notes so the user can pick one for a home-screen widget, add a new
 * note, or change the sort order. Subclasses fix the widget type by overriding getWidgetType,
 * which selects one of three widget providers; the base value -1 turns off binding on tap.
 * onCreate reads the target widget id and builds the list from NoteDataManager, and onResume
 * reloads it with the saved sort mode. Tapping a row stores the note-to-widget binding, sends an
 * update broadcast to the matching provider, returns the widget id as the result and finishes.
 */
package net.calrorex.notes.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.LogUtils;
import com.lb.library.ScreenUtils;
import com.task.notes.R;

import notes.app.core.NoteIntentExtras;
import notes.app.core.data.NoteDataManager;
import notes.app.core.helper.color.NoteColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calrorex.notes.entity.Note;
import net.calrorex.notes.tool.DisplayUtils;
import net.calrorex.notes.tool.NoteSorter;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.base.ActivityBase;
import net.calrorex.notes.ui.popup.SortMenu;
import net.calrorex.notes.widget.NoteWidgetProvider_1x;
import net.calrorex.notes.widget.NoteWidgetProvider_2x;
import net.calrorex.notes.widget.NoteWidgetProvider_4x;

public class WidgetNoteSelectActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Maps the widget type to its provider (0 to the 2x, 1 to the 4x, anything else, including the
     * base's -1, to the 1x provider) and returns the ids of every placed widget of that provider.
     * This mapping must stay in step with the one in NoteHolder.onClick.
     */
    public int[] getWidgetIds(Context context) {
        ComponentName componentName = null;
        if(this.getWidgetType() == 0)
            componentName = new ComponentName(context, NoteWidgetProvider_2x.class);
        else if(this.getWidgetType() == 1)
            componentName = new ComponentName(context, NoteWidgetProvider_4x.class);
        else
            componentName = new ComponentName(context, NoteWidgetProvider_1x.class);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
    }

	private RecyclerView notesView;
	private NoteAdapter noteAdapter;
	private List<Note> notes;
	/**
	 * Widget type that selects the provider and is stored with each binding; subclasses override
	 * it with 0, 1 or 2, while -1 skips binding.
	 */
	protected int getWidgetType() {return -1;};

	private SortMenu sortMenu;

    /**
     * Filled only in widget-config mode and left null otherwise, which the log line prints as
     * null.
     */
    private int[] mWidgetIdsWhenCreate;
    /**
     * Target widget id, or -1 when the launch intent carries none.
     */
    private int mWidgetId;

	/**
	 * The sort mode is saved before the null check, so it is kept even when no list exists yet.
	 * Mode 5 queries only task notes and every other mode queries all notes; the fresh list then
	 * goes to NoteSorter with the mode. The adapter reads the notes field on every call, so
	 * replacing the list and notifying is enough to show it.
	 */
	public void loadNotes(int sort){
        DisplayUtils.saveSortMode(this, sort);
		if(notes == null) {
		    return;
		}
		notes.clear();
		if(sort == 5) {
			notes = NoteDataManager.getInstance().queryTaskNotes();
		}else {
			notes = NoteDataManager.getInstance().queryNotes();
		}

		NoteSorter.sortNotes(sort, notes);

		noteAdapter.notifyDataSetChanged();
	}

	public void refreshNotes(int sort){
		loadNotes(sort);
	}

    private FrameLayout container;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor reports a saved note through the result code, not the request code. The
		// returned note goes to the top of the list, which is created first if absent. Because
		// onActivityResult runs just before onResume, the reload there then rebuilds the list from
		// storage.
		if(resultCode == NoteIntentExtras.CODE_EDIT_NOTE) {
			if (data != null) {
				Note note = data.getParcelableExtra(NoteIntentExtras.EXTRA_RESULT_NOTE);
				LogUtils.log("xaiochabcahd",note.getContent());
				if (notes == null) {
					notes = new ArrayList<Note>();
				}
				notes.add(0, note);
				noteAdapter.notifyDataSetChanged();

			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

    /**
     * Holds no data of its own: the count and each row come straight from the activity's notes
     * field, and a null field counts as zero rows.
     */
    class NoteAdapter extends RecyclerView.Adapter<NoteHolder> {

        @Override
        public void onBindViewHolder(NoteHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public NoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_widget_note_adapter_item, parent, false);
            return new NoteHolder(view);
        }

        @Override
        public int getItemCount() {
            return notes == null ? 0 : notes.size();
        }
    }

    class NoteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView nameView;
		private View bgView;
		private View leftView;
		private Note note;

		public NoteHolder(View itemView) {
			super(itemView);
			bgView = itemView.findViewById(R.id.bg_view);
			leftView = itemView.findViewById(R.id.left_view);
			nameView = (TextView) itemView.findViewById(R.id.widget_adapter_note_name);
			itemView.setOnClickListener(this);
		}

		/**
		 * If the note color for the color id is -1, the left strip gets the white_1 resource
		 * instead; the row background always takes the note's background color.
		 */
		void bind(int position){
			note = notes.get(position);
			if(NoteColors.getNoteColor(note.getBgColorId()) == -1) {
				leftView.setBackgroundColor(getResources().getColor(R.color.white_1));
			}else {
				leftView.setBackgroundColor(NoteColors.getNoteColor(note.getBgColorId()));
			}
			bgView.setBackgroundColor(NoteColors.getNoteBgColor(note.getBgColorId()));
			nameView.setText(ViewUtils.getNoteTitle(note,WidgetNoteSelectActivity.this));
		}

		@Override
		public void onClick(View v) {
			// Binding happens only when both a widget id and a widget type are known; otherwise
			// the activity reports success without an id and closes.
			if(mWidgetId!= -1&&getWidgetType() != -1) {
                NoteDataManager.getInstance().bindNoteToWidget(note.getId(), mWidgetId,getWidgetType());
                    ComponentName componentName = null;
                if(WidgetNoteSelectActivity.this.getWidgetType()==1)
                    componentName = new ComponentName(WidgetNoteSelectActivity.this.getApplicationContext(), NoteWidgetProvider_4x.class);
                else if(WidgetNoteSelectActivity.this.getWidgetType()==0)
                    componentName = new ComponentName(WidgetNoteSelectActivity.this.getApplicationContext(), NoteWidgetProvider_2x.class);
                else
                    componentName = new ComponentName(WidgetNoteSelectActivity.this.getApplicationContext(), NoteWidgetProvider_1x.class);

                // The update goes only to the provider for this widget type, names just this one
                // widget id, and carries the picked note; stopped packages are excluded from
                // delivery.
                Intent updataIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updataIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mWidgetId });
                updataIntent.setComponent(componentName);
                updataIntent.putExtra(NoteIntentExtras.EXTRA_WIDGET_NOTE, note);
                updataIntent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                WidgetNoteSelectActivity.this.sendBroadcast(updataIntent);

                // Returning RESULT_OK with EXTRA_APPWIDGET_ID is what the widget host expects from
                // a configuration activity before it keeps the widget.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,mWidgetId);
                setResult(RESULT_OK, resultValue);
            }else {
                setResult(RESULT_OK);
            }
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()){
		// Opens the editor for an empty note with empty content, marked with the add-from-widget
		// and open-editor extras.
		case R.id.ivAdd:
			Note note = Note.createEmptyNote();
			note.setContent("");
			Intent intent = new Intent(WidgetNoteSelectActivity.this, NoteEditActivity.class);
			intent.putExtra(NoteIntentExtras.EXTRA_ADD_FROM_WIDGET, NoteIntentExtras.EXTRA_ADD_FROM_WIDGET);
			intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
			intent.putExtra(NoteIntentExtras.EXTRA_OPEN_EDITOR, NoteIntentExtras.EXTRA_OPEN_EDITOR);
			intent.putExtra("NOTE", note);
			startActivityForResult(intent, NoteIntentExtras.CODE_EDIT_NOTE);
			break;
		case R.id.sort_btn:
            // A new SortMenu is built on each tap and shown from the sort button, passing 48 dp
            // converted to pixels.
            sortMenu = new SortMenu(this);
            sortMenu.show(findViewById(R.id.sort_btn), com.lb.library.DensityUtils.dp2px(this, 48), false);
            break;
		}
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The id defaults to -1 when none was passed.
        if(getIntent()!=null){
            mWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
        }
        // In widget-config mode the last id returned for this provider replaces the incoming one.
        // For example, with placed ids [12, 15] and an incoming 12, mWidgetId becomes 15.
        if(getIntent().getIntExtra(NoteIntentExtras.EXTRA_WIDGET_CONFIG, 0)==1) {
            mWidgetIdsWhenCreate = getWidgetIds(this);
            if (mWidgetIdsWhenCreate != null && mWidgetIdsWhenCreate.length != 0) {
                if (!(mWidgetId == mWidgetIdsWhenCreate[mWidgetIdsWhenCreate.length - 1])) {
                    mWidgetId = mWidgetIdsWhenCreate[mWidgetIdsWhenCreate.length - 1];
                }
            }
            SystemClock.elapsedRealtime();
        }
        Log.e("WidgetConfigActivity","onCreate mWidgetId:"+mWidgetId+"-----mWidgetIdsWhenCreate"+ Arrays.toString(mWidgetIdsWhenCreate));

		setContentView(R.layout.activity_widget_note_select);
        container = (FrameLayout)findViewById(R.id.layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
		T(toolbar);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Sizes the window like a dialog at 4/5 of the screen width (864 px on a 1080 px wide
		// screen), centred, with its height following the content.
		p.width = (int) (ScreenUtils.getScreenWidth(this)*4/5); // 宽度
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(p); // 设置生效
		dialogWindow.setBackgroundDrawableResource(R.drawable.widget_bg);
		findViewById(R.id.sort_btn).setOnClickListener(this);
		findViewById(R.id.ivAdd).setOnClickListener(this);
		notesView = (RecyclerView) findViewById(R.id.widget_select_note);
		// The first list comes from getNotes without sorting; onResume replaces it right after
		// with the saved sort applied.
		notes = NoteDataManager.getInstance().getNotes();
        noteAdapter = new NoteAdapter();
        notesView.setLayoutManager(new LinearLayoutManager(this));
		notesView.setAdapter(noteAdapter);

		// Fixes the list container at 4/5 of the screen height (1920 px on a 2400 px screen), so
		// the content-wrapping window stays bounded.
		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.height = ScreenUtils.getScreenHeight(this)*4/5;
		container.setLayoutParams(params);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
	protected void onResume() {
		super.onResume();
		// The adapter is set in onCreate, so this reload also runs on the first resume and again
		// each time the picker returns to the front.
		if(noteAdapter != null) {
			loadNotes(DisplayUtils.getSortMode(this));
		}
	}
}
