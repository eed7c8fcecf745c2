package net.calrorex.notes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.entity.Note;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.dao.NoteDao;
import app.prefs.store.NoteUtils;

/** Steps the list tests share: three seeded notes, menus, dialogs and the titles a list shows. */
final class ListSteps {

    static final long DAY = 86400000L;
    private static final List<String> MINE = Arrays.asList("Apple", "Banana", "Cherry");

    final Note apple, banana, cherry;

    /** Created Banana, Cherry, Apple; last modified Banana, Apple, Cherry. */
    ListSteps() {
        long base = System.currentTimeMillis() - 10 * DAY;
        banana = note("Banana", base + 1000, base + 9000);
        cherry = note("Cherry", base + 2000, base + 7000);
        apple = note("Apple", base + 3000, base + 8000);
    }

    static void trashedAgo(Note note, long age) {
        NoteDao.getInstance().batchSetTrashed(Collections.singletonList(note), true);
        note = NoteDao.getInstance().getNote(note.getId());
        note.setTrashDate(System.currentTimeMillis() - age);
        NoteDao.getInstance().updateNote(note);
    }

    static Note note(String title, long created, long modified) {
        Note note = NoteUtils.createNote();
        note.setTitle(title);
        note.setData(NoteRawJsonUtil.toJson(EditorContentFactory.createTextList(title)));
        NoteDao.getInstance().createNote(note, new ArrayList<>());
        // createNote stamps both dates with the current time.
        note.setCreatedDate(created);
        note.setModifiedDate(modified);
        NoteDao.getInstance().updateNote(note);
        return note;
    }

    static void click(MainActivity main, int viewId) {
        main.getCurrentFragment().getView().findViewById(viewId).performClick();
        ProgramStart.idle();
    }

    /** Clicks the view (when given), then the row of the newest popup menu that shows the text. */
    static void menu(MainActivity main, int viewId, int textId) throws InterruptedException {
        if (viewId != 0) {
            click(main, viewId);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) find(popup.getContentView(), ListView.class, null);
        String text = main.getString(textId);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (find(row, TextView.class, text) != null) {
                rows.performItemClick(row, i, i);
                awaitWork();
                return;
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    /** Presses the button of the newest dialog. */
    static void confirm(int textId) throws InterruptedException {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, TextView.class, RuntimeEnvironment.getApplication().getString(textId)).performClick();
        awaitWork();
    }

    /** The last view of the type (with the text, when given) in the tree: buttons come after titles. */
    static View find(View view, Class<?> type, String text) {
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        boolean match = type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()));
        return match ? view : null;
    }

    static void openList(MainActivity main, int drawerRowId) {
        // The drawer slides on draw frames, which come only with a screenshot here: it is opened
        // and closed at once, so a screenshot does not carry on a slide.
        main.getDrawerLayout().openDrawer(Gravity.START, false);
        ProgramStart.idle();
        main.findViewById(R.id.main_menu).findViewById(drawerRowId).performClick();
        main.getDrawerLayout().closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void longClickRow(MainActivity main, String title) throws InterruptedException {
        row(main, title).findViewById(R.id.foreground).performLongClick();
        ProgramStart.idle();
    }

    static void clickRow(MainActivity main, String title) throws InterruptedException {
        row(main, title).findViewById(R.id.foreground).performClick();
        ProgramStart.idle();
    }

    static View row(MainActivity main, String title) throws InterruptedException {
        listedTitles(main);
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (title.contentEquals(((TextView) item.findViewById(R.id.item_note_title)).getText())) {
                return item;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Lets background threads finish and their results reach the screen. */
    static void awaitWork() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ProgramStart.idle();
        }
    }

    static RecyclerView list(MainActivity main) {
        return main.getCurrentFragment().getView().findViewById(R.id.recyclerView);
    }

    /** The titles of this test's notes as the list shows them, in adapter order. */
    static List<String> listedTitles(MainActivity main) throws InterruptedException {
        awaitWork();
        RecyclerView list = list(main);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 4000);
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View item = list.findViewHolderForAdapterPosition(position).itemView;
            String title = ((TextView) item.findViewById(R.id.item_note_title)).getText().toString();
            if (MINE.contains(title)) {
                titles.add(title);
            }
        }
        return titles;
    }
}
