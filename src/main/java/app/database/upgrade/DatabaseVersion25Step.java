/*
 * Builds the same six-table schema and seed rows as the version 24 step, and upgrades a database
 * to version 25 by normalizing the rich text stored in its notes. An upgrade from below 25 first
 * runs the whole version 24 step, so table creation and the widget import finish before any note
 * is read. The upgrade then loads all notes and passes them one by one to RichTextNoteConverter.
 * Only the notes it reports as changed are written back, in a single transaction that touches
 * nothing but the data column.
 */
package app.database.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import app.util.DbUtils;

import notes.backup.RichTextNoteConverter;
import app.theme2.MaterialCatalog;
import app.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Note;

/* 数据库升级访问类 */
public class DatabaseVersion25Step extends SchemaStep {

	/**
	 * The table order matches version 24: note_maps comes after the two tables its foreign keys
	 * reference.
	 */
	@Override
	public void createTables(Context context, SQLiteDatabase db) {
		createLabelsTable(db);
		createNotesTable(db);
		createNoteMapsTable(db);
		createLabelWidgetsTable(db);
		createNoteWidgetsTable(db);
		createCoversTable(db);
	}

	@Override
	public void seedData(Context context, SQLiteDatabase db) {
		// The home label takes the shared timestamp plus 1, so the two label rows stay one
		// millisecond apart.
		long currentDate = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		// 写入标签表数据
		values.put("title", context.getString(R.string.labels_work));
		values.put("created_date", currentDate);
		values.put("modified_date", currentDate);
		values.put("sort", 0);
		db.insert("labels", null, values);
		// 写入标签表数据
		values.clear();
		values.put("title", context.getString(R.string.labels_home));
		values.put("created_date", currentDate + 1);
		values.put("modified_date", currentDate + 1);
		values.put("sort", 1);
		db.insert("labels", null, values);
		// 初始化富文本数据
		List<DataEntity> dataEntities = new ArrayList<>(2);
		DataEntity titleEntity = new DataEntity(EntityType.TEXT_TITLE);
		dataEntities.add(titleEntity);
		DataEntity textEntity = new DataEntity();
		textEntity.setText(context.getString(R.string.default_note));
		dataEntities.add(textEntity);
		// 写入便签表数据
		values.clear();
		// The clear above drops the labels' sort key, so the note gets the default sort 0. title
		// copies the text of the untouched title entity.
		values.put("title", titleEntity.getText());
		values.put("data", NoteRawJsonUtil.toJson(dataEntities));
		values.put("data_version", 1);
		values.put("created_date", currentDate);
		values.put("modified_date", currentDate);
		values.put("font_name", "system");
		values.put("cover_id", MaterialCatalog.defaultMaterial.getId());
		// This fixed sync_id fills a UNIQUE column, so seeding into a notes2 that already holds it
		// makes insert return -1.
		values.put("sync_id", "preset-sync-id-note-default");
		db.insert("notes2", null, values);
	}

