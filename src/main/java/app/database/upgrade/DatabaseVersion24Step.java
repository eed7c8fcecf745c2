/*
 * Builds the database schema at version 24 and migrates older databases up to it. A fresh install
 * calls createTables and then seedData; seedData needs labels and notes2 to exist already, and it
 * adds two labels and one starter note. An upgrade first hands databases older than 24 to
 * WidgetStyleSchema. It then adds label_widgets and writes one row there for each list widget id
 * the system reports. Each table builder uses CREATE TABLE IF NOT EXISTS, so building a table
 * again leaves an existing table and its rows as they are.
 */
package app.database.upgrade;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import app.util.DbUtils;

import skin.SkinCatalog;
import app.theme2.MaterialCatalog;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.widget.ListWidget;

/* 数据库升级访问类 */
public class DatabaseVersion24Step extends SchemaStep {

	/**
	 * labels and notes2 are built before note_maps, whose foreign keys point at them; the widget
	 * and cover tables stand alone.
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
		// All three rows share one clock reading. The home label adds 1 so its dates sit one
		// millisecond later, e.g. 5000 for work and 5001 for home.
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
		// The title entity gets no text here, so the title column below copies whatever a fresh
		// title entity holds; the body text lives only in the second entity.
		DataEntity titleEntity = new DataEntity(EntityType.TEXT_TITLE);
		dataEntities.add(titleEntity);
		DataEntity textEntity = new DataEntity();
		textEntity.setText(context.getString(R.string.default_note));
		dataEntities.add(textEntity);
		// 写入便签表数据
		values.clear();
		values.put("title", titleEntity.getText());
		// data holds both entities as JSON, and data_version 1 tags that layout; the column is NOT
		// NULL with no default, so it must be set.
		values.put("data", NoteRawJsonUtil.toJson(dataEntities));
		values.put("data_version", 1);
		values.put("created_date", currentDate);
		values.put("modified_date", currentDate);
		values.put("font_name", "system");
		values.put("cover_id", MaterialCatalog.defaultMaterial.getId());
		// sync_id is NOT NULL UNIQUE, so this fixed value fits only one row; seeding twice into
		// the same table makes insert return -1 rather than throw.
		values.put("sync_id", "preset-sync-id-note-default");
		db.insert("notes2", null, values);
	}

	/* 创建标签表 */
	private void createLabelsTable(SQLiteDatabase db) {
		StringBuilder sqlBuild = new StringBuilder();
		// Date columns default to the current epoch seconds times 1000, i.e. milliseconds rounded
		// to whole seconds, e.g. 1234 seconds becomes 1234000. widget_ids and cover_path are the
		// only nullable columns.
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
		// insert must supply both; the lock, trash, archive, pin, favorite and alert dates start
		// at 0.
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
		// unique(label_id, note_id) allows each label and note pair only once. Deleting or
		// renumbering a label or note cascades to its mappings only while SQLite foreign key
		// enforcement is on for the connection.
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
		// widget_id is UNIQUE, so each widget has at most one row here; label_id and widget_skin
		// default to 0 and widget_alpha to 1.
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
		// Only databases below 24 pass through WidgetStyleSchema. For example, oldVersion 23 runs
		// it and then the steps below, while oldVersion 24 runs only the table creation and the
		// widget import.
		if (oldVersion < 24) {
			new WidgetStyleSchema().upgrade(context, db, oldVersion, newVersion);
		}
		// 增加标签挂件表
		createLabelWidgetsTable(db);
		// 获取系统中所有列表挂件
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The ids come from the system widget manager for the ListWidget provider, not from the
		// database, so they are the widgets placed at upgrade time.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ListWidget.class));
		if (appWidgetIds != null && appWidgetIds.length > 0) {
			// Every imported widget gets label id 0, which is also the column's own default.
			insertLabelWidgets(db, 0L, appWidgetIds);
		}
	}

	/**
	 * 插入标签挂件映射
	 * @param db 数据库
	 * @param labelId 标签ID
	 * @param widgetIds 挂件ids
	 */
	private void insertLabelWidgets(SQLiteDatabase db, long labelId, int[] widgetIds) {
		// All rows go in one transaction, and a single ContentValues is reused with only widget_id
		// changing per id. An id already in label_widgets breaks the UNIQUE rule; insert then
		// returns -1 without throwing, so that id is skipped and the loop goes on. A thrown
		// exception is printed and not rethrown.
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("label_id", labelId);
			values.put("widget_skin", SkinCatalog.SkinDefaults.getSkinId());
			values.put("widget_alpha", 1F);
			for (int widgetId : widgetIds) {
				values.put("widget_id", widgetId);
				db.insert("label_widgets", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.endTransaction(db);
		}
	}
}
