/*
 * Drives three kinds of home-screen widget through Robolectric's widget host: the quick-create
 * widget, a single-note widget placed after a choice in the gallery, and a list widget bound to a
 * label through its picker. click() turns a tap on a widget view into the activity intent it
 * started, and write() runs the editor with such an intent to save a note. Widget contents are
 * read from the hosted views, after waiting for provider updates that the shadow posts to the main
 * looper. They are also read from the rows built by each widget's RemoteViewsService factory.
 */
package net.calrorex.notes;

import static net.calrorex.notes.EditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.activity.DoodleActivity;
import com.prisario.richeditorlibrary.editor.view.RichEditText;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.WidgetActivity;
import net.calrorex.notes.activity.WidgetLabelSelectActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.service.ContentRemoteViewService;
import net.calrorex.notes.service.NoteRemoteViewService;
import net.calrorex.notes.widget.BaseNoteWidgetProvider;
import net.calrorex.notes.widget.CreateWidget;
import net.calrorex.notes.widget.ListWidget;
import net.calrorex.notes.widget.NoteWidgetProvider3x2_01;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dao.LabelDao;
import app.dao.NoteDao;
import app.dao.NoteWidgetDao;
import app.prefs.store.NoteWidgetIntents;
import support.NoteUtil;

/**
 * A27: the quick-create widget's buttons open the editor in each mode; a note widget pinned from
 * the gallery shows its note; a list widget bound to a label lists that label's notes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.HostAppWidgetManager.class)
public class WidgetTest {

    /** A launcher applies RemoteViews on its own main thread; the providers update from a worker. */
    @Implements(AppWidgetManager.class)
    public static class HostAppWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // Calls on the main thread apply at once. Calls from any other thread are posted, so
            // the views change only when the main looper next runs, which is why the test waits
            // with waitFor.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.updateAppWidget(appWidgetId, views);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, views));
            }
        }
    }

    @Test
    public void widgets() {
        MainActivity main = ProgramStart.startMain();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        host.setRequestPinAppWidgetSupported(true);
        // Runs before any widget is created, so every provider broadcast from then on reaches only
        // the named provider.
        explicitUpdatesOnly(app);

        // Quick-create: each button opens the editor in its mode, or the doodle screen.
        View create = host.getViewFor(host.createWidget(CreateWidget.class, R.layout.widget_create));
        // Each click consumes the next started activity, so the buttons are checked one at a time.
        assertEquals(2, click(create, R.id.create_list_note).getIntExtra("createMode", 0));
        assertEquals(3, click(create, R.id.create_attachment_note).getIntExtra("createMode", 0));
        assertTrue(click(create, R.id.create_record_note).getBooleanExtra("openRecordOnCreate", false));
        assertEquals(DoodleActivity.class.getName(), click(create, R.id.create_doodle_note).getComponent().getClassName());
        Intent text = click(create, R.id.create_normal_note);
        assertEquals(1, text.getIntExtra("createMode", 0));
        Note note = write(text, "Groceries", "milk and bread");

        // Gallery for this note: the single-note widgets; picking 3x2_01 and placing it binds the note.
        WidgetActivity.startWithNote(main, note.getId());
        // The gallery is built from the very intent startWithNote started, so it receives the note
        // id as passed.
        WidgetActivity gallery = Robolectric.buildActivity(WidgetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        assertEquals(9, grid.getAdapter().getItemCount());
        // The choice is recorded before createWidget, so the widget created next is bound to this
        // note.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        int noteWidget = host.createWidget(NoteWidgetProvider3x2_01.class, R.layout.widget_skin_1);
        String date = NoteUtil.formatDate(note.getModifiedDate());
        // The provider updates asynchronously, so this waits until the title shows the formatted
        // modified date.
        waitFor(() -> date.contentEquals(((TextView) host.getViewFor(noteWidget).findViewById(R.id.widget_title)).getText()));
        assertEquals(date, ((TextView) host.getViewFor(noteWidget).findViewById(R.id.widget_title)).getText().toString());
        assertEquals(note.getId(), NoteWidgetDao.getInstance().getWidget(noteWidget).getNoteId());
        // The content service gives the title and the body as separate rows.
        assertEquals(List.of("Groceries", "milk and bread"), rows(Robolectric.setupService(ContentRemoteViewService.class),
                BaseNoteWidgetProvider.createRemoteViewsIntent(app, noteWidget, 11), R.id.text));

        // A list widget bound to the label "Work" through its label picker; its "+" writes a note there.
        Label work = new Label(Label.TYPE_LABELS);
        work.setTitle("Work");
        LabelDao.getInstance().createLabel(work);
        // Created before its picker opens, because the picker intent is built for this widget's
        // id.
        int listWidget = host.createWidget(ListWidget.class, R.layout.widget_list);
        WidgetLabelSelectActivity picker = Robolectric.buildActivity(WidgetLabelSelectActivity.class,
                NoteWidgetIntents.createLabelSelectIntent(app, listWidget)).setup().get();
        RecyclerView labels = picker.findViewById(R.id.recyclerView);
        // Waits for more than one row before scanning the rows for the one titled Work.
        waitFor(() -> labels.getChildCount() > 1);
        for (int i = 0; i < labels.getChildCount(); i++) {
            if ("Work".contentEquals(((TextView) labels.getChildAt(i).findViewById(R.id.title)).getText())) {
                labels.getChildAt(i).performClick();
            }
        }
        waitFor(() -> "Work".contentEquals(((TextView) host.getViewFor(listWidget).findViewById(R.id.widget_title)).getText()));
        write(click(host.getViewFor(listWidget), R.id.widget_add_note), "Report", "due friday");
        // Only Report is listed, because Groceries was written before Work existed.
        assertEquals(List.of("Report"), rows(Robolectric.setupService(NoteRemoteViewService.class),
                ListWidget.createRemoteViewsIntent(app, listWidget), R.id.widget_note_content));
    }

    /**
     * Robolectric also hands an explicit broadcast to every receiver whose filter matches its
     * action; a device delivers it to the named provider only.
     */
    private static void explicitUpdatesOnly(Application app) {
        // A copy is iterated because unregistering changes the list of registered receivers. Each
        // provider is then registered again with an empty filter, which matches no action.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (wrapper.getBroadcastReceiver() instanceof AppWidgetProvider) {
                app.unregisterReceiver(wrapper.getBroadcastReceiver());
                app.registerReceiver(wrapper.getBroadcastReceiver(), new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    /**
     * Clicks the view, runs pending main-looper work and returns the activity intent the click
     * started, failing if there is none.
     */
    private static Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        ProgramStart.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Opens the editor with this intent, types a title and a line, saves; returns the saved note. */
    private static Note write(Intent intent, String title, String body) {
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, intent).setup().get();
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        // Waits until both the title row and the first body row are bound.
        waitFor(() -> list.getChildCount() > 1);
        ((RichEditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_text)).setText(title);
        ((RichEditText) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit_text)).setText(body);
        // The save button ignores a tap within the double-tap guard after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        editor.findViewById(R.id.menu_save).performClick();
        // A one-element array lets the lambda store the match, since locals it captures must be
        // effectively final; if several notes share the title, the last one found is kept.
        Note[] saved = new Note[1];
        waitFor(() -> {
            for (Note note : NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE)) {
                if (title.equals(note.getTitle())) {
                    saved[0] = note;
                }
            }
            // The wait ends only once a note with the title is stored and the editor is finishing.
            return saved[0] != null && editor.isFinishing();
        });
        assertNotNull("no saved note titled " + title, saved[0]);
        return saved[0];
    }

    /** The text of each row the widget's list service builds, as a launcher would show them. */
    private static List<String> rows(RemoteViewsService service, Intent intent, int textId) {
        // The factory runs onCreate and onDataSetChanged before getCount, so its data is loaded
        // before any row is read.
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        List<String> texts = new ArrayList<>();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews is applied into a throwaway FrameLayout to inflate a real view
            // whose TextView is then read.
            View row = factory.getViewAt(i).apply(RuntimeEnvironment.getApplication(), parent);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
