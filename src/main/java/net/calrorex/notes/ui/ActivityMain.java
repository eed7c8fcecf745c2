/*
 * Drives the main notes screen: a drawer of folders and labels, a note list whose layout switches
 * between a linear list and grids, a floating add menu, and a multi-select edit mode with its own
 * toolbars and bottom action bar. The int field currentFolder (0 all notes, 1 reminders, 2 a
 * label, 3 archive, 4 trash, 5 privacy, 6 favorite) and labelId are the shared state most methods
 * branch on. Drawer clicks and openLabel set them, push them into NoteAdapter.setFolder and
 * retitle the toolbar, and onSaveInstanceState and onCreate carry them across recreation. Edit
 * mode is switched in three places at once: setEditMode for the chrome, the adapter's setEditMode
 * and MultiSelectHelper.setSwipeEnabled, as every exit path does. List changes arrive as
 * NoteListChangedEvent on AppEventBus, which onResume also posts, and are handled by reloading the
 * folder and resetting the edit UI.
 */
package net.calrorex.notes.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prisario.adv.AdvManager;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.appwall.count.AppWallCounter;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.HandlerUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;
import com.task.notes.R;

import app.notes.core.adapter.LabelAdapter;
import app.notes.core.adapter.MultiSelectHelper;
import app.notes.core.adapter.NoteAdapter;
import app.notes.core.ads.AdManager;
import app.notes.core.data.NoteDataManager;
import app.notes.core.dialog.backup.BackupDialog;
import app.notes.core.dialog.color.ColorDialog;
import app.notes.core.event.NoteListChangedEvent;
import app.notes.core.event.NoteSyncEvent;
import lib.common.lock.util.LockPreferences;
import lib.common.theme.ThemeManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.WidgetEntity;
import net.calrorex.notes.tool.AppEventBus;
import net.calrorex.notes.tool.DisplayUtils;
import net.calrorex.notes.tool.ExportPaths;
import net.calrorex.notes.tool.NoteIntentHelper;
import net.calrorex.notes.tool.NoteTitleFormatter;
import net.calrorex.notes.tool.StateRefresher;
import net.calrorex.notes.tool.SyncManager;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.action.BackupActions;
import net.calrorex.notes.ui.base.ActivityBase;
import net.calrorex.notes.ui.base.BasePopup;
import net.calrorex.notes.ui.popup.MoreMenuPopup;
import net.calrorex.notes.ui.popup.SortPopup;
import net.calrorex.notes.ui.popup.ViewSortPopup;
import net.calrorex.notes.view.AppWalNumView;
import net.calrorex.notes.view.SatelliteMenu.SatelliteMenu;
import net.calrorex.notes.view.recycler.CatchExceptionGridLayoutManager;
import net.calrorex.notes.view.recycler.CatchExceptionLinearLayoutManager;
import net.calrorex.notes.view.recycler.MainLabelLayoutManager;

/**
 * The activity is its own click listener, color dialog listener, app wall count listener and popup
 * menu item listener, so buttons, drawer rows and popup items are all routed through switches on
 * view or item ids.
 */
