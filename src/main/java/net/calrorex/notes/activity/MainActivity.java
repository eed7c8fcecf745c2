/*
 * Hosts the main screen: a side drawer holding MoreFragment and a content area whose pages are
 * swapped by showFragment. initView builds the drawer. On first creation only, it installs the
 * all-notes list, refreshes the notification-bar service and offers the ad-choice dialog. Back
 * presses unwind in a fixed order: list selection mode, then the open drawer, then a return to the
 * all-notes list, then the back stack, and only then the exit interstitial. Page switches and
 * launches of the app's own activities mark an ad as pending in AdManager.
 */
package net.calrorex.notes.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.richeditorlibrary.service.NoteService;
import com.task.notes.R;

import utils.ClassUtils;
import utils.DensityUtils;

import app.prefs.store.AdManager;
import app.prefs.store.AppSettings;

import app.common.AppUtils;

import app.notes.list.MoreFragment;
import app.notes.list.NoteListFragment;
import app.notes.list.NoteListFragment2;

import app.fragment.sheet.BaseActivityFragment;

import app.event.ThemeManager;

import app.theme2.AppInitializer;

import app.update.UpdateChecker;

import ui.insets.NavigationBarColorListener;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;

public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    /**
     * Static flag that is true from initView until onDestroy.
     */
    public static boolean isActive;

    private void setupMenu(Bundle savedInstanceState, boolean shouldOpenMenu) {
        View menuContainer = findViewById(R.id.main_menu);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menuContainer.getLayoutParams();

        // The drawer is 280 dp wide on small screens and 320 dp otherwise.
        if (AppUtils.isSmallScreen(this)) {
            params.width = DensityUtils.dp2px(this, 280);
        } else {
            params.width = DensityUtils.dp2px(this, 320);
        }
        menuContainer.setLayoutParams(params);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerElevation(DensityUtils.dp2px(this, 4.0F));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // When restoring with show_menu true, the drawer is reopened without animation.
        if (shouldOpenMenu) {
            drawerLayout.openDrawer(Gravity.LEFT, false);
        }

        // Fragments are installed only on first creation. After recreation the fragment manager
        // restores them, and replacing them here would discard that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_menu, new MoreFragment(), MoreFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_container, NoteListFragment2.newInstance(Label.ALL_NOTE), NoteListFragment2.class.getSimpleName())
                    .commit();

            if (AppSettings.getInstance().isNotificationBarEnabled()) {
                NoteService.launchAction(this, "action_update_notification");
            }
        }
        // Consume touches so they don't reach the content behind the menu
        findViewById(R.id.main_menu).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The update check runs on every creation and is given the saved state. The ad-choice
        // dialog appears only on first creation.
        UpdateChecker.getInstance().check(this, savedInstanceState);
        if (savedInstanceState == null) {
            AdManager.showAdChoiceDialog(this);
        }
    }


    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }


    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }


    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }


    public void applyNavigationBarColor(BaseActivityFragment fragment, boolean isNoteList) {
        // Does nothing when theming is off for this activity or when the root view cannot take a
        // navigation bar color.
        if (!shouldApplyTheme() || !(rootView instanceof NavigationBarColorListener))
            return;
        // A dark bar (0xFF303030) is used only for the note list in a dark theme. Everything else
        // is transparent.
        int color = isNoteList && !ThemeManager.getInstance().getTheme().isLightMode() ? 0xFF303030 : Color.TRANSPARENT;
        ((NavigationBarColorListener) rootView).setNavigationBarColor(color);
    }


    public void openDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        isActive = true;
        setupMenu(savedInstanceState, savedInstanceState != null && savedInstanceState.getBoolean("show_menu"));
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }


    @Override
    public void showFragment(BaseActivityFragment f, boolean addToBackStack) {
        Fragment current = getCurrentFragment();
        // Showing the page already on screen is a no-op. The exception is NoteListFragment2, which
        // is always replaced so that a new list instance, for example one for another label, takes
        // over.
        if (current != null && current.getClass().equals(f.getClass()) && !(current instanceof NoteListFragment2))
            return;
        // Set on every real page switch, before the transaction is committed.
        AdManager.setAdPending(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment_container, f, f.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The content fragment and the drawer fragment both receive every result, so each one has
        // to check the request code itself.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        fragment = getSupportFragmentManager().findFragmentById(R.id.main_menu);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // While a NoteListFragment is in selection mode, the first back press only leaves that
        // mode.
        if (current instanceof NoteListFragment && ((NoteListFragment) current).isSelectionMode()) {
            ((NoteListFragment) current).setSelectionMode(false, null);
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        // Any page other than the "all notes" list goes back to that list first
        boolean isNotAllNotesPage = current != null
                && (!(current instanceof NoteListFragment2) || !((NoteListFragment2) current).isAllNotes());
        // Example: on a NoteListFragment2 for a label other than all notes, or on any other page,
        // back swaps in the all-notes list without adding to the back stack and marks that entry
        // in the drawer with index -1. With no current fragment, this branch is skipped.
        if (isNotAllNotesPage) {
            showFragment(NoteListFragment2.newInstance(Label.ALL_NOTE), false);
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_menu);
            if (f instanceof MoreFragment) {
                ((MoreFragment) f).selectMenu(-1, Label.ALL_NOTE);
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // On the all-notes list with an empty back stack, back goes to the exit interstitial.
            // super is not called, so the activity is not finished here; AppInitializer.release
            // runs from the interstitial's callback.
            AdManager.showExitInterstitial(this, new Runnable() {
                @Override
                public void run() {
                    new AppInitializer().release();
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Checked after the launch. Only explicit intents whose target class extends BaseActivity
        // mark an ad as pending, and implicit intents have no component, so they are skipped.
        ComponentName component = intent.getComponent();
        if (component != null && ClassUtils.isSubclassOf(component.getClassName(), BaseActivity.class)) {
            AdManager.setAdPending(true);
        }
    }
}
