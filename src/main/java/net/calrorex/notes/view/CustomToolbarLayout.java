/*
 * A vertical LinearLayout that inflates a layout whose first child must be a Space and whose
 * second must be a Toolbar; both are picked up in onFinishInflate. setupToolbar, reached directly
 * or through setupBackButton and setTitleResource, collapses the spacer to zero height and
 * installs the toolbar as the activity's support action bar. It also sets the navigation icon and
 * its click handler. After that, setTitle and setSubTitle go through the returned ActionBar, and
 * before it they go straight to the Toolbar. The tint helpers recolour the navigation and overflow
 * icons, and unbindToolbar passes the toolbar to ThemeManager.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import utils.StatusBarHelper;
import com.task.notes.R;

import app.event.ThemeManager;

/**
 * 自定义的Toolbar，里面包含一个自定义的状态栏Spacer
 */
public class CustomToolbarLayout extends LinearLayout {
    //透明的Spacer用于设置其高度为状态栏高度
    private Space spacer;
    //Toolbar
    private Toolbar toolbar;
    //ActionBar
    private ActionBar actionBar;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // The inflated children are appended to this layout in order, which is the order
        // onFinishInflate reads by index.
        inflate(getContext(), R.layout.layout_custom_toolbar, this);
    }

    /**
     * 把View的高度设置为状态栏高度，或者设置为0
     * @param view 要设置高度的View
     * @param SystemWindow 是否使用状态栏高度
     */
    public static void applyStatusBarHeight(View view, boolean SystemWindow) {
        // Below API 19 the view's layout params are left unchanged.
        if(Build.VERSION.SDK_INT < 19) {
            return;
        }
        LinearLayout.LayoutParams lp;
        if(SystemWindow){
            // The height is the status bar height from StatusBarHelper, and the width matches the
            // parent.
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, StatusBarHelper.getStatusBarHeight(view.getContext()));
        } else {
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        }
        if(view != null) {
            view.setLayoutParams(lp);
        }
    }

    /**
     * 设置标题资源
     * @param atc 活动
     * @param resId 标题文字资源
     */
    public void setTitleResource(AppCompatActivity atc, int resId){
        // Resolves the string id, then sets up a back button with that title.
        setupBackButton(atc, atc.getString(resId));
    }

    /**
     * 设置一个返回按钮
     * @param atc Activity
     * @param title 标题
     */
    public void setupBackButton(final AppCompatActivity atc, String title){
        // Clicking the back icon runs the activity's onBackPressed.
        setupToolbar(atc, title, R.drawable.ic_editor_back_24dp, new OnClickListener() {
            @Override
            public void onClick(View v) {
                atc.onBackPressed();
            }
        });
    }

    /**
     * 设置工具栏
     * @param atc 活动
     * @param title 标题
     * @param navigationIcon 导航条图标
     * @param onClickListener 导航条图标点击事件
     */
    public void setupToolbar(AppCompatActivity atc, String title, @DrawableRes int navigationIcon, OnClickListener onClickListener){
        // The spacer is collapsed to 0 on every setup, so the toolbar sits at the top of this
        // layout.
        applyStatusBarHeight(spacer, false);
        toolbar.setTitle(title);
        // This must come before getSupportActionBar, which then returns the ActionBar backed by
        // this toolbar.
        atc.setSupportActionBar(toolbar);
        //获取设置后的ActionBar
        actionBar = atc.getSupportActionBar();
        // A navigationIcon of 0 leaves the existing icon and listener unchanged, so the listener
        // passed in is ignored.
        if(navigationIcon != 0 ) {
            toolbar.setNavigationIcon(navigationIcon);
            toolbar.setNavigationOnClickListener(onClickListener);
        }
        // Closes any overflow menu that is still open.
        toolbar.dismissPopupMenus();
    }

    /**
     * 销毁Toolbar
     */
    public void unbindToolbar(){
        ThemeManager.getInstance().unbindToolbar(toolbar);
    }

    /**
     * 获得Toolbar
     * @return Toolbar
     */
    public Toolbar getToolbar(){
        return toolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Depends on the inflated layout order: a Space at index 0 and a Toolbar at index 1, or
        // the casts fail.
        spacer = (Space)getChildAt(0);
        toolbar = (Toolbar)getChildAt(1);
        // The title style is applied once, right after inflation.
        toolbar.setTitleTextAppearance(getContext(), R.style.AppToolbarTitle);

    }

    /**
     * 设置导航的图标
     * @param resId 图标资源Id
     */
    public void setNavigationIcon(@DrawableRes int resId){
        toolbar.setNavigationIcon(resId);
    }

    /**
     * 设置导航图标的颜色
     * @param color 颜色
     */
    public void setNavigationIconColor(@ColorInt int color){
        // toolbar is null until onFinishInflate has run, so the call is then ignored.
        if(toolbar != null){
            Drawable navIcon = toolbar.getNavigationIcon();
            if(navIcon != null){
                DrawableCompat.setTint(navIcon, color);
                // The tinted drawable is set back on the toolbar so that the new colour is shown.
                toolbar.setNavigationIcon(navIcon);
            }
        }
    }

    /**
     * 设置toolbar中overflow的图标颜色
     * @param color 图标颜色
     */
    public void setOverflowIconColor(@ColorInt int color){
        if(toolbar != null){
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if(overflowIcon != null){
                DrawableCompat.setTint(overflowIcon, color);
                toolbar.setOverflowIcon(overflowIcon);
            }
        }
    }

    /**
     * 设置副标题
     * @param subtitle 副标题
     */
    public void setSubTitle(String subtitle){
        // actionBar is set only by setupToolbar, so before that call the subtitle goes to the
        // Toolbar.
        if(actionBar != null){
            //优先尝试设置到ActionBar上
            actionBar.setSubtitle(subtitle);
        } else {
            //再没有ActionBar,尝试设置到Toolbar上
            toolbar.setSubtitle(subtitle);
        }
    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitle(String title){
        // Uses the same routing as setSubTitle: the ActionBar after setupToolbar, the Toolbar
        // before it.
        if(actionBar != null){
            //优先尝试设置到ActionBar上
            actionBar.setTitle(title);
        } else {
            //再没有ActionBar,尝试设置到Toolbar上
            toolbar.setTitle(title);
        }

    }
}
