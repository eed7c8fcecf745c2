/*
 * Shows a note-cover picker whose tabs are material pages plus a gallery page, and applies the
 * chosen cover. It works in two modes. With notes, handed over through CacheStore under
 * "DialogNoteBg_notes" rather than fragment arguments, the first note seeds the selection and the
 * choice is written to those notes. With no notes, FontManager settings seed the selection and
 * receive the choice. A selection is either a NoteBackground in currentCover or a path in
 * currentCoverPath; an id of -1 marks the path form in both stores. The static pendingCover and
 * pendingTab are shared across instances.
 */
package app.background;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.task.notes.R;

import util.CacheStore;
import app.common.CollectionUtils;
import utils.DensityUtils;
import utils.ScreenUtils;
import utils.ToastUtils;

import app.common.EventBus;
import app.common.FontManager;
import app.common.NoteBackground;
import app.cloudsync.SyncManager;
import app.dao.NoteDao;
import app.event.Theme;
import app.events.BackgroundChangedEvent;
import app.executor.ThreadPools;
import app.material.GalleryFragment;
import app.material.MaterialFragment;
import app.theme2.MaterialCatalog;

import ui.dialog.ThemedFragment;
import ui.dialog.ThemedListFragment;
import ui.tabs.TabFragmentAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

public class NoteBgDialog extends ThemedFragment implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NoteBackground currentCover;
    private String currentCoverPath;
    private TabFragmentAdapter pagerAdapter;
    private List<Note> notes;
    /**
     * Static and cleared by every setCurrentCover call; isPendingCover compares against it.
     */
    private static NoteBackground pendingCover;
    /**
     * Static fallback tab index for MaterialCatalog.resolveType, updated by applyNoteCover.
     */
    private static int pendingTab;

    public static void setPendingCover(NoteBackground pendingCover) {
        NoteBgDialog.pendingCover = pendingCover;
    }

    public static void setPendingTab(int pendingTab) {
        NoteBgDialog.pendingTab = pendingTab;
    }

    /**
     * Calls equals on the argument, so the argument must not be null.
     */
    public static boolean isPendingCover(NoteBackground cover) {
        return cover.equals(pendingCover);
    }

    public static NoteBgDialog newInstance() {
        return newInstanceWithNotes(new ArrayList<>());
    }

    /**
     * The list is copied into a new ArrayList before caching, so later changes to the caller's
     * list are not seen by the dialog.
     */
    public static NoteBgDialog newInstanceWithNotes(List<Note> notes) {
        NoteBgDialog noteBgDialog = new NoteBgDialog();
        CacheStore.put("DialogNoteBg_notes", new ArrayList<>(notes));
        return noteBgDialog;
    }

    public static NoteBgDialog newInstanceWithNote(Note note) {
        return newInstanceWithNotes(Collections.singletonList(note));
    }

    /**
     * Selecting an already selected tab does not report onTabSelected, so that case calls it
     * directly and the page still gets the current cover; the listener must be registered first.
     */
    private void selectInitialTab() {
        int index = MaterialCatalog.resolveType(currentCover, currentCoverPath, pendingTab);
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            if (!tab.isSelected()) {
                tab.select();
            } else {
                onTabSelected(tab);
            }
        }
    }

    @Override
    protected float getDimAmount() {
        // No dimming while editing notes; the base dim amount when changing the setting.
        return CollectionUtils.isEmpty(notes) ? super.getDimAmount() : 0f;
    }

    public void setCurrentCover(NoteBackground cover, String path) {
        pendingCover = null;
        currentCover = cover;
        currentCoverPath = path;
    }

    /**
     * Returns true for both handled targets, so the base never styles them, even when a
     * "TabLayout" target is not actually a TabLayout. Divider and ripple use low-alpha black on
     * light backgrounds and white on dark ones.
     */
    @Override
    public boolean applyTo(Theme theme, Object target, View view) {
        if ("shadowDivider".equals(target)) {
            view.setBackgroundColor(theme.isLightBackground() ? 0x0D000000 : 0x0DFFFFFF);
            return true;
        }

        if ("TabLayout".equals(target)) {
            if (view instanceof TabLayout) {
                TabLayout layout = (TabLayout) view;
                layout.setSelectedTabIndicatorColor(theme.getLinkColor());
                layout.setTabTextColors(theme.isLightBackground() ? 0xFF000000 : 0xFFFFFFFF, theme.getLinkColor());
                layout.setTabRippleColor(ColorStateList.valueOf(theme.isLightTheme() ? 0x0A000000 : 0x0AFFFFFF));
            }
            return true;
        }

        return super.applyTo(theme, target, view);
    }

    @Override
    protected int getContentHeight(Configuration configuration) {
        int ww = ScreenUtils.getScreenWidth(activity);
        int p = DensityUtils.dp2px(activity, 8F);
        int h = (ww - p * 5) / 4 * 3 + p * 4;
        int tab = DensityUtils.dp2px(activity, 56F);
        h += tab;
        if (!ScreenUtils.isLandscape(configuration)) {
            return h;
        }
        int maxHeight = ww / 2;
        return h > maxHeight ? maxHeight : h;
    }

    @Override
    protected boolean isHideableSheet() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // A missing or non-list cache entry leaves notes null, which selects the settings mode.
        Object obj = CacheStore.get("DialogNoteBg_notes", true);
        if (obj instanceof List) {
            notes = (List<Note>) obj;
        }
        // With several notes only the first one's cover is shown as selected.
        if (!CollectionUtils.isEmpty(notes)) {
            Note note = notes.get(0);
            // With no notes, getTextSize is read as the cover id and getFontPath as the path.
            setCurrentCover(NoteBackground.findById(note.getCoverId()), note.getCoverPath());
        } else  {
            FontManager.Settings settings = FontManager.getInstance().getSettings();
            setCurrentCover(NoteBackground.findById(settings.getTextSize()), settings.getFontPath());
        }
        View inflate = inflater.inflate(R.layout.dialog_note_bg, viewGroup, false);
        inflate.findViewById(R.id.close).setOnClickListener(v -> dismiss());

        List<ThemedListFragment> fragments =  new ArrayList<>();
        // Type 8 becomes the gallery page. Titles are built separately from typeNameIds, so both
        // arrays must list types in the same order for tab i to label page i.
        for (int type : MaterialCatalog.typeIndexes) {
            if (type == 8) {
                fragments.add(GalleryFragment.newInstance());
            } else {
                fragments.add(MaterialFragment.newInstance(type));
            }
        }
        List<String> titleList =  new ArrayList<>(MaterialCatalog.typeNameIds.length);
        for (int text : MaterialCatalog.typeNameIds) {
            titleList.add(getString(text));
        }
        viewPager = inflate.findViewById(R.id.viewPager);
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), fragments, titleList);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = inflate.findViewById(R.id.sticker_tab);
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.post(() -> {
            for (int i = 0; i < titleList.size(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.view.setLongClickable(false);
                    if (Build.VERSION.SDK_INT >= 26) {
                        tab.view.setTooltipText(null);
                    }
                }
            }
        });
        // Registered before selectInitialTab so the initial selection reaches onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
        selectInitialTab();
        return inflate;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme_bg);
    }

    @Override
    public void onDestroyView() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Puts notes back into CacheStore so a recreated dialog finds them again in
        // createContentView.
        if (notes != null) {
            CacheStore.put("DialogNoteBg_notes", notes);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A material page marks currentCover, the gallery page marks currentCoverPath; anything
        // else, or null, is ignored.
        Fragment fragment = getFragmentAt(tab.getPosition());
        if (fragment instanceof MaterialFragment) {
            ((MaterialFragment) fragment).selectMaterial(currentCover);
        } else if (fragment instanceof GalleryFragment){
            ((GalleryFragment) fragment).setSelectedCover(currentCoverPath);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Records the choice and its tab first. In note mode inside NoteEditActivity, it only asks the
     * activity to change the background on the UI thread and returns. Elsewhere in note mode, an
     * IO thread writes the cover id with an empty path, or -1 with the path, then starts sync,
     * notifies progress and shows a toast. In settings mode, it saves the id with a null path, or
     * -1 with the path, and posts BackgroundChangedEvent.
     */
    public void applyNoteCover(NoteBackground cover, String path, int type) {
        setCurrentCover(cover, path);
        setPendingTab(type);
        if (!CollectionUtils.isEmpty(notes)) {
            if (activity instanceof NoteEditActivity) {
                if (ThreadPools.isMainThread()) {
                    ((NoteEditActivity) activity).changeBackground(cover, path, true);
                } else {
                    activity.runOnUiThread(() -> ((NoteEditActivity) activity).changeBackground(cover, path, true));
                }
                return;
            }

            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (cover != null) {
                        NoteDao.getInstance().batchSetCover(notes, cover.getId(), "");
                    } else {
                        // A null path is stored as the empty string.
                        NoteDao.getInstance().batchSetCover(notes, -1, path != null ? path : "");
                    }
                    SyncManager.startSyncDefault();
                    EventBus.getInstance().notifyProgress(2);
                    ToastUtils.show(activity, R.string.set_success);
                }
            });
        } else {
            if (currentCover != null) {
                FontManager.getInstance().saveSettings(currentCover.getId(), null);
            } else {
                FontManager.getInstance().saveSettings(-1, currentCoverPath);
            }
            EventBus.getInstance().post(new BackgroundChangedEvent());
        }
    }

    public NoteBackground getCurrentCover() {
        return currentCover;
    }

    /**
     * Prefers the page the child FragmentManager holds under the adapter's tag, else asks the
     * adapter; any exception, including one before the view exists, is logged and yields null.
     */
    public Fragment getFragmentAt(int position) {
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Fragment fragment = childFragmentManager.findFragmentByTag(pagerAdapter.buildItemTag(viewPager.getId(), position));
            if (fragment == null) {
                return pagerAdapter.getItem(position);
            }
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives an id only for exactly one note and 0 for none or several; notes must already be
     * loaded by createContentView.
     */
    public long getNoteId() {
        return notes.size() == 1 ? notes.get(0).getId() : 0;
    }
}
