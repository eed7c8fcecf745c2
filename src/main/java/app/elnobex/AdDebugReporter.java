/*
 * Builds a plain-text debug report of the ad setup: SDK versions, the app wall flag, ad
 * initialisation config, the last recorded parameters of the enter, jump and exit ad controllers,
 * and the ad unit ids. A lazily created singleton keeps those last parameters, and recordAdParams
 * fills them only when Logger2.isDebug is true. getDebugInfo combines them with the global configs
 * in a fixed order. Each section is a heading, then lines indented by two spaces, then a blank
 * line.
 */
package app.elnobex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import utils.AppHolder;
import utils.Logger2;

import java.util.Map;

import advconfig.AdConfig;
import advconfig.AdManager;
import advconfig.AdStrings;

import advcontrol.AdController;
import advcontrol.EnterAdController;
import advcontrol.ExitAdController;
import advcontrol.JumpAdController;

import advparams.EnterAdParams;
import advparams.ExitAdParams;
import advparams.JumpAdParams;

import app.wall2.AppWallConfig;
import app.wall2.AppWallManager;

/**
 * 广告调试信息汇总
 */
public class AdDebugReporter {
    /**
     * Created on the first getInstance call and never reset.
     */
    private static AdDebugReporter instance;
    /**
     * These three stay null until recordAdParams sees the matching controller type. While null,
     * the report prints a placeholder line for that section.
     */
    private EnterAdParams enterParams;
    private JumpAdParams jumpParams;
    private ExitAdParams exitParams;

    /**
     * Prints one indented line per string from getParams, in the order returned.
     */
    private void appendEnterParams(Context context, StringBuilder builder) {
        builder.append("进入广告运行参数");
        if (enterParams != null) {
            for (String param : enterParams.getParams()) {
                builder.append("\n  ").append(param);
            }
        } else {
            builder.append("\n  尚未调用");
        }
        builder.append("\n\n");
    }

    private void appendExitParams(Context context, StringBuilder builder) {
        builder.append("退出广告运行参数");
        if (exitParams != null) {
            for (String param : exitParams.getParams()) {
                builder.append("\n  ").append(param);
            }
        } else {
            builder.append("\n  尚未调用");
        }
        builder.append("\n\n");
    }

    private void appendJumpParams(Context context, StringBuilder builder) {
        builder.append("应用内跳转广告运行参数");
        if (jumpParams != null) {
            for (String param : jumpParams.getParams()) {
                builder.append("\n  ").append(param);
            }
        } else {
            builder.append("\n  尚未调用");
        }
        builder.append("\n\n");
    }

    /**
     * Adds one "key:id" line per group, in the map's iteration order. An empty map leaves only the
     * heading.
     */
    private void appendAdIds(Context context, StringBuilder builder) {
        builder.append("广告Id");
        for (Map.Entry<String, AdmobIdGroup> entry : RequestBuilder.getAdmobIdGroups().entrySet()) {
            builder.append("\n  ")
                .append(entry.getKey())
                .append(":")
                .append(entry.getValue().getId());
        }
        builder.append("\n\n");
    }

