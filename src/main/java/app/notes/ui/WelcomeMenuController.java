/*
 * Manages the main screen's satellite menu, which has an add button and three item icons, and a
 * bouncing welcome image. The image is shown and animated only while AppUtils.isFreshInstall and
 * the show-welcome setting are both true; otherwise it is hidden and its animator cancelled. A
 * click with index -1 while the image is visible turns the setting off for good. Indices 0 to 2 go
 * to the MenuClickListener. pauseAnimation and resumeAnimation stop and restart the bounce.
 * animateMenuVisibility slides the menu out while the list is dragged and back when scrolling
 * stops.
 */
package app.notes.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import app.common.AppUtils;
import app.event.Theme;
import app.prefs.store.AppSettings;

import utils.ReceiverRegistrar;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.view.SatelliteMenu.SatelliteMenu;

public class WelcomeMenuController implements SatelliteMenu.OnItemClickListener {

    private final SatelliteMenu satelliteMenu;
    private BaseActivity activity;
    private View welcomeImage;
    private View menuParent;
    private ValueAnimator animator;
    private MenuClickListener listener;

    public WelcomeMenuController(BaseActivity baseActivity, View menuParent) {
        this.activity = baseActivity;
        welcomeImage = menuParent.findViewById(R.id.welcome_image);
        // In right-to-left layouts, the image's "bg" child gets a separate RTL drawable.
        if (ReceiverRegistrar.isRtl(baseActivity))
            welcomeImage.findViewById(R.id.bg).setBackgroundResource(R.mipmap.welcome_image_rtl);
        this.menuParent = menuParent.findViewById(R.id.menu_parent_view);
        List<Integer> drawableId = new ArrayList<>();
        drawableId.add(R.mipmap.main_menu_camera);
        drawableId.add(R.mipmap.main_menu_list);
        drawableId.add(R.mipmap.main_menu_edit);
        satelliteMenu = this.menuParent.findViewById(R.id.satellite_menu);
        satelliteMenu.getmBuilder().setMainIcon(R.mipmap.main_menu_add).setItemIcons(drawableId).setOnItemClickListener(this).build();
        updateAnimation();
    }

    private void hideWelcome() {
        welcomeImage.setVisibility(View.GONE);
        if (animator != null && animator.isRunning())
            animator.cancel();
    }

    // Shows the bouncing welcome hint while it is still enabled, otherwise hides it.
    private void updateAnimation() {
        if (AppUtils.isFreshInstall(activity) && AppSettings.getInstance().isShowWelcome()) {
            welcomeImage.setVisibility(View.VISIBLE);
            // The animator is built once and reused, so repeated calls only start it when it is
            // not already running.
            if (animator == null) {
                // Negative translationY moves the view up, so each 2000 ms cycle lifts the image
                // 25 pixels and brings it back down.
                animator = ValueAnimator.ofInt(0, -25, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentTranslateValue = (int) animation.getAnimatedValue();
                        welcomeImage.setTranslationY(currentTranslateValue);
                    }
                });
                // RESTART with INFINITE repeats until hideWelcome or pauseAnimation cancels it.
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(2000);
            }
            if (!animator.isRunning()) {
                animator.start();
            }
        } else
            hideWelcome();
    }

    public void applyTheme(Theme theme) {
    }

    public void closeMenu() {
        if (satelliteMenu.isExpanded()) {
            satelliteMenu.collapse();
        }
    }

    @Override
    public void onItemClick(int i) {
        // The visibility check means the setting is written only when the hint is actually on
        // screen.
        if (i == -1 && welcomeImage.getVisibility() == View.VISIBLE) {
            AppSettings.getInstance().setShowWelcome(false);
            hideWelcome();
        }
        // Other indices are ignored, and clicks are dropped while no listener is set.
        if (i == 0 || i == 1 || i == 2) {
            if (listener != null) {
                listener.onItemClick(i);
            }
        }
    }

    public void pauseAnimation() {
        // cancel leaves the image where it was at that moment, and resumeAnimation starts the
        // cycle again from its beginning.
        if (welcomeImage != null && welcomeImage.getVisibility() == View.VISIBLE) {
            if (animator != null && animator.isRunning())
                animator.cancel();
        }
    }

    public void resumeAnimation() {
        // Checks the settings again first, so a hint dismissed in the meantime is hidden rather
        // than restarted.
        updateAnimation();
        if (welcomeImage != null && welcomeImage.getVisibility() == View.VISIBLE) {
            if (animator != null && !animator.isRunning())
                animator.start();
        }
    }

    public void animateMenuVisibility(RecyclerView recyclerView, int newState) {
        // Only DRAGGING and IDLE are handled; a SETTLING fling leaves the menu as it was until
        // scrolling comes to rest.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Moves the menu from its position down by its own height. setFillAfter keeps the end
            // position, and the visibility becomes GONE as the slide starts.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            translateAnimation.setDuration(500L);
            translateAnimation.setFillAfter(true);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            satelliteMenu.startAnimation(translateAnimation);
            satelliteMenu.setVisibility(View.GONE);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The reverse slide, from one menu height below back to its place, as the menu is made
            // visible again.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(500L);
            translateAnimation.setFillAfter(true);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            satelliteMenu.startAnimation(translateAnimation);
            satelliteMenu.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public void setMenuVisible(boolean visible) {
        // Hiding the menu also hides the welcome image and stops its animator; showing it checks
        // the welcome settings again.
        menuParent.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible)
            updateAnimation();
        else
            hideWelcome();
    }

    public interface MenuClickListener {
        void onItemClick(int i);
    }
}