	/* 创建标签表 */
	private void createLabelsTable(SQLiteDatabase db) {
		StringBuilder sqlBuild = new StringBuilder();
		sqlBuild.append("CREATE TABLE IF NOT EXISTS ").append("labels").append(" (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("title").append(" TEXT NOT NULL,").append("created_date")
				.append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),").append("modified_date")
				.append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),").append("lock_date").append(" INTEGER NOT NULL DEFAULT 0,")
				.append("trash_date").append(" INTEGER NOT NULL DEFAULT 0,").append("widget_ids").append(" TEXT,")
				.append("cover_id").append(" INTEGER NOT NULL DEFAULT 0,").append("cover_path").append(" TEXT,")
				.append("sort").append(" INTEGER NOT NULL DEFAULT 0").append(")");
		String sql = sqlBuild.toString();
		db.execSQL(sql);
	}

	/* 创建便笺表 */
	private void createNotesTable(SQLiteDatabase db) {
		StringBuilder sqlBuild = new StringBuilder();
		// data_version and sync_id are the only NOT NULL columns without a default, so every
		// insert into notes2 must set both.
		sqlBuild.append("CREATE TABLE IF NOT EXISTS ").append("notes2").append(" (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("title").append(" TEXT NOT NULL DEFAULT '',").append("data").append(" TEXT NOT NULL DEFAULT '',")
				.append("data_version").append(" INTEGER NOT NULL,").append("created_date")
				.append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),").append("modified_date")
				.append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),").append("show_date")
				.append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),").append("calendar").append(" INTEGER NOT NULL DEFAULT 0,")
				.append("lock_date").append(" INTEGER NOT NULL DEFAULT 0,").append("trash_date")
				.append(" INTEGER NOT NULL DEFAULT 0,").append("archive_date").append(" INTEGER NOT NULL DEFAULT 0,")
				.append("pin_date").append(" INTEGER NOT NULL DEFAULT 0,").append("favorite_date")
				.append(" INTEGER NOT NULL DEFAULT 0,").append("alert_date").append(" INTEGER NOT NULL DEFAULT 0,")
				.append("repeat_type").append(" INTEGER NOT NULL DEFAULT 0,").append("font_name").append(" TEXT,")
				.append("cover_id").append(" INTEGER NOT NULL DEFAULT 0,").append("cover_path").append(" TEXT,")
				.append("sort").append(" INTEGER NOT NULL DEFAULT 0,").append("sync_id").append(" TEXT NOT NULL UNIQUE")
				.append(")");
		String sql = sqlBuild.toString();
		db.execSQL(sql);
	}

	// 创建便签标签映射表
	private void createNoteMapsTable(SQLiteDatabase db) {
		StringBuilder sqlBuild = new StringBuilder();
		// Cascading deletes and updates reach note_maps only while SQLite foreign key enforcement
		// is on for the connection.
		sqlBuild.append("CREATE TABLE IF NOT EXISTS ").append("note_maps").append(" (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("label_id").append(" INTEGER NOT NULL,").append("note_id").append(" INTEGER NOT NULL,")
				.append("sort").append(" INTEGER NOT NULL DEFAULT 0,").append("foreign key(").append("label_id")
				.append(") references ").append("labels").append("(_id) on delete cascade on update cascade,").append("foreign key(")
				.append("note_id").append(") references ").append("notes2").append("(_id) on delete cascade on update cascade,")
				.append("unique(").append("label_id").append(", ").append("note_id").append(")").append(")");
		String sql = sqlBuild.toString();
		db.execSQL(sql);
	}

	// 创建标签挂件表
	private void createLabelWidgetsTable(SQLiteDatabase db) {
		StringBuilder sqlBuild = new StringBuilder();
		sqlBuild.append("CREATE TABLE IF NOT EXISTS ").append("label_widgets").append(" (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("label_id").append(" INTEGER NOT NULL DEFAULT 0,").append("widget_id")
				.append(" INTEGER NOT NULL UNIQUE,").append("widget_skin").append(" INTEGER NOT NULL DEFAULT 0,")
				.append("widget_alpha").append(" real NOT NULL DEFAULT 1").append(")");
		String sql = sqlBuild.toString();
		db.execSQL(sql);
	}

	// 创建便签挂件表
	private void createNoteWidgetsTable(SQLiteDatabase db) {
		StringBuilder sqlBuild = new StringBuilder();
		sqlBuild.append("CREATE TABLE IF NOT EXISTS ").append("note_widgets").append(" (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("note_id").append(" INTEGER NOT NULL DEFAULT 0,").append("widget_id")
				.append(" INTEGER NOT NULL UNIQUE,").append("widget_type")
				.append(" INTEGER NOT NULL DEFAULT -1,").append("widget_skin")
				.append(" INTEGER NOT NULL DEFAULT 0,").append("widget_alpha")
				.append(" real NOT NULL DEFAULT 1,").append("widget_text_size")
				.append(" INTEGER NOT NULL DEFAULT 14").append(")");
		String sql = sqlBuild.toString();
		db.execSQL(sql);
	}

	// 创建封面表
	private void createCoversTable(SQLiteDatabase db) {
		StringBuilder sqlBuild = new StringBuilder();
		sqlBuild.append("CREATE TABLE IF NOT EXISTS ").append("covers").append(" (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("type").append(" TEXT NOT NULL,").append("path").append(" TEXT NOT NULL,")
				.append("created_date")
				.append(" INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),").append("unique(").append("type")
				.append(", ").append("path").append(")").append(")");
		String sql = sqlBuild.toString();
		db.execSQL(sql);
	}

	@Override
	public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 25) {
			// The version 24 step chains further back on its own. For example, oldVersion 23 runs
			// WidgetStyleSchema, then the version 24 body, then the loop below; oldVersion 25 or
			// higher goes straight to normalizing.
			new DatabaseVersion24Step().upgrade(context, db, oldVersion, newVersion);
		}
		// 筛选数据需要更新的便签
		List<Note> notes = queryAllNotes(db);
		List<Note> updateList = new ArrayList<>();
		if (!notes.isEmpty()) {
			for (Note note : notes) {
				// A true result marks the note for saving. Only note.getData() is written back, so
				// a change the converter makes to any other field is lost.
				if (RichTextNoteConverter.normalizeRichText(context, note)) {
					updateList.add(note);
				}
			}
		}
		// When nothing changed, no transaction is opened.
		if (!updateList.isEmpty()) {
			updateNoteData(db, updateList);
		}
	}

	/**
	 * 查询所有便签
	 * @param db 数据库
	 * @return 便签列表
	 */
	private List<Note> queryAllNotes(SQLiteDatabase db) {
		List<Note> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			// select * hands cursorToNote every column the table has.
			cursor = db.rawQuery("select * from notes2", null);
			// An empty table skips the loop and returns an empty list, not null.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					items.add(BaseDao.cursorToNote(cursor));
				}
			}
		} finally {
			// This runs even when the query or the mapping throws; if rawQuery itself failed,
			// cursor is still null here.
			DbUtils.closeCursor(cursor);
		}
		return items;
	}

	/**
	 * 更新便签数据
	 * @param db 数据库
	 * @param notes 便签集
	 */
	private void updateNoteData(SQLiteDatabase db, List<Note> notes) {
		// All updates share one transaction. cv is reused and holds only data, so the other
		// columns keep their values. The where clause joins the numeric id into the text, e.g. id
		// 7 gives "_id = 7". An exception is printed and swallowed, so the upgrade still returns
		// normally.
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			for (Note note : notes) {
				cv.put("data", note.getData());
				db.update("notes2", cv, "_id = " + note.getId(), null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.endTransaction(db);
		}
	}
}
