/*
 * Runs a font store screen in which a horizontal strip of language tabs and a ViewPager of
 * per-language font pages stay in step, and a local font file can be imported. The tab list and
 * the pager both read the shared `languages` list and `selectedIndex`. A tap on a tab moves the
 * pager, and a swipe of the pager updates the tab highlight. An imported font is copied into the
 * font directory on an IO thread, checked, stored in FontDao and announced on both event buses.
 * The activity then finishes, returning that font's path as its result.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;

import app.bus.MainThreadBus;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.task.notes.R;

import app.common.EventBus;
import app.common.FontManager2;

import app.decoration.SpacingItemDecoration;

import app.events.FontDownloadEvent;

import app.executor.ThreadPools;

import app.rendanex.FontDao;

import app.events.FontChangedEvent;

import app.resource.FontPaths;

import font.store.FontStorePage;

import fontutil.FilePathResolver;
import fontutil.FontValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.calrorex.notes.activity.base.BaseActivity;

import ui.dialog2.BasePanel;

import app.picker.ImagePicker;

import app.common.ColorUtils;
import utils.DensityUtils;
import util.FileUtils;
import utils.StatusBarHelper;
import utils.ToastUtils;

public class FontStoreActivity extends BaseActivity {
    /**
     * Intent extra key under which returnFont puts the chosen font's path in the result.
     */
    public static String EXTRA_FONT_NAME = "font_name";
    private LanguageAdapter languageAdapter;
    private FontPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RecyclerView languageList;
    private CenterLayoutManager layoutManager;
    /**
     * Index of the current tab and page, shared by the pager listener, the tab click handler and
     * the view holders. It starts at 0, which is the English page.
     */
    private int selectedIndex;
    private List<String> languages;
    /**
     * Registered in initView, so openFontPicker only works after initView has run.
     */
    private ActivityResultLauncher<String[]> pickFontLauncher;

    /**
     * Builds the tab titles, which are display names rather than codes, with English first and the
     * device language second. It relies on LinkedHashMap keeping a key's first insertion position
     * when the key is put again. For a device locale "ja_JP", "ja" is inserted early with an empty
     * title, and the later put fills in "日本語" without moving it. The result starts English, 日本語,
     * Русский, and so on.
     */
    private  List<String> getLanguageNames() {
        List<String> languageCodes = new ArrayList<>();
        languageCodes.add("en");
        languageCodes.add("ru");
        languageCodes.add("hi");
        languageCodes.add("ko");
        languageCodes.add("fa");
        languageCodes.add("ar");
        languageCodes.add("ja");
        languageCodes.add("fr");
        languageCodes.add("es");
        languageCodes.add("pt");
        languageCodes.add("zh");
        languageCodes.add("zh_TW");
        String locale = Locale.getDefault().toString();
        String currentLang = locale.substring(0, 2);
        // Insertion order puts the device language right after English
        LinkedHashMap<String, String> languagesMap = new LinkedHashMap<>();
        languagesMap.put("en", "English");
        // An English device adds nothing here, so the fixed order from the later puts is used
        // unchanged.
        if (!currentLang.equals(languageCodes.get(0))) {
            if (currentLang.equals("zh")) {
                // Traditional Chinese is chosen for Taiwan and Hong Kong locales, and Simplified
                // for any other "zh" locale. Both keys are put again below, which keeps this early
                // position.
                if (locale.equals("zh_TW") || locale.equals("zh_HK")) {
                    languagesMap.put("zh_TW", "繁体中文");
                } else {
                    languagesMap.put("zh", "简体中文");
                }
            } else {
                // Languages outside the supported list add no early entry and simply keep the
                // default order.
                if (languageCodes.contains(currentLang)) {
                    languagesMap.put(currentLang, "");
                }
            }
        }
        languagesMap.put("ru", "Русский");
        languagesMap.put("hi", "हिन्दी");
        languagesMap.put("ko", "한국어");
        languagesMap.put("fa", "فارسی");
        languagesMap.put("ar", "لغة عربية");
        languagesMap.put("ja", "日本語");
        languagesMap.put("fr", "Français");
        languagesMap.put("es", "Español");
        languagesMap.put("pt", "Português");
        languagesMap.put("zh", "简体中文");
        languagesMap.put("zh_TW", "繁体中文");

        List<String> fontList = new ArrayList<>();
        for (String code : languagesMap.keySet()) {
            fontList.add(languagesMap.get(code));
        }
        return fontList;
    }

    public static void start(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, FontStoreActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * When a fragment is given, the result is delivered to that fragment's onActivityResult;
     * otherwise it goes to the activity's.
     */
    public static void startFromFragment(BaseActivity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(activity, FontStoreActivity.class);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_font_store;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarHelper.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.p_text);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The document picker callback gets a null uri when the user cancels, and in that case
        // nothing happens. The copy, validation and database insert run on the IO executor to keep
        // disk work off the main thread.
        pickFontLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new androidx.activity.result.ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                if (uri != null) {
                    ThreadPools.getIoExecutor().execute(new Runnable() {
                        public void run() {
                            String realPath = FilePathResolver.getFileName(FontStoreActivity.this, uri);
                            if (realPath != null) {
                                // Keeps only the last path segment of the resolved name, so a name
                                // with directory parts cannot place the file outside FONT_DIR.
                                realPath = new File(realPath).getName();
                            }
                            String destPath = FontPaths.FONT_DIR + realPath;
                            // Second guard: the resolved destination must canonicalise to a path
                            // strictly inside the font directory, otherwise the import stops with
                            // an error toast.
                            if (!isInsideDir(FontPaths.FONT_DIR, destPath)) {
                                ToastUtils.show(FontStoreActivity.this, R.string.p_load_error);
                                return;
                            }

                            Intent data = new Intent();
                            data.setDataAndType(uri, "font/*");
                            ImagePicker.PickParams params = new ImagePicker.PickParams();
                            params.setMode(ImagePicker.MODE_FILE);
                            params.setOutputPath(destPath);
                            // The picker helper is given the source uri and destination path in
                            // file mode. Only when it reports success is the destination checked
                            // as a usable font.
                            if (ImagePicker.handle(FontStoreActivity.this, data, params).isSuccess()) {
                                if (!FontValidator.isValid(destPath)) {
                                    // An invalid file is deleted so a bad copy is not left in the
                                    // font directory.
                                    FileUtils.delete(new File(destPath));
                                    ToastUtils.show(FontStoreActivity.this, R.string.p_load_error);
                                    return;
                                }

                                FontEntity fontEntity = new FontEntity();
                                fontEntity.setPath(destPath);
                                fontEntity.setCategory("Local");
                                fontEntity.setName(util.FileUtils.getFileName(destPath, false));
                                // The negated timestamp means a later import has a smaller sort
                                // order than an earlier one.
                                fontEntity.setSortOrder(-System.currentTimeMillis());
                                FontDao.getInstance().insertFont(fontEntity);

                                // Both buses are notified, so listeners registered on either one
                                // learn that the font set changed.
                                MainThreadBus.getInstance().post(new FontChangedEvent());
                                EventBus.getInstance().post(new FontDownloadEvent());

                                // setResult and finish run on the UI thread, after the insert and
                                // the event posts have completed on the IO thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        returnFont(fontEntity);
                                    }
                                });
                            } else {
                                ToastUtils.show(FontStoreActivity.this, R.string.p_load_error);
                            }
                        }
                    });
                }
            }
        });

        View importView = view.findViewById(R.id.btn_import_local_fonts);
        // Light grey background with a translucent dark pressed state and a 16dp corner radius.
        importView.setBackground(ColorUtils.createSelector(0xFFF5F5F5, 0x33000000, DensityUtils.dp2px(this, 16.0f)));
        importView.setOnClickListener(v -> openFontPicker());

        // Must be filled before the adapters are attached, because both of them size themselves
        // from this list.
        languages = getLanguageNames();

        int space = DensityUtils.dp2px(this, 8.0f);
        languageList = rootView.findViewById(R.id.rv_language_type);
        languageList.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        layoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        languageList.setLayoutManager(layoutManager);
        languageAdapter = new LanguageAdapter(this);
        languageList.setAdapter(languageAdapter);

        viewPager = rootView.findViewById(R.id.viewPager);
        pagerAdapter = new FontPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guard stops a loop. When a tab click calls setCurrentItem, selectedIndex
                // already matches, so this branch does not run again.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    languageAdapter.refreshChecked();
                    // Scrolls the tab strip so the tab for the new page comes into view.
                    layoutManager.smoothScrollToPosition(languageList, new RecyclerView.State(), position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Analytics.init();
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check.
     * Appending the separator rejects siblings that share a prefix. With base /data/fonts,
     * /data/fonts/a.ttf passes but /data/fontsX/a.ttf and /data/fonts itself fail. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void openFontPicker() {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        if (mimeTypeMap.getMimeTypeFromExtension("ttf") == null) {
            pickFontLauncher.launch(new String[]{"*/*"});
        } else {
            pickFontLauncher.launch(new String[]{"font/*"});
        }
    }

    public void returnFont(FontEntity fontEntity) {
        Intent data = new Intent();
        // The returned value is whatever FontManager2.getFontPath yields for the entity, not its
        // display name.
        data.putExtra(EXTRA_FONT_NAME, FontManager2.getFontPath(fontEntity));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Creates one page per language tab, in the same order, so a pager position and a tab position
     * refer to the same language.
     */
    private class FontPagerAdapter extends PagerAdapter {
        private BaseActivity activity;

        public FontPagerAdapter(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return languages == null ? 0 : languages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Pages are keyed by the panel object itself, so a view belongs to a key when it is
            // that panel's view.
            return view == ((BasePanel) o).getView();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page receives the tab's display name, not a language code.
            FontStorePage panel = new FontStorePage(activity, languages.get(position));
            panel.show(container);
            return panel;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((BasePanel) object).hide();
        }
    }

    public class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {

        private BaseActivity activity;

        public LanguageAdapter(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * Sends the "check" payload to every item, so bound holders only update their selected
         * state instead of rebinding their text.
         */
        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_rv_type, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            holder.bindTitle(position);
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind, which the superclass sends to the
            // two-argument onBindViewHolder. Any payload only refreshes the highlight.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public int getItemCount() {
            return languages == null ? 0 : languages.size();
        }
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type);
            itemView.setOnClickListener(this);
        }

        public void bindTitle(int position) {
            titleView.setText(languages.get(position));
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // The selected state drives the title's selector styling. Only the tab at
            // selectedIndex is marked.
            titleView.setSelected(selectedIndex == position);
        }

        @Override
        public void onClick(View v) {
            // Tab clicks and page swipes keep each other in step through selectedIndex. Changing
            // the page without animation jumps straight to the tapped language.
            int position = getAdapterPosition();
            if (selectedIndex != position) {
                selectedIndex = position;
                viewPager.setCurrentItem(selectedIndex, false);
                languageAdapter.refreshChecked();
                layoutManager.smoothScrollToPosition(languageList, new RecyclerView.State(), position);
            }
        }
    }
}