public class ActivityMain extends ActivityBase
    implements View.OnClickListener,
        ColorDialog.Listener,
        AppWallCounter.OnCountChangedListener,
        PopupMenu.OnMenuItemClickListener {

  /**
   * Index-aligned with MENU_ITEM_ICONS and MENU_ITEM_IDS: entry i of each array describes the same
   * drawer row, so the three must keep the same length and order. For example, index 2 pairs the
   * create-label title, the add-labels icon and the menu_item_add_labels row.
   */
  private static int[] MENU_ITEM_TITLES =
      new int[] {
        R.string.main_left_menu_all_notes,
        R.string.main_left_menu_reminders,
        R.string.main_left_menu_create_new_label,
        R.string.main_left_menu_favorite,
        R.string.main_left_menu_archive,
        R.string.main_left_menu_privacy,
        R.string.main_left_menu_trash,
        R.string.widget,
        R.string.main_left_menu_setting
      };
  /**
   * Icon for the drawer row at the same index in MENU_ITEM_IDS; initViews sets it on that row's
   * main_menu_item_img view.
   */
  private static int[] MENU_ITEM_ICONS =
      new int[] {
        R.drawable.ic_menu_item_all_notes,
        R.drawable.ic_menu_item_reminders_notes,
        R.drawable.ic_menu_item_add_labels,
        R.drawable.vector_favorite,
        R.drawable.ic_menu_item_archive_whlite,
        R.drawable.ic_menu_item_privacy,
        R.drawable.ic_menu_item_trash_whlite,
        R.drawable.ivector_widget,
        R.drawable.ic_menu_item_setting
      };

  /**
   * Drawer row view ids; initViews attaches the click listener, title and icon to each one by
   * index, and applyNightMode re-themes each of these rows.
   */
  private static final int[] MENU_ITEM_IDS = {
    R.id.menu_item_all_note,
    R.id.menu_item_remind_note,
    R.id.menu_item_add_labels,
    R.id.menu_item_favorite,
    R.id.menu_item_archive,
    R.id.menu_item_privacy,
    R.id.menu_item_trash,
    R.id.menu_item_widget,
    R.id.menu_item_setting
  };
  /**
   * Tip card shown on entering the privacy folder unless LockPreferences reports the tip as
   * hidden; onClick hides it again on any click.
   */
  private CardView toastLayout;
  private FrameLayout menuParentView;
  private TextView checkNoteNumText;
  private TextView toolbarTitle;
  private FrameLayout navigationFrameLayout;
  /**
   * Public so other classes can reach the edit-mode back arrow; setBackButtonEnabled and
   * applyNightMode also change it.
   */
  public ImageView editBackButton;
  private LinearLayout editBottomLayout;
  private AppWallSidebarAnimLayout appWallSidebar;
  private LinearLayoutManager layoutManager;
  private MoreMenuPopup moreMenuPopup;
  private SortPopup sortPopup;
  private ViewSortPopup viewSortPopup;
  private ColorDialog colorDialog;
  private TextView trashNotesNumText;
  private ImageView searchButton;
  private DrawerLayout drawerLayout;
  private TextView selectAllText;
  /**
   * Item touch callback behind itemTouchHelper. Drag is enabled only while the all-notes folder is
   * open, and swipe is turned back on each time edit mode ends.
   */
  public MultiSelectHelper multiSelectHelper;
  public ItemTouchHelper itemTouchHelper;
  private ImageView menuButton;
  private FrameLayout recyclerRootView;
  private Toolbar normalTitleBar;
  private Toolbar editModeTitleBar;
  private Toolbar trashEditModeTitleBar;
  private RecyclerView labelsRecyclerView;
  private NoteAdapter noteAdapter;
  private RecyclerView noteRecyclerView;
  private LabelAdapter labelAdapter;
  private TextView noteListTrash;
  private TextView noteListLabels;
  private SatelliteMenu satelliteMenu;
  private TextView noteListArchive;
  private TextView noteListUnarchive;
  private TextView noteListSetColor;
  private TextView noteListMore;
  /**
   * Badge with the app wall's new-item count, kept in step by initViews and updateAppWallCount.
   */
  private AppWalNumView appWallNumView;
  private ScrollView mainScroll;
  /**
   * Id of the label shown while currentFolder is 2. It is set by openLabel and saved with the
   * instance state, and new notes from the add menu carry it while a label is open. It starts at
   * 0.
   */
  private long labelId = 0;
  /**
   * Folder code as listed above; it starts at 0, the all-notes folder, when there is no saved
   * state.
   */
  private int currentFolder;

  /**
   * Builds the floating add menu from three icons. Their list order fixes the positions the click
   * handler checks: 0 makes a picture note (INTENT_CREATE_PIC_NOTE), 1 a checklist note (list
   * mode) and 2 a plain text note.
   */
  private void initSatelliteMenu() {
    final ArrayList arrayList = new ArrayList();
    arrayList.add(R.mipmap.main_menu_camera);
    arrayList.add(R.mipmap.main_menu_list);
    arrayList.add(R.mipmap.main_menu_edit);
    satelliteMenu = findViewById(R.id.satellite_menu);
    SatelliteMenu.Builder builder = satelliteMenu.getmBuilder();
    builder.setMainIcon(R.mipmap.main_menu_add);
    builder.setItemIcons(arrayList);
    builder.setOnItemClickListener(
        new SatelliteMenu.ItemClickListener() {
          @Override
          public void onItemClick(View view, int position) {
            Intent intent;
            // Marks an ad as pending before leaving for the editor. refreshAds consumes the flag
            // on a later resume, but only while the all-notes folder is open.
            DisplayUtils.setAdPending(ActivityMain.this, true);
            // A picture note always goes through an explicit INSERT_OR_EDIT intent, because it
            // needs the picture flag; the label id is added only while a label folder is open.
            if ((position == 0)) {
              Note note = Note.createEmptyNote();
              note.setContent("");
              Intent pictureIntent =
                  new Intent(ActivityMain.this, (Class<?>) NoteEditActivity.class);
              pictureIntent.setAction("android.intent.action.INSERT_OR_EDIT");
              pictureIntent.putExtra("NOTE", note);
              pictureIntent.putExtra("INTENT_CREATE_PIC_NOTE", true);
              pictureIntent.putExtra("KEY_IS_NEW_CREATE", true);
              if ((ActivityMain.this.currentFolder == 2)) {
                pictureIntent.putExtra("INTENT_CREATE_LABELS_NOTE", ActivityMain.this.labelId);
              }
              intent = pictureIntent;
            } else if ((position == 1)) {
              Note note = Note.createEmptyNote();
              note.setContent("");
              note.setListMode(true);
              if ((ActivityMain.this.currentFolder == 2)) {
                Intent listIntent =
                    new Intent(ActivityMain.this, (Class<?>) NoteEditActivity.class);
                listIntent.setAction("android.intent.action.INSERT_OR_EDIT");
                listIntent.putExtra("NOTE", note);
                listIntent.putExtra("INTENT_CREATE_LABELS_NOTE", ActivityMain.this.labelId);
                listIntent.putExtra("KEY_IS_NEW_CREATE", true);
                intent = listIntent;
              } else {
                NoteEditActivity.launchEditor(
                    ActivityMain.this, note, true);
                return;
              }
            } else if ((position == 2)) {
              Note note = Note.createEmptyNote();
              note.setContent("");
              if ((ActivityMain.this.currentFolder == 2)) {
                Intent textIntent =
                    new Intent(ActivityMain.this, (Class<?>) NoteEditActivity.class);
                textIntent.setAction("android.intent.action.INSERT_OR_EDIT");
                textIntent.putExtra("NOTE", note);
                textIntent.putExtra("INTENT_CREATE_LABELS_NOTE", ActivityMain.this.labelId);
                textIntent.putExtra("KEY_IS_NEW_CREATE", true);
                intent = textIntent;
              } else {
                NoteEditActivity.launchEditor(
                    ActivityMain.this, note, true);
                return;
              }
            } else {
              // Any other position creates nothing.
              return;
            }
            // Reached only from the branches that built an intent; the launchEditor paths have
            // already returned.
            ActivityMain.this.startActivity(intent);
          }
        });
    // The icons, main icon and listener set on the builder take effect only once build is called.
    builder.build();
  }

  /**
   * Sizes the drawer and its header for the screen class, then sets up the labels list. Compact
   * screens get a 280dp drawer and a 158dp header, cut to 134dp on API 19 and below; other screens
   * get 320dp and 180dp. Each LayoutParams object is read, changed and set back so the new sizes
   * are applied.
   */
  private void initDrawerMenu() {
    float height;
    FrameLayout frameLayout = findViewById(R.id.main_menu_container);
    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) frameLayout.getLayoutParams();
    navigationFrameLayout = findViewById(R.id.navigation_frame_layout);
    LinearLayout.LayoutParams navigationParams =
        (LinearLayout.LayoutParams) navigationFrameLayout.getLayoutParams();
    if ((ViewUtils.isCompactScreen(this))) {
      layoutParams.width = DensityUtil.dp2px(this, 280.0f);
      navigationParams.height = DensityUtil.dp2px(this, 158.0f);
      if ((Build.VERSION.SDK_INT <= 19)) {
        height = 134.0f;
        navigationParams.height = DensityUtil.dp2px(this, height);
      }
    } else {
      layoutParams.width = DensityUtil.dp2px(this, 320.0f);
      height = 180.0f;
      navigationParams.height = DensityUtil.dp2px(this, height);
    }
    frameLayout.setLayoutParams(layoutParams);
    navigationFrameLayout.setLayoutParams(navigationParams);
    appWallSidebar = findViewById(R.id.menu_item_appwall_layout);

    // The labels list inside the drawer; its LabelAdapter is reloaded after label edits, label
    // assignment and each list-change event.
    labelsRecyclerView = findViewById(R.id.menu_labels_recycler_view);
    MainLabelLayoutManager manager = new MainLabelLayoutManager(this);
    labelsRecyclerView.setLayoutManager(manager);
    labelAdapter = new LabelAdapter(this);
    labelsRecyclerView.setAdapter(labelAdapter);
    // The labels header opens ActivityLabelEdit in mode 0, while the create-label drawer row opens
    // it in mode 1.
    findViewById(R.id.left_menu_labels_top).setOnClickListener(this);
  }

  /**
   * Finds and wires every view, then builds the add menu, the note list with its adapter and touch
   * helper, and finally the drawer. noteRecyclerView is assigned before updateLayoutManager so the
   * manager is installed on it right away. The adapter and multiSelectHelper are created before
   * initDrawerMenu and before the restore code in onCreate, which use them.
   */
  private void initViews() {
    drawerLayout = findViewById(R.id.main_drawer_layout);
    drawerLayout.setFocusableInTouchMode(true);
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    // The callback bodies run later, so they can use fields such as noteListArchive and
    // menuParentView that are assigned further down in this method.
    drawerLayout.a(
        new DrawerLayout.d_2() {

          @Override
          public void a(int i) {
          }

          @Override
          public void b(View view, float offset) {
          }

          // Scrolls the drawer back to the top and sets the bottom bar, add menu and search button
          // for the current folder. Normal folders show archive, the add menu and search; trash
          // hides all three; archive swaps archive for unarchive and hides the add menu; privacy
          // keeps archive and search but hides the add menu. Any other folder value leaves the
          // views as they are.
          @Override
          public void d(View view) {
            mainScroll.scrollTo(0, 0);

            switch (ActivityMain.this.currentFolder) {
              case 0:
              case 1:
              case 2:
              case 6:
                noteListArchive.setVisibility(View.VISIBLE);
                noteListUnarchive.setVisibility(View.GONE);
                menuParentView.setVisibility(View.VISIBLE);
                satelliteMenu.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                break;
              case 4:
                menuParentView.setVisibility(View.GONE);
                satelliteMenu.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                break;
              case 3:
                noteListArchive.setVisibility(View.GONE);
                noteListUnarchive.setVisibility(View.VISIBLE);
                menuParentView.setVisibility(View.GONE);
                satelliteMenu.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                break;
              case 5:
                noteListArchive.setVisibility(View.VISIBLE);
                noteListUnarchive.setVisibility(View.GONE);
                menuParentView.setVisibility(View.GONE);
                satelliteMenu.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                break;
            }
            // The adapter is told whether the add menu is visible, so it matches whatever the
            // switch above chose.
            if ((noteAdapter != null)) {
              noteAdapter.setMenuVisible((menuParentView.getVisibility() == View.VISIBLE));
            }
          }

          @Override
          public void c(View view) {
            // Plays the app wall sidebar animation from this callback.
            appWallSidebar.playAnim();
          }
        });

    menuParentView = findViewById(R.id.menu_parent_view);
    searchButton = findViewById(R.id.main_search);
    searchButton.setOnClickListener(this);
    editBackButton = findViewById(R.id.main_edit_back);
    editBackButton.setOnClickListener(this);
    selectAllText = findViewById(R.id.main_select_all_txt);
    selectAllText.setOnClickListener(this);
    mainScroll = findViewById(R.id.main_scroll);
    normalTitleBar = findViewById(R.id.main_titlebar_normal);
    menuButton = findViewById(R.id.main_menu);
    menuButton.setOnClickListener(this);
    findViewById(R.id.close).setOnClickListener(this);
    // The toolbar has to be the support action bar before its overflow icon is read and tinted
    // below.
    setSupportActionBar(normalTitleBar);
    if ((normalTitleBar != null)) {
      // The overflow icon is tinted white and set back; if the toolbar has no overflow icon,
      // nothing changes.
      Drawable overflowIcon = normalTitleBar.getOverflowIcon();
      if ((overflowIcon != null)) {
        DrawableCompat.setTint(overflowIcon, Color.WHITE);
        normalTitleBar.setOverflowIcon(overflowIcon);
      }
    }

    toolbarTitle = findViewById(R.id.main_toolbar_title);
    checkNoteNumText = findViewById(R.id.check_note_num_text);
    trashNotesNumText = findViewById(R.id.trash_notes_num_text);
    editModeTitleBar = findViewById(R.id.main_titlebar_edit_mode);
    trashEditModeTitleBar = findViewById(R.id.main_titlebar_trash_edit_mode);
    editBottomLayout = findViewById(R.id.main_edit_bottom_layout);
    toastLayout = findViewById(R.id.toast_layout);

    findViewById(R.id.main_trash_edit_back).setOnClickListener(this);
    findViewById(R.id.trash_mode_notes_restore).setOnClickListener(this);
    findViewById(R.id.trash_mode_notes_delete).setOnClickListener(this);
    findViewById(R.id.drawer_menu_item0).setOnClickListener(this);

    initSatelliteMenu();

    recyclerRootView = findViewById(R.id.recycler_root_view);
    recyclerRootView.setOnClickListener(this);
    colorDialog = new ColorDialog(this);
    colorDialog.setListener(this);

    noteRecyclerView = findViewById(R.id.note_recycler_view);
    SimpleItemAnimator itemAnimator = (SimpleItemAnimator) noteRecyclerView.getItemAnimator();
    // With change animations off, an updated row is redrawn in place instead of cross-fading
    // between the old and new views.
    itemAnimator.setSupportsChangeAnimations(false);
    // Installs a list or grid manager for the saved view mode before the adapter is attached.
    updateLayoutManager(DisplayUtils.getViewMode(this), getResources().getConfiguration());

    noteAdapter = new NoteAdapter(this);
    // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
    // re-measuring itself on such changes.
    noteRecyclerView.setHasFixedSize(true);
    noteRecyclerView.setAdapter(noteAdapter);
    noteAdapter.setViewMode(DisplayUtils.getViewMode(this));

    // The helper wraps the adapter, so drag and swipe gestures act on the adapter's data; its drag
    // and swipe switches are changed per folder and per edit mode.
    multiSelectHelper = new MultiSelectHelper(noteAdapter);
    itemTouchHelper = new ItemTouchHelper(multiSelectHelper);
    //加载到recyclerView
    itemTouchHelper.attachToRecyclerView(noteRecyclerView);

    initDrawerMenu();

    noteRecyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any scroll state change clears the adapter's expanded item, collapsing an open note
            // row.
            noteAdapter.setExpandedItem(null);
            TranslateAnimation translateAnimation;

            // Slide the add menu out while dragging and back in once scrolling stops
            if ((newState == 1)) {
              // State 1 is RecyclerView's dragging state. The menu slides down by its own height
              // over 500 ms, and fillAfter keeps it there when the animation ends before it is
              // marked GONE.
              translateAnimation =
                  new TranslateAnimation(
                      Animation.RELATIVE_TO_SELF,
                      0.0f,
                      Animation.RELATIVE_TO_SELF,
                      0.0f,
                      Animation.RELATIVE_TO_SELF,
                      0.0f,
                      Animation.RELATIVE_TO_SELF,
                      1.0f);
              translateAnimation.setDuration(500L);
              translateAnimation.setFillAfter(true);
              translateAnimation.setInterpolator(new DecelerateInterpolator());
              satelliteMenu.startAnimation(translateAnimation);
              satelliteMenu.setVisibility(View.GONE);
            } else if ((newState == 0) && (menuParentView.getVisibility() == View.VISIBLE)) {
              translateAnimation =
                  new TranslateAnimation(
                      Animation.RELATIVE_TO_SELF,
                      0.0f,
                      Animation.RELATIVE_TO_SELF,
                      0.0f,
                      Animation.RELATIVE_TO_SELF,
                      1.0f,
                      Animation.RELATIVE_TO_SELF,
                      0.0f);
              translateAnimation.setDuration(500L);
              translateAnimation.setFillAfter(true);
              translateAnimation.setInterpolator(new DecelerateInterpolator());
              satelliteMenu.startAnimation(translateAnimation);
              satelliteMenu.setVisibility(View.VISIBLE);
            }
          }
        });

    // The ad manager is attached only when DisplayUtils reports it as enabled.
    if ((DisplayUtils.isAdManagerEnabled(this))) {
      AdManager.get(this).attach(this);
    }
    noteListTrash = findViewById(R.id.note_list_trash);
    noteListTrash.setOnClickListener(this);
    noteListLabels = findViewById(R.id.note_list_labels);
    noteListLabels.setOnClickListener(this);
    noteListArchive = findViewById(R.id.note_list_archive);
    noteListArchive.setOnClickListener(this);
    noteListUnarchive = findViewById(R.id.note_list_unarchive);
    noteListUnarchive.setOnClickListener(this);
    noteListSetColor = findViewById(R.id.note_list_set_color);
    noteListSetColor.setOnClickListener(this);
    noteListMore = findViewById(R.id.note_list_more);
    noteListMore.setOnClickListener(this);

    // Relies on the three MENU_ITEM arrays being index-aligned. Each row layout must contain
    // main_menu_item_text and main_menu_item_img, because their results are used without a null
    // check.
    for (int i = 0; i < MENU_ITEM_IDS.length; i++) {
      ViewGroup viewGroup = (ViewGroup) findViewById(MENU_ITEM_IDS[i]);
      viewGroup.setOnClickListener(this);

      TextView menuItemText = viewGroup.findViewById(R.id.main_menu_item_text);
      menuItemText.setText(getResources().getString(MENU_ITEM_TITLES[i]));

      AppCompatImageView menuItemImg = viewGroup.findViewById(R.id.main_menu_item_img);
      menuItemImg.setImageResource(MENU_ITEM_ICONS[i]);
    }
    findViewById(R.id.menu_hot_app).setOnClickListener(this);
    appWallNumView = findViewById(R.id.appwall_num);
    // A positive new-item count is shown on the badge. Zero hides it with INVISIBLE, which keeps
    // its space in the layout; updateAppWallCount applies the same rule.
    if ((AppWallManager.getInstance().getNewCount() > 0)) {
      appWallNumView.setVisibility(View.VISIBLE);
      appWallNumView.setText(String.valueOf(AppWallManager.getInstance().getNewCount()));
    } else {
      appWallNumView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void applyNightMode(boolean night) {
    super.applyNightMode(night);

    int i;
    ThemeManager.getInstance().applyToolbar(normalTitleBar);
    ThemeManager.getInstance().applyToolbar(editModeTitleBar);
    ThemeManager.getInstance().applyToolbar(trashEditModeTitleBar);

    ViewUtils.setCompoundDrawable(
        DensityUtil.dp2px(this, 24.0f),
        this,
        noteListTrash,
        night ? R.drawable.ic_menu_item_trash_whlite : R.drawable.ic_menu_item_trash,
        true);
    ViewUtils.setCompoundDrawable(
        DensityUtil.dp2px(this, 24.0f),
        this,
        noteListLabels,
        night ? R.drawable.ic_note_add_label_whlite : R.drawable.ic_note_add_label,
        true);
    ViewUtils.setCompoundDrawable(
        DensityUtil.dp2px(this, 24.0f),
        this,
        noteListArchive,
        night ? R.drawable.ic_menu_item_archive_whlite : R.drawable.ic_menu_item_archive,
        true);
    ViewUtils.setCompoundDrawable(
        DensityUtil.dp2px(this, 24.0f),
        this,
        noteListUnarchive,
        night ? R.drawable.ic_menu_item_unarchive_whilte : R.drawable.ic_menu_item_unarchive,
        true);
    ViewUtils.setCompoundDrawable(
        DensityUtil.dp2px(this, 24.0f),
        this,
        noteListSetColor,
        night ? R.drawable.ic_edit_color_whilte : R.drawable.ic_edit_color,
        true);
    ViewUtils.setCompoundDrawable(
        DensityUtil.dp2px(this, 24.0f),
        this,
        noteListMore,
        night ? R.drawable.ic_note_list_more_whilte : R.drawable.ic_note_list_more,
        true);

    // Assumes the app wall sidebar has at least two children, each holding an appwall_item_name
    // text view.
    TextView textView = appWallSidebar.getChildAt(0).findViewById(R.id.appwall_item_name);
    TextView textView2 = appWallSidebar.getChildAt(1).findViewById(R.id.appwall_item_name);
    textView.setTextColor(ThemeManager.getInstance().getTextColor());
    textView2.setTextColor(ThemeManager.getInstance().getTextColor());
    // The edit back arrow is tinted white in night mode and black otherwise, to contrast with the
    // themed toolbar.
    ImageView imageView = editBackButton;
    if (night) {
      i = Color.WHITE;
    } else {
      i = Color.BLACK;
    }
    imageView.setColorFilter(i);
    labelAdapter.refreshTheme();

    for (int id : MENU_ITEM_IDS) {
      ThemeManager.getInstance().applyView(findViewById(id));
    }
  }

  /**
   * Swaps the toolbars: the edit toolbar shows and the normal one hides when editMode is true, and
   * the reverse when it is false. In trash (folder 4) the trash edit toolbar is used and the
   * bottom action bar stays hidden; elsewhere the ordinary edit toolbar and the bottom bar follow
   * editMode. Only the activity's chrome changes here, so callers also switch the adapter's edit
   * mode and the swipe setting.
   */
  public void setEditMode(boolean editMode) {
    int visibility;
    Toolbar toolbar;
    if ((currentFolder == 4)) {
      toolbar = trashEditModeTitleBar;
      if ((editMode)) {
        visibility = View.VISIBLE;
      } else {
        visibility = View.GONE;
      }
      toolbar.setVisibility(visibility);
      editBottomLayout.setVisibility(View.GONE);
      editModeTitleBar.setVisibility(View.GONE);
    } else {
      editBottomLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);

      toolbar = editModeTitleBar;
      if ((editMode)) {
        visibility = View.VISIBLE;
      } else {
        visibility = View.GONE;
      }
      toolbar.setVisibility(visibility);
      trashEditModeTitleBar.setVisibility(View.GONE);
    }
    normalTitleBar.setVisibility(editMode ? View.GONE : View.VISIBLE);

    // An expanded add menu is collapsed so it cannot stay open across the mode change.
    if (satelliteMenu.isExpanded()) {
      satelliteMenu.collapse();
    }
    // Leaving edit mode brings back the add menu only in folders that accept new notes (all,
    // reminders, label, favorite); entering edit mode always hides it.
    if ((!editMode)) {
      if ((
          currentFolder == 0
              || currentFolder == 1
              || currentFolder == 6
              || currentFolder == 2)) {
        menuParentView.setVisibility(View.VISIBLE);
        satelliteMenu.setVisibility(View.VISIBLE);
      } else {
        menuParentView.setVisibility(View.GONE);
        satelliteMenu.setVisibility(View.GONE);
      }
    } else {
      menuParentView.setVisibility(View.GONE);
      satelliteMenu.setVisibility(View.GONE);
    }
    // The adapter is told whether the menu is visible after each change, keeping the two in step.
    if ((noteAdapter != null)) {
      noteAdapter.setMenuVisible((menuParentView.getVisibility() == View.VISIBLE));
    }
  }

  /**
   * Called after each folder switch made from the drawer and after a successful privacy unlock.
   */
  public void closeDrawer() {
    if ((drawerLayout.C(GravityCompat.START))) {
      drawerLayout.d(GravityCompat.START);
    }
  }

  /**
   * Dispatches on request code. 1001 reloads labels. 1648, the request the privacy row uses, opens
   * the privacy folder on success. 1003, the request used when adding selected notes to labels,
   * reloads labels and leaves edit mode. 1004 and 1864 lock, and 1005 and 1468 unlock, either the
   * adapter's current note or every selected note.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Note cuNote;
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1001) {
      labelAdapter.reload();
    } else if (requestCode == 1648) {
      // The privacy folder opens only if a lock is still enabled and the lock screen returned
      // RESULT_OK; otherwise the current folder is kept.
      if (LockPreferences.isLockEnabled()) {
        if ((resultCode == RESULT_OK)) {
          toastLayout.setVisibility(LockPreferences.isTipHidden() ? View.GONE : View.VISIBLE);
          currentFolder = 5;
          noteAdapter.setFolder(currentFolder, -1);
          toolbarTitle.setText(R.string.main_left_menu_privacy);
          multiSelectHelper.setDragEnabled(false);
          closeDrawer();
        }
      }
    } else if (requestCode != 1003) {
      switch (requestCode) {
        case 1004:

          // Locking stores the current time as the note's locked date, saves the note and
          // refreshes its widget. A failed result or a missing current note returns before the
          // success toast.
          if ((resultCode == RESULT_OK)) {
            cuNote = noteAdapter.getCurrentNote();
            if (cuNote != null) {
              cuNote.setLockedDate(System.currentTimeMillis());
              NoteDataManager.getInstance().updateNote(cuNote);
              NoteTitleFormatter.updateWidget(this, cuNote.getId());
            } else {
              return;
            }
          } else {
            return;
          }
          ToastUtil.show(this, R.string.toast_locked_successfully);
          break;
        case 1864:
          if ((resultCode == RESULT_OK)) {
            // Same as 1004 but for each selected note; the toast appears only when at least one
            // note was selected.
            if ((noteAdapter.getSelectedNotes().size() > 0)) {
              for (Note note : noteAdapter.getSelectedNotes()) {
                note.setLockedDate(System.currentTimeMillis());
                NoteDataManager.getInstance().updateNote(note);
                NoteTitleFormatter.updateWidget(this, note.getId());
              }
              ToastUtil.show(this, R.string.toast_locked_successfully);
            }
          }
          break;
        case 1005:

          // Unlocking writes 0 as the locked date; as with 1004, a failed result or a missing
          // current note returns before the toast.
          if ((resultCode == RESULT_OK)) {
            cuNote = noteAdapter.getCurrentNote();
            if (cuNote != null) {
              cuNote.setLockedDate(0);
              NoteDataManager.getInstance().updateNote(cuNote);
              NoteTitleFormatter.updateWidget(this, cuNote.getId());
            } else {
              return;
            }
          } else {
            return;
          }
          ToastUtil.show(this, R.string.toast_unlocked_successfully);
          break;
        case 1468:
          if ((resultCode == RESULT_OK)) {
            if ((noteAdapter.getSelectedNotes().size() > 0)) {
              for (Note note : noteAdapter.getSelectedNotes()) {
                note.setLockedDate(0);
                NoteDataManager.getInstance().updateNote(note);
                NoteTitleFormatter.updateWidget(this, note.getId());
              }
              ToastUtil.show(this, R.string.toast_unlocked_successfully);
            }
          }
          break;
      }
    } else {
      // Only a successful result leaves edit mode, with the same three resets as the back button,
      // so a cancelled label picker keeps the selection.
      if ((resultCode == RESULT_OK)) {
        // 刷新标签数据
        labelAdapter.reload();
        noteAdapter.setMenuVisible(false);
        // 退出编辑模式
        noteAdapter.setEditMode(false);
        multiSelectHelper.setSwipeEnabled(true);
        setEditMode(false);

        ToastUtil.show(this, R.string.set_labels_tips);
      }

    }
  }

  /**
   * Back is used up in priority order: the drawer first, then an expanded add menu, then edit
   * mode, which is detected by the normal toolbar being hidden. Only from the plain list does it
   * show the exit dialog, whose confirm action ends the app with AndroidUtil.end.
   */
  @Override
  public void onBackPressed() {
    if ((drawerLayout.C(GravityCompat.START))) {
      drawerLayout.d(GravityCompat.START);
    } else if ((satelliteMenu.isExpanded())) {
      satelliteMenu.collapse();
    } else if (normalTitleBar.getVisibility() != View.VISIBLE) {
      setEditMode(false);
      noteAdapter.setEditMode(false);
      multiSelectHelper.setSwipeEnabled(true);
    } else {
      NoteIntentHelper.showExitDialog(this, new Runnable() {
        @Override
        public void run() {
          AndroidUtil.end(ActivityMain.this);
        }
      });
    }
  }

  /**
   * Each click first hides the privacy tip card. Cases that break instead of returning fall
   * through to the final setAdPending, so label editing, search, label selection, settings,
   * widgets and the privacy lock screen mark an ad as pending. Folder switches and batch actions
   * return first, and all notes sets the flag itself.
   */
  @Override
  public void onClick(View view) {
    Intent intent;
    if ((toastLayout.getVisibility() == View.VISIBLE)) {
      toastLayout.setVisibility(View.GONE);
    }
    switch (view.getId()) {
      case R.id.drawer_menu_item0:
        AppWallManager.getInstance().openGift(this);
        return;
      case R.id.left_menu_labels_top: // 点击侧边栏标签主题编辑
        ActivityLabelEdit.launch(this, 0);
        break;
      case R.id.main_edit_back: // 点击返回按钮
      // Both edit back arrows reset the chrome, the adapter's edit mode and swipe together.
      case R.id.main_trash_edit_back:
        setEditMode(false);
        noteAdapter.setEditMode(false);
        multiSelectHelper.setSwipeEnabled(true);
        return;
      case R.id.main_menu:
        showMainPopupMenu();
        return;
      case R.id.main_search:
        ActivitySearch.start(this);
        break;
      case R.id.main_select_all_txt: // 点击全选或取消全选按钮
        // The button's selected state decides the toggle. setSelectAll updates the button and
        // selectAll updates the adapter, so the two stay paired.
        if ((selectAllText.isSelected())) {
          setSelectAll(false);
          noteAdapter.selectAll(false);
        } else {
          setSelectAll(true);
          noteAdapter.selectAll(true);
        }
        return;
      case R.id.menu_hot_app:
        AppWallManager.getInstance().openHotApps(this);
        return;
      case R.id.menu_item_add_labels: //添加标签
        ActivityLabelEdit.launch(this, 1);
        break;
      case R.id.menu_item_all_note: //所有便签
        // Choosing the folder that is already open only closes the drawer. Switching to all notes
        // is the one folder change that re-enables drag. It marks an ad as pending and then calls
        // refreshAds, which shows the ad at once because currentFolder is already 0.
        if (currentFolder == 0) {
          closeDrawer();
          return;
        }
        closeDrawer();
        DisplayUtils.setAdPending(this, true);
        currentFolder = 0;
        noteAdapter.setFolder(currentFolder, -1);
        toolbarTitle.setText(R.string.main_left_menu_all_notes);
        multiSelectHelper.setDragEnabled(true);
        refreshAds();
        NoteIntentHelper.showFolderAd(this, true, null);
        return;
      case R.id.menu_item_archive: //归档箱
        if (currentFolder == 3) {
          closeDrawer();
          return;
        }
        closeDrawer();
        currentFolder = 3;
        noteAdapter.setFolder(currentFolder, -1);
        toolbarTitle.setText(R.string.main_left_menu_archive);
        multiSelectHelper.setDragEnabled(false);
        NoteIntentHelper.showFolderAd(this, true, null);
        return;
      case R.id.menu_item_favorite: //收藏
        if (currentFolder == 6) {
          closeDrawer();
          return;
        }
        closeDrawer();
        currentFolder = 6;
        noteAdapter.setFolder(currentFolder, -1);
        toolbarTitle.setText(R.string.main_left_menu_favorite);
        multiSelectHelper.setDragEnabled(false);
        NoteIntentHelper.showFolderAd(this, true, null);
        return;
      case R.id.menu_item_privacy: //隐私文件夹
        // Privacy does not switch folders here. It starts ActivityLock with request 1648, and the
        // folder changes in onActivityResult only after a successful unlock.
        if (currentFolder == 5) {
          closeDrawer();
          return;
        }
        intent = new Intent(this, ActivityLock.class);
        intent.putExtra("key_from_type", 0);
        startActivityForResult(intent, 1648);
        break;
      case R.id.menu_item_remind_note: // 提醒item
        // Reminders has no check for the folder already being open, so choosing it again reloads
        // it.
        currentFolder = 1;
        noteAdapter.setFolder(currentFolder, -1);
        toolbarTitle.setText(R.string.main_left_menu_reminders);
        multiSelectHelper.setDragEnabled(false);
        closeDrawer();
        return;
      case R.id.menu_item_setting:
        intent = new Intent(this, ActivitySetting.class);
        startActivity(intent);
        break;
      case R.id.menu_item_trash: //回收站
        if ((currentFolder == 4)) {
          closeDrawer();
          return;
        }
        closeDrawer();
        currentFolder = 4;
        noteAdapter.setFolder(currentFolder, -1);
        toolbarTitle.setText(R.string.main_left_menu_trash);
        multiSelectHelper.setDragEnabled(false);
        NoteIntentHelper.showFolderAd(this, true, null);
        return;
      case R.id.menu_item_widget:
        intent = new Intent(this, WidgetActivity.class);
        startActivity(intent);
        break;
      case R.id.note_list_archive: // 归档
        // Each batch action needs at least one selected note; with none it shows the
        // empty-selection toast instead.
        if ((noteAdapter.getSelectedNotes().size() > 0)) {
          BackupActions.archive(this, noteAdapter.getSelectedNotes());
        } else {
          ToastUtil.show(this, R.string.batch_choice_empty_list);
        }
        return;
      case R.id.note_list_labels: // 添加至标签
        if ((noteAdapter.getSelectedNotes().size() > 0)) {
          // The picker's result comes back to onActivityResult with request 1003, which leaves
          // edit mode.
          ActivityLabelSelect.launch(
              this,
              (ArrayList<Note>) noteAdapter.getSelectedNotes(),
              1003);
        } else {
          ToastUtil.show(this, R.string.batch_choice_empty_list);
          return;
        }
        break;
      case R.id.note_list_more:
        if ((noteAdapter.getSelectedNotes().size() > 0)) {
          // A new popup is built on each click, so it reflects the current selection and folder.
          // The field keeps it so that configuration changes, resume and list changes can dismiss
          // it.
          moreMenuPopup = new MoreMenuPopup(this, noteAdapter.getSelectedNotes(), currentFolder);
          moreMenuPopup.show(view, Gravity.TOP | Gravity.RIGHT);
        } else {
          ToastUtil.show(this, R.string.batch_choice_empty_list);
        }
        return;
      case R.id.note_list_set_color:
        if ((noteAdapter.getSelectedNotes().size() > 0)) {
          // The dialog reports back through onColorSelected, which colors the notes selected at
          // that moment.
          colorDialog.show();
        } else {
          ToastUtil.show(this, R.string.batch_choice_empty_list);
        }
        return;
      case R.id.note_list_trash:
        if ((noteAdapter.getSelectedNotes().size() > 0)) {
          BackupActions.moveToTrash(this, noteAdapter.getSelectedNotes());
        } else {
          ToastUtil.show(this, R.string.batch_choice_empty_list);
        }
        return;
      case R.id.note_list_unarchive:
        if ((noteAdapter.getSelectedNotes().size() > 0)) {
          BackupActions.unarchive(this, noteAdapter.getSelectedNotes());
        } else {
          ToastUtil.show(this, R.string.batch_choice_empty_list);
        }
        return;
      case R.id.recycler_root_view:
        // Tapping the list background collapses an expanded add menu.
        if ((satelliteMenu.isExpanded())) {
          satelliteMenu.collapse();
        }
        return;
      case R.id.trash_mode_notes_delete:
        if ((noteAdapter.getSelectedNotes().size() > 0)) {
          BackupActions.deleteForever(this, noteAdapter.getSelectedNotes());
        } else {
          ToastUtil.show(this, R.string.batch_choice_empty_list);
        }
        return;
      case R.id.trash_mode_notes_restore:
        if ((noteAdapter.getSelectedNotes().size() > 0)) {
          BackupActions.restore(this, noteAdapter.getSelectedNotes());
        } else {
          ToastUtil.show(this, R.string.batch_choice_empty_list);
        }
        return;
      default:
        return;
    }
    DisplayUtils.setAdPending(this, true);
  }

  /**
   * Rebuilds the layout manager so grid column counts follow the new orientation, and closes the
   * more menu. A showing sort or view-mode popup is dismissed and shown again 200 ms later at the
   * menu button, placed for the new screen size.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    updateLayoutManager(DisplayUtils.getViewMode(this), configuration);
    PopupWindow popupWindow = moreMenuPopup;
    if ((popupWindow != null) && (popupWindow.isShowing())) {
      moreMenuPopup.dismiss();
    }
    BasePopup viewSort = viewSortPopup;
    if ((viewSort != null) && (viewSort.isShowing())) {
      viewSortPopup.dismiss();
      HandlerUtil.getInstance().postDelayed(
          new Runnable() {
            @Override
            public void run() {
              viewSortPopup.showAt(findViewById(R.id.main_menu), false);
            }
          },
          200L);
    }
    BasePopup sort = sortPopup;
    if ((sort != null) && (sort.isShowing())) {
      sortPopup.dismiss();
      HandlerUtil.getInstance().postDelayed(
          new Runnable() {
            @Override
            public void run() {
              sortPopup.showAt(findViewById(R.id.main_menu), false);
            }
          },
          200L);
    }
  }

  /**
   * Widgets are refreshed and the bus registration is made before the task-root check, so an extra
   * launcher instance that finishes at once is still registered and is unregistered in onDestroy.
   */
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_main);
    refreshWidgets();
    AppEventBus.getInstance().register(this);
    // A launcher MAIN intent that lands on a task which already has other activities finishes this
    // instance at once, so a second main screen is not stacked on the existing task.
    if ((!isTaskRoot())) {
      Intent intent = getIntent();
      String action = intent.getAction();
      if ((intent.hasCategory("android.intent.category.LAUNCHER"))
          && ("android.intent.action.MAIN".equals(action))) {
        finish();
        return;
      }
    }
    applyActionBarHeight();
    initViews();
    // Night mode is applied after initViews because it themes the views that method finds.
    applyNightMode(ThemeManager.getInstance().isNightMode());
    AppWallManager.getInstance().addListener(this);
    SyncManager.getInstance().setup(DisplayUtils.getSyncSetting(this));

    // Restores the folder saved by onSaveInstanceState. Drag is first disabled and the folder
    // loaded without a label, then each case sets the title. Only all notes turns drag back on;
    // only the label folder reloads with the saved labelId and uses the saved toolbar text as
    // title. Privacy shows the tip card again unless it is hidden. Each case returns, ending
    // onCreate.
    if ((bundle != null) && (noteAdapter != null)) {
      currentFolder = bundle.getInt("state");
      multiSelectHelper.setDragEnabled(false);
      noteAdapter.setFolder(currentFolder, -1);
      labelId = bundle.getLong("labelId");
      switch (bundle.getInt("state")) {
        case 0:
          toolbarTitle.setText(R.string.main_left_menu_all_notes);
          multiSelectHelper.setDragEnabled(true);
          return;
        case 1:
          toolbarTitle.setText(R.string.main_left_menu_reminders);
          return;
        case 2:
          noteAdapter.setFolder(currentFolder, labelId);
          toolbarTitle.setText(bundle.getString("labelTitle"));
          return;
        case 3:
          toolbarTitle.setText(R.string.main_left_menu_archive);
          return;
        case 4:
          toolbarTitle.setText(R.string.main_left_menu_trash);
          return;
        case 5:
          toastLayout.setVisibility(LockPreferences.isTipHidden() ? View.GONE : View.VISIBLE);
          toolbarTitle.setText(R.string.main_left_menu_privacy);
          return;
        case 6:
          toolbarTitle.setText(R.string.main_left_menu_favorite);
          return;
      }
    }
  }

  /**
   * Returns true without inflating anything, so the toolbar's options menu stays empty; the main
   * actions come from showMainPopupMenu instead.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  protected void onDestroy() {
    // Pairs with the register call in onCreate, so the activity stops receiving note events before
    // it is torn down.
    AppEventBus.getInstance().unregister(this);
    super.onDestroy();
  }

  /**
   * Handles items from the popup built in showMainPopupMenu. It returns false in every case,
   * including the early return when there is no adapter.
   */
  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    ViewSortPopup viewSortPopup;
    Intent intent;

    switch (menuItem.getItemId()) {
      case R.id.main_menu_view_sort:
        viewSortPopup =
            new ViewSortPopup(
                this,
                new ViewSortPopup.Listener() {
                  @Override
                  public void onViewSortChanged(int positionId) {

                    // A new view mode rebuilds the layout manager, is passed to the adapter and is
                    // saved, so onCreate and onConfigurationChanged use it later.
                    updateLayoutManager(positionId, getResources().getConfiguration());
                    noteAdapter.setViewMode(positionId);
                    DisplayUtils.setViewMode(ActivityMain.this, positionId);
                  }
                },
                DensityUtil.dp2px(this, 196.0f));
        // Kept in the field so onConfigurationChanged can dismiss and reopen it.
        this.viewSortPopup = (ViewSortPopup) viewSortPopup;
        this.viewSortPopup.show(findViewById(R.id.main_menu), Gravity.TOP | Gravity.RIGHT);
        break;
      case R.id.main_menu_sort: {
        NoteAdapter noteAdapter = this.noteAdapter;
        if ((noteAdapter == null)) {
          return false;
        }

        // Starts with the saved sort order of the folder the adapter shows; a folder value outside
        // 0 to 6 leaves the position at 0.
        int position =
            0;
        switch (noteAdapter.getFolder()) {
          case 0:
            position = DisplayUtils.getSortAllNotes(this);
            break;
          case 1:
            position = DisplayUtils.getSortReminders(this);
            break;
          case 2:
            position = DisplayUtils.getSortLabels(this);
            break;
          case 3:
            position = DisplayUtils.getSortArchive(this);
            break;
          case 4:
            position = DisplayUtils.getSortTrash(this);
            break;
          case 5:
            position = DisplayUtils.getSortPrivacy(this);
            break;
          case 6:
            position = DisplayUtils.getSortFavorite(this);
            break;
        }
        SortPopup popup;
        // The popup is kept in sortPopup for configuration changes. Its last argument is true only
        // in the all-notes folder.
        sortPopup =
            (popup =
                new SortPopup(
                    this,
                    new SortPopup.Listener() {
                      @Override
                      public void onSortChanged(int order) {
                        noteAdapter.setSortOrder(order);
                      }
                    },
                    DensityUtil.dp2px(this, 196.0f),
                    position,
                    (currentFolder == 0)));
        popup.show(findViewById(R.id.main_menu), Gravity.TOP | Gravity.RIGHT);
        break;
      }
      case R.id.main_menu_modify_pattern:
        intent = new Intent(this, ActivityLock.class);
        intent.putExtra("key_from_type", 4);
        startActivity(intent);
        DisplayUtils.setAdPending(this, true);
        break;
      case R.id.main_menu_modify_security_question:
        intent = new Intent(this, ActivityQuestion.class);
        intent.putExtra("show_skip", false);
        startActivity(intent);
        DisplayUtils.setAdPending(this, true);
        break;
      case R.id.main_menu_edit:
        // The adapter's menu is hidden first. Edit mode starts only when the current list has
        // notes; otherwise the empty-list toast is shown.
        noteAdapter.setMenuVisible(false);
        if ((noteAdapter.getNotes().size() > 0)) {
          noteAdapter.setEditMode(true);
          setEditMode(true);
        } else {
          ToastUtil.show(this, R.string.note_all_list_empty);
        }
        break;
      case R.id.main_menu_back_up:
        // The backup dialog opens only when NoteDataManager has notes to back up.
        if ((NoteDataManager.getInstance().getBackupNotes().size() > 0)) {
          BackupDialog backupDialog = new BackupDialog(this);
          backupDialog.show();
        } else {
          ToastUtil.show(this, R.string.note_all_list_empty);
        }
        break;
      case R.id.main_menu_trash_crush_all:
        // The trash menu's bulk delete and restore act on every note in the current list, not on a
        // selection.
        if ((noteAdapter.getNotes().size() > 0)) {
          BackupActions.deleteAll(this, noteAdapter.getNotes());
        } else {
          ToastUtil.show(this, R.string.note_empty_list);
        }
        break;
      case R.id.main_menu_trash_restore_all:
        if ((noteAdapter.getNotes().size() > 0)) {
          BackupActions.restoreAll(this, noteAdapter.getNotes());
        } else {
          ToastUtil.show(this, R.string.note_empty_list);
        }
        break;
    }
    return false;
  }

  /**
   * Runs for each NoteListChangedEvent, including the one onResume posts. It leaves edit mode,
   * reloads labels and the current folder with labelId, closes the color dialog and the more menu,
   * then sets the bottom bar and add menu as the drawer callback does, without touching search.
   */
  @c.f.a.h
  public void onNoteListChanged(NoteListChangedEvent noteListChangedEvent) {
    setEditMode(false);
    labelAdapter.reload();
    noteAdapter.setFolder(currentFolder, labelId);
    noteAdapter.setEditMode(false);
    multiSelectHelper.setSwipeEnabled(true);
    colorDialog.dismiss();
    PopupWindow popupWindow = moreMenuPopup;
    if ((popupWindow != null) && (popupWindow.isShowing())) {
      moreMenuPopup.dismiss();
    }
    switch (currentFolder) {
      case 0:
      case 1:
      case 2:
      case 6:
        noteListArchive.setVisibility(View.VISIBLE);
        noteListUnarchive.setVisibility(View.GONE);
        menuParentView.setVisibility(View.VISIBLE);
        satelliteMenu.setVisibility(View.VISIBLE);
        break;
      case 3:
        // Case 3 has no break and falls into case 4, so archive swaps archive for unarchive and
        // also hides the add menu; trash leaves those two buttons unchanged.
        noteListArchive.setVisibility(View.GONE);
        noteListUnarchive.setVisibility(View.VISIBLE);
      case 4:
        menuParentView.setVisibility(View.GONE);
        satelliteMenu.setVisibility(View.GONE);
        break;
      case 5:
        noteListArchive.setVisibility(View.VISIBLE);
        noteListUnarchive.setVisibility(View.GONE);
        menuParentView.setVisibility(View.GONE);
        satelliteMenu.setVisibility(View.GONE);
        break;
    }
  }

  @c.f.a.h
  public void onNoteListChanged(NoteSyncEvent noteSyncEvent) {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The home item is passed to the drawer on the start side; every item then also goes to the
    // superclass.
    if ((menuItem.getItemId() == android.R.id.home)) {
      drawerLayout.J(GravityCompat.START);
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Temporary files under ExportPaths.tempPath are deleted each time the activity pauses.
    ViewUtils.deleteTempFiles(ExportPaths.tempPath);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Order on resume: refreshAds, then a list-change event handled by onNoteListChanged, then the
    // state refresh, and last the add menu visibility set below.
    refreshAds();
    AppEventBus.getInstance().post(new NoteListChangedEvent());
    StateRefresher.getInstance().refresh();
    PopupWindow popupWindow = moreMenuPopup;
    if ((popupWindow != null) && (popupWindow.isShowing())) {
      moreMenuPopup.dismiss();
    }

    // The add menu is hidden in edit mode and in the privacy, trash and archive folders, and shown
    // otherwise; the adapter is told the result.
    if ((noteAdapter.editMode)
        || (currentFolder == 5)
        || (currentFolder == 4)
        || (currentFolder == 3)) {
      menuParentView.setVisibility(View.GONE);
      satelliteMenu.setVisibility(View.GONE);
    } else {
      menuParentView.setVisibility(View.VISIBLE);
      satelliteMenu.setVisibility(View.VISIBLE);
    }
    if ((noteAdapter != null)) {
      noteAdapter.setMenuVisible((menuParentView.getVisibility() == View.VISIBLE));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    // Saves the folder, the label id and the toolbar title. onCreate uses the title only for the
    // label folder; the all-notes string is saved when the title view does not exist yet.
    super.onSaveInstanceState(bundle);
    if ((bundle != null)) {
      bundle.putInt("state", currentFolder);
      bundle.putLong("labelId", labelId);
      bundle.putString(
          "labelTitle",
          toolbarTitle == null
              ? getResources().getString(R.string.main_left_menu_all_notes)
              : toolbarTitle.getText().toString());
    }
  }

  @Override
  protected void onStop() {
    SatelliteMenu satelliteMenu = this.satelliteMenu;

    // The null check covers an instance that finished in onCreate before initViews ran; an
    // expanded add menu is collapsed before the activity stops.
    if ((satelliteMenu != null) && (satelliteMenu.isExpanded())) {
      satelliteMenu.collapse();
    }
    super.onStop();
  }

  @Override
  public void recreateOnChange() {
    // Rebuilding the activity runs onCreate again with the state saved in onSaveInstanceState.
    recreate();
  }

  /**
   * Runs only when DisplayUtils says widgets need a refresh, then clears that flag. Each note with
   * a positive widget id goes into the list for widget type 1 or 0, and notes of other types are
   * skipped. Both lists are saved, their widget ids are copied to int arrays, and each type's
   * widgets are updated. For example, notes with (widget 7, type 1), (widget 0, type 1) and
   * (widget 9, type 0) give idsType1 = {7} and idsType0 = {9}.
   */
  public void refreshWidgets() {
    if ((DisplayUtils.needRefreshWidgets(this))) {
      ArrayList<WidgetEntity> widgetsType1 = new ArrayList();
      ArrayList widgetsType0 = new ArrayList();
      List<Note> notes = NoteDataManager.getInstance().getAllNotes();
      // With a null list both lists stay empty, but the saves, the widget updates and the flag
      // reset still run.
      if ((notes != null)) {
        for (Note note : notes) {
          if (((note.getWidgetId() > 0) && (note.getWidgetType() == 1))) {
            widgetsType1.add(
                new WidgetEntity(note.getId(), note.getWidgetId(), 1));
          } else {
            if (((note.getWidgetId() > 0)
                && (note.getWidgetType() == 0))) {
              widgetsType0.add(
                  new WidgetEntity(note.getId(), note.getWidgetId(), 0));
            }
          }
        }
      }
      NoteDataManager.getInstance().saveWidgets(widgetsType1);
      NoteDataManager.getInstance().saveWidgets(widgetsType0);
      int[] idsType1 = new int[widgetsType1.size()];
      int[] idsType0 = new int[widgetsType0.size()];
      // The arrays are sized from the lists, so index i in each array matches entry i in its list.
      for (int i = 0; i < widgetsType1.size(); i++) {
        WidgetEntity widgetEntity = (WidgetEntity) widgetsType1.get(i);
        if ((widgetEntity != null)) {
          idsType1[i] = widgetEntity.getWidget_id();
        }
      }
      for (int i = 0; i < widgetsType0.size(); i++) {
        WidgetEntity widgetEntity = (WidgetEntity) widgetsType0.get(i);
        if ((widgetEntity != null)) {
          idsType0[i] = widgetEntity.getWidget_id();
        }
      }
      NoteTitleFormatter.updateWidgets(this, idsType1, 1);
      NoteTitleFormatter.updateWidgets(this, idsType0, 0);

      DisplayUtils.setNeedRefreshWidgets(this, false);
    }
  }

  public void setBackButtonEnabled(boolean enabled) {
    editBackButton.setEnabled(enabled);
  }

  /**
   * Only the button's selected state and label change here. onClick reads isSelected to choose the
   * next toggle and pairs this call with the adapter's selectAll.
   */
  public void setSelectAll(boolean selected) {
    selectAllText.setSelected(selected);
    selectAllText.setText(selected ? R.string.deselect_all : R.string.select_all);
  }

  /**
   * Modes 2 and 3 are grids whose column count depends on orientation and tablet size. Mode 2 uses
   * 4 columns in portrait and 5 in landscape on tablets, 3 and 4 on phones; mode 3 uses one column
   * fewer in each case. Any other mode is a linear list. For example, mode 3 on a phone in
   * landscape gives 3 columns.
   */
  public void updateLayoutManager(int viewMode, Configuration configuration) {
    // landscape starts true and is cleared for any orientation other than landscape, so an
    // undefined orientation counts as portrait.
    boolean landscape = true;
    LinearLayoutManager manager;
    if ((viewMode == 2)) {
      if ((configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)) {
        landscape = false;
      }
      if ((ScreenUtil.isTablet(this))) {
        manager =
            new CatchExceptionGridLayoutManager(this, landscape ? 5 : 4);
      } else {
        manager =
            new CatchExceptionGridLayoutManager(this, landscape ? 4 : 3);
      }
    } else if ((viewMode == 3)) {
      if ((configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)) {
        landscape = false;
      }
      if ((ScreenUtil.isTablet(this))) {
        manager =
            new CatchExceptionGridLayoutManager(this, landscape ? 4 : 3);
      } else {
        manager =
            new CatchExceptionGridLayoutManager(this, landscape ? 3 : 2);
      }
    } else {
      manager = new CatchExceptionLinearLayoutManager(this);
    }
    layoutManager = manager;
    // The manager is always stored, but it is installed only once noteRecyclerView exists;
    // initViews assigns the list before calling here.
    if ((noteRecyclerView != null)) {
      noteRecyclerView.setLayoutManager(layoutManager);
    }
  }

  @Override
  public void onColorSelected(int color) {
    // Applies the color to whatever notes are selected when the dialog reports the choice.
    ViewUtils.applyNoteColor(color, noteAdapter.getSelectedNotes(), this);
  }

  public void refreshAds() {
    // The main ad is shown only when an ad is pending and the all-notes folder is open, and the
    // flag is then cleared, so one pending mark gives one ad. In other folders the flag stays set
    // until a later call finds all notes open.
    if ((DisplayUtils.isAdPending(this) && currentFolder == 0)) {
      AdvManager.getInstance().setState(false);
      NoteIntentHelper.showMainAd(this);
      DisplayUtils.setAdPending(this, false);
    }
  }

  @Override
  public void updateAppWallCount() {
    // Same badge rule as in initViews: a positive count is shown, zero hides the badge but keeps
    // its space.
    if ((AppWallManager.getInstance().getNewCount() > 0)) {
      appWallNumView.setVisibility(View.VISIBLE);
      appWallNumView.setText(String.valueOf(AppWallManager.getInstance().getNewCount()));
    } else {
      appWallNumView.setVisibility(View.INVISIBLE);
    }
  }

  @SuppressLint("RestrictedApi")
  public void showMainPopupMenu() {
    PopupMenu popupMenu = new PopupMenu(this, menuButton);
    MenuInflater inflater = popupMenu.getMenuInflater();

    if ((currentFolder == 4)) {
      inflater.inflate(R.menu.menu_note_main_trash, popupMenu.getMenu());
    } else {
      inflater.inflate(R.menu.menu_note_main, popupMenu.getMenu());
      Menu menu = popupMenu.getMenu();
      if ((currentFolder == 5)) {
        menu.findItem(R.id.main_menu_modify_pattern).setVisible(true);
        menu.findItem(R.id.main_menu_modify_security_question).setVisible(true);
      } else {
        menu.findItem(R.id.main_menu_modify_pattern).setVisible(false);
        menu.findItem(R.id.main_menu_modify_security_question).setVisible(false);
      }
    }
    popupMenu.setOnMenuItemClickListener(this);
    // Show the internal popup helper at an offset from the menu button
    try {
      // The popup is shown through PopupMenu's private mPopup helper by reflection, calling its
      // show(int, int) with an x offset of two thirds of the button width; for a 48px button that
      // is 32px.
      Field declaredField = popupMenu.getClass().getDeclaredField("mPopup");
      declaredField.setAccessible(true);
      Object obj = declaredField.get(popupMenu);

      Method declaredMethod = obj.getClass().getMethod("show", Integer.TYPE, Integer.TYPE);
      int[] location = new int[2];
      menuButton.getLocationInWindow(location);

      // 5 is the value of Gravity.RIGHT, so the popup lines up with the anchor's right edge.
      popupMenu.setGravity(5);
      declaredMethod.invoke(obj, menuButton.getWidth() * 2 / 3, 0);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } finally {
      popupMenu.show();
    }
  }

  /**
   * Switches to the label folder for id and titles the toolbar with name. Drag stays off, and
   * labelId is kept so later reloads, saved state and new notes from the add menu use this label.
   */
  public void openLabel(long id, String name) {
    currentFolder = 2;
    labelId = id;
    noteAdapter.setFolder(currentFolder, id);
    toolbarTitle.setText(name);
    multiSelectHelper.setDragEnabled(false);
    closeDrawer();
  }

  /**
   * Both edit toolbars get the same text, so the count is right whichever one is showing; the
   * count is formatted into item_selected as a string argument.
   */
  public void updateSelectedCount(int count) {
    checkNoteNumText.setText(
        String.format(getString(R.string.item_selected), String.valueOf(count)));
    trashNotesNumText.setText(
        String.format(getString(R.string.item_selected), String.valueOf(count)));
  }
}