    private void appendAdInitParams(Context context, StringBuilder builder) {
        AdConfig adInitParams = AdManager.getInstance().getAdConfig();
        builder.append("广告初始化参数");
        builder.append("\n  ").append("GooglePlay评星:").append(adInitParams.getGooglePlayRating());
        builder.append("\n  ").append("广告静音:").append(adInitParams.isAdMuted());
        for (String adSwitch : adInitParams.getAdSwitches()) {
            // The first-launch prefix is tested first because "type_fs_..." also starts with
            // "type_". Replacement is plain substring matching, so "type_12" becomes the Banner
            // label followed by "2". Codes that match no pattern print unchanged.
            if (adSwitch.startsWith("type_fs_")) {
                adSwitch = adSwitch.replace("type_fs_4", "所有原生广告(首次启动)")
                    .replace("type_fs_1", "所有Banner广告(首次启动)")
                    .replace("type_fs_2", "所有插页广告(首次启动)")
                    .replace("type_fs_5", "所有视频激励广告(首次启动)")
                    .replace("type_fs_6", "所有开屏广告(首次启动)")
                    .replace("type_fs_8", "所有列表原生广告(首次启动)");
            } else if (adSwitch.startsWith("type_")) {
                adSwitch = adSwitch.replace("type_4", "所有原生广告")
                    .replace("type_1", "所有Banner广告")
                    .replace("type_2", "所有插页广告")
                    .replace("type_5", "所有视频激励广告")
                    .replace("type_6", "所有开屏广告")
                    .replace("type_8", "所有列表原生广告");
            }
            builder.append("\n  ").append("开关:").append(adSwitch);
        }
        for (String preloadUnit : adInitParams.getPreloadUnits()) {
            builder.append("\n  ").append("预加载:").append(preloadUnit);
        }
        for (String splashUnit : adInitParams.getSplashUnits()) {
            builder.append("\n  ").append("开屏:").append(splashUnit);
        }
        for (String keepOpenedUnit : adInitParams.getOnlineEnabledUnits()) {
            builder.append("\n  ").append("线上开启:").append(keepOpenedUnit);
        }
        for (String feedbackUnit : adInitParams.getFeedbackUnits()) {
            builder.append("\n  ").append("反馈:").append(feedbackUnit);
        }
        builder.append("\n\n");
    }

    private void appendAppWallParams(Context context, StringBuilder builder) {
        AppWallConfig appWallConfig = AppWallManager.getInstance().getConfig();
        builder.append("AppWall初始化参数");
        builder.append("\n  ").append("enable:").append(appWallConfig.isEnabled());
        builder.append("\n\n");
    }

    private void appendAdVersion(Context context, StringBuilder builder) {
        builder.append("广告版本");
        // The main version is appended before the try, so it appears even if reading the metadata
        // fails.
        builder.append("\n  ").append(context.getString(AdStrings.adVersion));
        try {
            // A missing package or null metaData throws inside the try. The catch logs it, and any
            // versions already appended stay in the report.
            Bundle metaData = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo.metaData;
            String fbVersion = metaData.getString("com.prisario.ads.fb.version");
            if (fbVersion != null) {
                builder.append(" & fb:").append(fbVersion);
            }
            String pangleVersion = metaData.getString("com.prisario.ads.pangle.version");
            if (pangleVersion != null) {
                builder.append(" & pangle:").append(pangleVersion);
            }
        } catch (Exception e) {
            Logger2.logError("AdvTest", e);
        }
        builder.append("\n\n");
    }

    public static AdDebugReporter getInstance() {
        // The outer check skips the lock once the instance exists. The inner one stops two threads
        // that both passed the first check from creating two instances.
        if (instance == null) {
            synchronized (AdDebugReporter.class) {
                if (instance == null) {
                    instance = new AdDebugReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The section order here sets the order of the report.
     */
    public String getDebugInfo() {
        StringBuilder builder = new StringBuilder();
        Application application = AppHolder.getInstance().getApplication();
        appendAdVersion(application, builder);
        appendAppWallParams(application, builder);
        appendAdInitParams(application, builder);
        appendEnterParams(application, builder);
        appendJumpParams(application, builder);
        appendExitParams(application, builder);
        appendAdIds(application, builder);

        return builder.toString();
    }

    public void recordAdParams(String sceneName, AdController controller) {
        // Outside debug, nothing is recorded, so the three controller sections keep their
        // placeholders. Each call replaces the earlier entry of the same kind, and other
        // controller types are ignored.
        if (Logger2.isDebug) {
            if (controller instanceof EnterAdController) {
                enterParams = new EnterAdParams(sceneName, (EnterAdController) controller);
            } else if (controller instanceof ExitAdController) {
                exitParams = new ExitAdParams(sceneName, (ExitAdController) controller);
            } else if (controller instanceof JumpAdController) {
                jumpParams = new JumpAdParams(sceneName, (JumpAdController) controller);
            }
        }
    }

}
