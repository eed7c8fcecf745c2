/*
 * Builds the side drawer menu of the notes screen, with fixed entries (all, reminder, favorite,
 * archive, privacy, trash), shortcuts to other screens and a label list loaded off the main
 * thread. initViews wires the views, restores the selection and calls loadData;
 * processInBackground fetches sorted labels and onBackgroundResult hands them to LabelAdapter.
 * selectMenu is the single place that records and highlights the current entry: negative types are
 * fixed entries, non-negative ones a label row. The selection is saved in the instance state and
 * re-checked after each label reload, so a deleted label falls back to all notes.
 */
package app.notes.list;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.richeditorlibrary.view.recycler.CanScrollLinearLayoutManager;
import com.lb.library.AndroidUtil;
import com.task.notes.R;

import app.common.ClickThrottle;
import utils.ColorUtils2;
import app.common.CollectionUtils;
import utils.DensityUtils;

import app.common.AppUtils;
import app.prefs.store.AdManager;
import app.prefs.store.NoteSorter;
import app.dao.LabelDao;
import app.dialog.CreateLabelDialog;
import app.event.Theme;
import app.event.ThemeManager;
import app.events.LabelsChangedEvent;
import app.events.NotesChangedEvent;
import app.theme2.ThemeConfig;
import app.wall2.AppWallManager;
import ui.dialog.ThemedListFragment;

import app.message.LabelChangedEvent;

import java.util.List;

import net.calrorex.notes.activity.BackupAndSyncActivity;
import net.calrorex.notes.activity.CalendarActivity;
import net.calrorex.notes.activity.LabelEditActivity;
import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.RemoveAdsActivity;
import net.calrorex.notes.activity.SettingsActivity;
import net.calrorex.notes.activity.WidgetActivity;
import net.calrorex.notes.entity.Label;

/**
 * Registers itself as a listener on the activity's drawer, so the drawer-open animation runs from
 * this fragment and the listener has to be removed in onDestroyView.
 */
public class MoreFragment extends ThemedListFragment implements View.OnClickListener, DrawerLayout.DrawerListener {
    private AppWallSidebarAnimLayout appWallLayout;
    private View allNotesView;
    private View archiveView;
    private View trashView;
    private View privacyView;
    private View favoriteView;
    private View reminderView;
    private DrawerLayout drawerLayout;
    private View removeAdsView;
    private ImageView vipIcon;
    private ImageView removeAdsIcon;
    private TextView removeAdsText;
    private LabelAdapter labelAdapter;
    private RecyclerView recyclerView;
    /**
     * Current menu type, -1 for all notes by default; see selectMenu for the mapping.
     */
    private int selectedType = -1;
    /**
     * Label shown by the current entry; kept with selectedType so a reload can find the label row
     * again.
     */
    private Label selectedLabel = Label.ALL_NOTE;

