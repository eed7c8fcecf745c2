/*
 * Lazily created singleton that measures character width and line geometry for the editor. Until
 * init runs, charWidth stays 32 and charsPerLine and lineWidth stay 0.
 */
package com.prisario.richeditorlibrary.editor;

import android.content.Context;
import android.graphics.Paint;

import utils.DensityUtils;
import utils.ScreenUtils;

/**
 * 编辑器度量指标（单例）
 * 计算恒量：单字宽度、每行字数、单行宽度
 */
public final class EditorMetrics {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile EditorMetrics instance;

    /** 每个字符的宽度 */
    private int charWidth = 32;

    /** 每行列数（恒量容器） */
    private int charsPerLine;

    /** 单行像素宽度（charsPerLine × charWidth） */
    private int lineWidth;

    private boolean initialized = false;

    private EditorMetrics() {
    }

    public static EditorMetrics getInstance() {
        if (instance == null) {
            synchronized (EditorMetrics.class) {
                if (instance == null) {
                    instance = new EditorMetrics();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化度量指标
     * @param context 上下文（用于获取屏幕宽度和dp转px）
     */
    public void init(Context context) {
        // The flag is set before measuring, so every later call returns at once, even with a
        // different Context.
        if (initialized) {
            return;
        }
        initialized = true;

        // 1. 计算单字宽度：16sp
        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.spToPx(context, 16F));
        // Width of "A" at 16sp, truncated to whole pixels.
        charWidth = (int) paint.measureText("A");
        if (charWidth <= 0) {
            // 降级：使用固定 16dp 作为单字宽度
            charWidth = DensityUtils.dpToPx(context, 16F);
        }

        // 2. 计算行宽度和每行字数
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int rowPadding = DensityUtils.dpToPx(context, 25F) * 2; // 左右各 25dp
        int availableWidth = screenWidth - rowPadding ;
        // Half of the screen width left after 25dp padding on each side. Example: 1080px screen at
        // density 3 gives padding 150, available 930, lineWidth 465.
        lineWidth = availableWidth  / 2;
        // Ceiling division. With charWidth 27: (465 + 26) / 27 = 18 characters, so lineWidth is
        // recomputed as 18 × 27 = 486.
        charsPerLine = ((lineWidth + charWidth - 1) / charWidth);

        // 3. 重算行宽度（保证是charWidth整数倍）
        lineWidth = charsPerLine * charWidth;
    }

    public int getCharWidth() {
        return charWidth;
    }

    public int getCharsPerLine() {
        return charsPerLine;
    }

    public int getLineWidth() {
        return lineWidth;
    }
}
