/*
 * Runs on the main thread after FontTypeLayout.search has fetched the fonts, and picks which font
 * to select before handing the list to the layout's adapter. With a non-empty keyword, the
 * selection is the index CollectionUtils.indexOf returns for fonts whose name contains the
 * keyword. An empty or null keyword selects index 0. refreshSelection then scrolls to the chosen
 * font.
 */
package net.calrorex.notes.view.inputstyle;

import android.text.TextUtils;

import app.common.CollectionUtils;
import utils.StringUtils;

import app.common.FontManager2;

import java.util.List;

class FontSearchTask implements Runnable {
    final FontTypeLayout layout;
    final String keyword;
    final List fonts;

    FontSearchTask(FontTypeLayout layout, String keyword, List fonts) {
        this.layout = layout;
        this.keyword = keyword;
        this.fonts = fonts;
    }

    @Override
    public void run() {
        if (layout.adapter != null) {
            if (!TextUtils.isEmpty(keyword)) {
                layout.selectedIndex = CollectionUtils.indexOf(fonts, new CollectionUtils.ItemMatcher<FontManager2.FontData>() {
                    @Override
                    public boolean matches(FontManager2.FontData font) {
                        return StringUtils.contains(font.getName(), keyword);
                    }
                });
            } else {
                layout.selectedIndex = 0;
            }
            layout.adapter.setFonts(fonts);
            layout.refreshSelection();
        }
    }
}