    /**
     * Shows the all-notes list, highlights its entry with type -1 and closes the drawer; also the
     * fallback when the selected label vanishes.
     */
    private void openAllNotes() {
        activity.showFragment(NoteListFragment2.newInstance(Label.ALL_NOTE), false);
        selectMenu(-1, Label.ALL_NOTE);
        ((MainActivity) activity).closeDrawer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected Object processInBackground(Object param) {
        // Runs off the main thread; the labels with their note counts come back sorted and reach
        // onBackgroundResult as its result.
        return NoteSorter.sortLabels(LabelDao.getInstance().getLabelsWithNoteCount());
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        View navigationView = root.findViewById(R.id.navigation_view);
        // The header's height is set in code: 158dp on small screens, 180dp on others, converted
        // to pixels for the current density.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) navigationView.getLayoutParams();
        if (AppUtils.isSmallScreen(this.activity)) {
            layoutParams.height = DensityUtils.dp2px(this.activity, 158.0f);
        } else {
            layoutParams.height = DensityUtils.dp2px(this.activity, 180.0f);
        }
        navigationView.setLayoutParams(layoutParams);
        this.appWallLayout = (AppWallSidebarAnimLayout) root.findViewById(R.id.menu_item_appwall_layout);
        // Assumes the host is MainActivity; the cast fails for any other activity.
        this.drawerLayout = ((MainActivity) this.activity).getDrawerLayout();
        this.drawerLayout.addDrawerListener(this);
        this.removeAdsView = root.findViewById(R.id.left_menu_remove_ads);
        this.removeAdsView.setOnClickListener(this);
        this.removeAdsText = (TextView) this.removeAdsView.findViewById(R.id.remove_ads_text);
        this.removeAdsIcon = (ImageView) this.removeAdsView.findViewById(R.id.remove_ads_icon);
        this.vipIcon = (ImageView) this.removeAdsView.findViewById(R.id.vip_icon_pro);
        this.allNotesView = root.findViewById(R.id.left_menu_all_notes);
        this.reminderView = root.findViewById(R.id.left_menu_reminder_notes);
        this.favoriteView = root.findViewById(R.id.left_menu_favorite_notes);
        this.archiveView = root.findViewById(R.id.left_menu_archive_notes);
        this.privacyView = root.findViewById(R.id.left_menu_privacy_notes);
        this.trashView = root.findViewById(R.id.left_menu_trash_notes);
        this.allNotesView.setOnClickListener(this);
        this.reminderView.setOnClickListener(this);
        this.favoriteView.setOnClickListener(this);
        this.archiveView.setOnClickListener(this);
        this.privacyView.setOnClickListener(this);
        this.trashView.setOnClickListener(this);
        root.findViewById(R.id.left_menu_calendar).setOnClickListener(this);
        root.findViewById(R.id.left_menu_game_center).setOnClickListener(this);
        root.findViewById(R.id.left_menu_edit_labels).setOnClickListener(this);
        root.findViewById(R.id.left_menu_add_labels).setOnClickListener(this);
        root.findViewById(R.id.left_menu_backup).setOnClickListener(this);
        root.findViewById(R.id.left_menu_widget).setOnClickListener(this);
        root.findViewById(R.id.left_menu_hot_app).setOnClickListener(this);
        root.findViewById(R.id.left_menu_settings).setOnClickListener(this);
        this.recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        // The label list uses a layout manager with setCanScroll(false), so it does not scroll on
        // its own inside the menu.
        CanScrollLinearLayoutManager canScrollLinearLayoutManager = new CanScrollLinearLayoutManager(this.activity);
        canScrollLinearLayoutManager.setCanScroll(false);
        this.recyclerView.setLayoutManager(canScrollLinearLayoutManager);
        this.labelAdapter = new LabelAdapter();
        this.recyclerView.setAdapter(this.labelAdapter);
        // Restores the selection written by onSaveInstanceState under the same "type" and "label"
        // keys; a missing label falls back to all notes.
        if (savedInstanceState != null) {
            this.selectedType = savedInstanceState.getInt("type", -1);
            this.selectedLabel = savedInstanceState.getParcelable("label");
            if (this.selectedLabel == null) {
                this.selectedLabel = Label.ALL_NOTE;
            }
        }
        // Highlights the restored entry before labels load; for a label type the row highlight
        // appears once setLabels rebinds the list.
        selectMenu(this.selectedType, this.selectedLabel);
        // A synthetic LabelChangedEvent applies the initial visibility of the app-wall and
        // remove-ads views through the same path as later events.
        onEvent(new LabelChangedEvent());
        loadData();
    }

    @Override
    protected void onBackgroundResult(Object requestParam, Object resultParam) {
        List<Label> labels = (List) resultParam;
        this.labelAdapter.setLabels(labels);
        // Only a selected label row (type 0 or more) needs re-checking; fixed entries do not
        // depend on the label list.
        if (this.selectedType >= 0 && this.selectedLabel != null) {
            // Label positions can shift after a reload, so the row is found again with equals; if
            // the label was deleted, all notes is opened instead.
            if (labels.contains(this.selectedLabel)) {
                selectMenu(labels.indexOf(this.selectedLabel), this.selectedLabel);
            } else {
                openAllNotes();
            }
        }
    }

    // Negative types mark the fixed menu entries, non-negative ones a position in the label list.
    public void selectMenu(int type, Label label) {
        // Every fixed view is set, not only the chosen one, so the previous highlight is cleared.
        // Example: selectMenu(-3, FAVORITE_NOTE) selects only favoriteView, and the adapter gets
        // -3, which matches no row.
        this.selectedType = type;
        this.selectedLabel = label;
        this.allNotesView.setSelected(type == -1);
        this.reminderView.setSelected(type == -2);
        this.favoriteView.setSelected(type == -3);
        this.archiveView.setSelected(type == -4);
        this.privacyView.setSelected(type == -5);
        this.trashView.setSelected(type == -6);
        this.labelAdapter.setSelectedPosition(type);
    }

    /**
     * Binds label rows and highlights the row whose position equals selectedPosition; negative
     * values highlight none.
     */
    private class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {
        private List<Label> labels;
        private LayoutInflater inflater = MoreFragment.this.getLayoutInflater();
        private int selectedPosition = -1;

        @Override
        public void onBindViewHolder(LabelViewHolder holder, int position) {
            // Each bound row is themed through this fragment, so its "leftMenuIcon" and
            // "leftMenuText" modes go to applyTo.
            ThemeManager.getInstance().applyWith(holder.itemView, MoreFragment.this);
            holder.bind(this.labels.get(position), position);
        }

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LabelViewHolder(this.inflater.inflate(R.layout.fragment_more_labels_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.sizeOf(this.labels);
        }

        public void setLabels(List<Label> labels2) {
            this.labels = labels2;
            // Any change rebinds every row, because the highlight is worked out in bind from the
            // position.
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int selectedPosition2) {
            this.selectedPosition = selectedPosition2;
            // Rebinding all rows clears the old highlight and sets the new one in one pass.
            notifyDataSetChanged();
        }
    }

    /**
     * Remembers the label and position it was last bound to, so a click can open that label and
     * select the row.
     */
    private class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private Label label;
        private int position;
        private TextView titleView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.image);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        void bind(Label label2, int position2) {
            this.label = label2;
            this.position = position2;
            this.titleView.setText(label2.getTitle());
            // The icon's selected state also marks this row as current, which onClick reads.
            this.iconView.setSelected(position2 == MoreFragment.this.labelAdapter.selectedPosition);
            this.titleView.setSelected(position2 == MoreFragment.this.labelAdapter.selectedPosition);
        }

        @Override
        public void onClick(View v) {
            // A click on the row that is already current only closes the drawer and does not
            // reload the list.
            if (!this.iconView.isSelected()) {
                MoreFragment.this.activity.showFragment(NoteListFragment2.newInstance(this.label), false);
                MoreFragment.this.selectMenu(this.position, this.label);
            }
            ((MainActivity) MoreFragment.this.activity).closeDrawer();
        }
    }

    @Override
    public boolean applyTo(Theme theme, Object mode, View view) {
        if ("leftMenuIcon".equals(mode)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils2.createColorStateList(theme.isLightMode() ? -10525848 : -6710887, theme.getLinkColor()));
            }
            return true;
        } else if ("leftMenuText".equals(mode)) {
            int baseColor = theme.isLightMode() ? -14671580 : -1;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils2.createColorStateList(baseColor, theme.getLinkColor()));
            } else if (view instanceof ImageView) {
                // An ImageView in text mode gets one flat tint of the base color, not a state
                // list.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(baseColor));
            }
            return true;
        } else {
            if ("divider".equals(mode)) {
                // After the divider color is set the call goes on to super, which may apply more.
                view.setBackgroundColor(theme.isLightMode() ? 251658240 : 268435455);
            }
            return super.applyTo(theme, mode, view);
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        // Plays the app-wall layout animation each time the drawer finishes opening.
        if (this.appWallLayout != null) {
            this.appWallLayout.playAnimation();
        }
    }

    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code passed to LockVerifyActivity in onClick; only RESULT_OK (-1)
        // opens the privacy list, so a cancelled check leaves the menu as it was.
        if (requestCode == 5001 && resultCode == -1) {
            this.activity.showFragment(PrivacyNoteFragment.newInstance(), false);
            selectMenu(-5, Label.PRIVACY_NOTE);
            ((MainActivity) this.activity).closeDrawer();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu_add_labels:
                // ClickThrottle guards against quick repeat taps opening the dialog twice.
                if (ClickThrottle.allow()) {
                    new CreateLabelDialog(this.activity).show();
                    return;
                }
                return;
            case R.id.left_menu_all_notes:
                openAllNotes();
                // Shows the features interstitial after switching lists; archive, favorite and
                // trash do the same.
                AdManager.showFeaturesInterstitial(this.activity, null);
                return;
            case R.id.left_menu_archive_notes:
                this.activity.showFragment(ArchiveNoteFragment.newInstance(), false);
                selectMenu(-4, Label.ARCHIVE_NOTE);
                ((MainActivity) this.activity).closeDrawer();
                AdManager.showFeaturesInterstitial(this.activity, null);
                return;
            case R.id.left_menu_backup:
                AndroidUtil.start(this.activity, BackupAndSyncActivity.class);
                return;
            case R.id.left_menu_calendar:
                Label label = Label.ALL_NOTE;
                // The calendar opens scoped to the label of the list in the main container; any
                // other fragment there, or none, gives all notes.
                Fragment mainFragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (mainFragment instanceof NoteListFragment2) {
                    label = ((NoteListFragment2) mainFragment).getLabel();
                }
                CalendarActivity.start(this.activity, label);
                return;
            case R.id.left_menu_edit_labels:
                AndroidUtil.start(this.activity, LabelEditActivity.class);
                return;
            case R.id.left_menu_favorite_notes:
                this.activity.showFragment(FavoriteNoteFragment.newInstance(), false);
                selectMenu(-3, Label.FAVORITE_NOTE);
                ((MainActivity) this.activity).closeDrawer();
                AdManager.showFeaturesInterstitial(this.activity, null);
                return;
            case R.id.left_menu_game_center:
                AppWallManager.getInstance().openAppWall(this.activity);
                return;
            case R.id.left_menu_hot_app:
                AppWallManager.getInstance().openGiftActivity(this.activity);
                return;
            case R.id.left_menu_privacy_notes:
                // Privacy notes need a lock check each time they are entered; if they are already
                // shown, the drawer only closes.
                if (this.selectedType == -5) {
                    ((MainActivity) this.activity).closeDrawer();
                    return;
                } else {
                    // The result comes back through onActivityResult with the same request code
                    // 5001.
                    LockVerifyActivity.start(this.activity, 5001);
                    return;
                }
            case R.id.left_menu_reminder_notes:
                this.activity.showFragment(ReminderNoteFragment.newInstance(), false);
                selectMenu(-2, Label.REMIND_NOTE);
                ((MainActivity) this.activity).closeDrawer();
                return;
            case R.id.left_menu_remove_ads:
                // Throttled like add labels, so a double tap starts the screen only once.
                if (ClickThrottle.allow()) {
                    RemoveAdsActivity.start(this.activity);
                    return;
                }
                return;
            case R.id.left_menu_settings:
                AndroidUtil.start(this.activity, SettingsActivity.class);
                return;
            case R.id.left_menu_trash_notes:
                this.activity.showFragment(TrashNoteFragment.newInstance(), false);
                selectMenu(-6, Label.TRASH_NOTE);
                ((MainActivity) this.activity).closeDrawer();
                AdManager.showFeaturesInterstitial(this.activity, null);
                return;
            case R.id.left_menu_widget:
                WidgetActivity.start(this.activity);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroyView() {
        // The drawer belongs to the activity and outlives this view; without removal each
        // recreation would add another listener and keep the old fragment alive.
        if (this.drawerLayout != null) {
            this.drawerLayout.removeDrawerListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that initViews reads back.
        outState.putInt("type", this.selectedType);
        outState.putParcelable("label", this.selectedLabel);
    }

    @Override
    public void onEvent(Object object) {
        int i;
        // Label or note changes reload labels, so note counts and the list stay current.
        if ((object instanceof LabelsChangedEvent) || (object instanceof NotesChangedEvent)) {
            loadData();
            return;
        }
        if (object instanceof LabelChangedEvent) {
            // When ThemeConfig.enabled is set, the app-wall layout, the remove-ads text and icon
            // show and the VIP icon hides; when it is not set this is reversed and the text
            // becomes the VIP title.
            this.appWallLayout.setVisibility(ThemeConfig.enabled ? 0 : 8);
            this.removeAdsText.setText(ThemeConfig.enabled ? R.string.remove_ads : R.string.vip_title);
            this.removeAdsIcon.setVisibility(ThemeConfig.enabled ? 0 : 8);
            ImageView imageView = this.vipIcon;
            if (ThemeConfig.enabled) {
                i = 8;
            } else {
                i = 0;
            }
            imageView.setVisibility(i);
        }
    }
}
