/*
 * Static helpers used across the app: launching other apps (browser, dialer, camera, email,
 * content picker), building date and time patterns from user settings, month and year date
 * arithmetic, search-term highlighting, and small view and device queries. The five launching
 * methods first call setInForeground(false) on AppLockManager and then start an intent. They print
 * or toast failures instead of throwing. Formatted dates flow from formatDateWith and
 * formatTimeOnly through getDatePattern, which passes the stored date-format code to
 * buildDatePattern, and through getTimePattern, which picks 24-hour or 12-hour text. nextMonth and
 * nextYear use isValidDate to detect shifted dates that do not exist.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.richeditorlibrary.editor.span.SearchBackgroundColorSpan;
import com.task.notes.R;

import app.ads.AppLockManager;
import app.prefs.store.AppSettings;
import app.util.AppHolder;
import app.common.CollectionUtils;
import app.util.DateFormatter;
import utils.StringUtils;
import utils.ToastUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class AppUtils {
    public static void openWebPage(Activity activity, String url) {
        try {
            AppLockManager.getInstance().setInForeground(false);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.BROWSABLE");
            if (!url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://")) {
                intent.setData(Uri.parse("https://" + url));
            } else {
                final String[] urlSlices = url.split("://");
                intent.setData(Uri.parse(urlSlices[0].toLowerCase() + "://" + urlSlices[1]));
            }
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Writes the layout params only when the height actually differs, because setLayoutParams
     * requests a new layout pass. A null view, or a view that has no layout params yet, is
     * ignored.
     */
    public static void setHeight(View view, int height) {
        if (null == view)
            return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (null == lp)
            return;
        if (lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Uses the same change-only guard as setHeight, but here the view must be non-null.
     */
    public static void setVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Moves the time forward one calendar month, keeping the day of month and time of day. When
     * isValidDate says that day does not exist next month, it jumps two months instead: from 31
     * January, February 31 fails, so the result is 31 March. A month value of 12 from December
     * rolls into January of the next year, because Calendar.getInstance() is lenient.
     */
    public static long nextMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        if (isValidDate(time, true)) {
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 2, calendar.get(Calendar.DAY_OF_MONTH));
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Uses the same scheme for years. When the same month and day does not exist next year, which
     * in the Gregorian calendar only happens for 29 February, four years are added instead of one.
     */
    public static long nextYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        if (isValidDate(time, false)) {
            calendar.set(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            calendar.set(calendar.get(Calendar.YEAR) + 4, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Opens the dialer with the number filled in through a tel: URI. ACTION_DIAL does not place
     * the call itself. Failures are printed and swallowed.
     */
    public static void dialPhone(String number, Activity activity) {
        try {
            AppLockManager.getInstance().setInForeground(false);
            activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number)));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Reports whether the same day of month exists one month later (month true) or one year later
     * (month false). The calendar is made non-lenient before the fields are set, so an impossible
     * date such as 30 February throws IllegalArgumentException, and that exception becomes false.
     * December is rolled over by hand, because month 12 is out of range for a non-lenient
     * calendar.
     */
    public static boolean isValidDate(long time, boolean month) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            int monthOfYear = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            if (month) {
                monthOfYear++;
                if (monthOfYear > Calendar.DECEMBER) {
                    monthOfYear = Calendar.JANUARY;
                    year++;
                }
            } else
                year++;
            calendar.setLenient(false);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Calendar defers recomputation after set(). This read is what triggers validation;
            // without it the method would always return true.
            calendar.get(Calendar.YEAR);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String formatYearShort(long time) {
        return formatDateWith(time, "yy");
    }

    public static String formatTimeOnly(long time) {
        return DateFormatter.format(time, getTimePattern());
    }

    /**
     * Formats only the date part, with a four-digit year. Unlike formatYearOnly, it appends no
     * time pattern.
     */
    public static String formatYearTime(long time) {
        return DateFormatter.format(time, getDatePattern("yyyy"));
    }

    public static String formatYearOnly(long time) {
        return formatDateWith(time, "yyyy");
    }

    /**
     * Joins the user's date pattern, using text as the year token, to the time pattern, which
     * already starts with a space. Example: date format 3 with 24-hour time gives "dd/MM/yyyy
     * HH:mm" for formatDateWith(t, "yyyy").
     */
    public static String formatDateWith(long time, String text) {
        return DateFormatter.format(time, getDatePattern(text) + getTimePattern());
    }

    /**
     * Builds a shareable Uri for the camera output path from AppStorage through ShareUtil.
     * openCamera passes this Uri as the capture target.
     */
    public static Uri getPhotoUri(Context context) {
        return ShareUtil.getFileUri(context, new File(AppStorage.getCameraUriPath()));
    }

    /**
     * Maps the stored date-format code to a pattern string. year is the year token to insert, or
     * null to leave the year out. Codes 1 to 6 pick the orders below, and any other code falls
     * back to month/day/year with slashes. Examples: (3, "yy") gives "dd/MM/yy", and (0, null)
     * gives "MM/dd".
     */
    public static String buildDatePattern(int format, String year) {
        if (format == 1) {
            if (year != null) {
                return year + "-MM-dd";
            }
            return "MM-dd";
        } else if (format == 2) {
            if (year != null) {
                return "MM-dd-" + year;
            }
            return "MM-dd";
        } else if (format == 3) {
            if (year != null) {
                return "dd/MM/" + year;
            }
            return "dd/MM";
        } else if (format == 4) {
            if (year != null) {
                return "dd.MM." + year;
            }
            return "dd.MM";
        } else if (format == 5) {
            if (year != null) {
                return year + ".MM.dd";
            }
            return "MM.dd";
        } else if (format == 6) {
            if (year != null) {
                return year + ".dd.MM";
            }
            // Without a year, code 6 gives the same pattern as code 4.
            return "dd.MM";
        } else {
            if (year != null) {
                return "MM/dd/" + year;
            }
            return "MM/dd";
        }
    }

    public static String getDatePattern(String text) {
        return buildDatePattern(AppSettings.getInstance().getDateFormat(), text);
    }

    /**
     * Returns the second-to-last entry of AppHolder's activity stack, the one just below the top.
     * With a single activity the index is -1. Null is returned whenever
     * CollectionUtils.isInvalidIndex rejects the index.
     */
    public static Activity getPreviousActivity() {
        List<Activity> stack = AppHolder.getInstance().getActivities();
        int index = stack.size() - 2;
        if (!CollectionUtils.isInvalidIndex(stack, index)) {
            return stack.get(index);
        }
        return null;
    }

    /**
     * Marks every case-insensitive occurrence of key with a SearchBackgroundColorSpan. An empty
     * key returns text unchanged. If text is already a SpannableStringBuilder, spans are added to
     * that same object. Otherwise a copy is made only at the first match, so text with no matches
     * comes back as passed. Any exception also returns the original text.
     */
    public static CharSequence highlightSearchText(CharSequence text, String key, int highlightColor) {
        if (StringUtils.isEmpty(key)) {
            return text;
        }

        SpannableStringBuilder spannableStringBuilder = null;

        try {
            if (text instanceof SpannableStringBuilder) {
                spannableStringBuilder = (SpannableStringBuilder) text;
            }

            String lowerKey = key.toLowerCase();
            String lowerText = text.toString().toLowerCase();
            // Matches do not overlap, because the search resumes after each match. For key "aa",
            // "aaaa" is marked at 0-2 and 2-4, while "aaa" is marked only at 0-2.
            for (int index = 0, start = 0; (index = lowerText.indexOf(lowerKey, start)) != -1; ) {
                start = index + lowerKey.length();

                // Lowercasing can change the length of some strings. The indices come from
                // lowerText, so they are checked against the original text's length before a span
                // is set.
                if (index >= 0 && index < start && start <= text.length()) {
                    // if not, create a new one
                    if (spannableStringBuilder == null) {
                        spannableStringBuilder = new SpannableStringBuilder(text);
                    }

                    spannableStringBuilder.setSpan(new SearchBackgroundColorSpan(highlightColor), index, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }

        if (spannableStringBuilder != null) {
            return spannableStringBuilder;
        } else {
            return text;
        }
    }

    /**
     * Reads the platform dimension "navigation_bar_height" from the "android" package.
     * getIdentifier returns 0 when the resource is absent. A missing resource or a size of 0 both
     * return defaultHeight.
     */
    public static int getNavigationBarHeight(Context context, int defaultHeight) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");

        int navigationBarHeight = 0;

        if (resourceId > 0) {
            navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        return (navigationBarHeight > 0) ? navigationBarHeight : defaultHeight;
    }

    /**
     * A non-zero stored time format selects 24-hour "HH:mm"; zero selects 12-hour time with an
     * am/pm marker. The leading space lets callers append the result straight to a date pattern.
     * getDateTimePattern makes the same choice with a comma as separator.
     */
    public static String getTimePattern() {
        if (AppSettings.getInstance().getTimeFormat() != 0) {
            return " HH:mm";
        }
        return " hh:mmaa";
    }

    public static String getDateTimePattern() {
        if (AppSettings.getInstance().getTimeFormat() != 0) {
            return ", HH:mm";
        }
        return ", hh:mmaa";
    }

    /**
     * Passing true moves the whole task to the back whether or not this activity is the task's
     * root.
     */
    public static void moveTaskToBack(Activity activity) {
        activity.moveTaskToBack(true);
    }

    /**
     * Counts the app as freshly installed when its first install time equals its last update time,
     * meaning it has never been updated. If the package info lookup fails, the result is false.
     */
    public static boolean isFreshInstall(Context context) {
        boolean freshInstall = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            freshInstall = packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
        }

        return freshInstall;
    }

    /**
     * Computes the physical diagonal from pixels divided by dpi on each axis; anything under 6.5
     * inches counts as small. Example: 1080x2340 at 420 dpi gives 2.57 and 5.57 inches, a diagonal
     * of about 6.14, so small. context must be an Activity, because the cast is unchecked.
     */
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        boolean smallScreen = false;
        if (screenInches < 6.5) {
            smallScreen = true;
        }

        return smallScreen;
    }

    /**
     * Compares the year of the current clock time with the year of currentTime, which is the time
     * being tested. The passed calendar is used as scratch and is left set to currentTime.
     */
    public static boolean isSameYear(Calendar calendar, long currentTime) {
        calendar.setTimeInMillis(System.currentTimeMillis());
        int startYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(currentTime);
        int endYear = calendar.get(Calendar.YEAR);
        return endYear == startYear;
    }

    /**
     * Uses the same approach, but both year and day-of-year must match, so the same day of year in
     * a different year does not count.
     */
    public static boolean isSameDay(Calendar calendar, long currentTime) {
        calendar.setTimeInMillis(System.currentTimeMillis());
        int startYear = calendar.get(Calendar.YEAR);
        int startDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(currentTime);
        int endYear = calendar.get(Calendar.YEAR);
        int endDay = calendar.get(Calendar.DAY_OF_YEAR);
        return startYear == endYear && startDay == endDay;
    }

    /**
     * Formats the current time with underscores between all fields, so the name has no spaces or
     * colons and can be used as a file name.
     */
    public static String createTimestampName() {
        return DateFormatter.format(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss");
    }

    /**
     * Asks for a full-size photo written to getPhotoUri's file and grants read permission on that
     * Uri to the camera app. The result arrives in onActivityResult with requestCode. Any failure,
     * including having no camera app, shows the note_no_camera toast.
     */
    public static void openCamera(Activity activity, int requestCode) {
        try {
            AppLockManager.getInstance().setInForeground(false);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri imageUri = AppUtils.getPhotoUri(activity);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.note_no_camera);
        }
    }

    /**
     * The mailto: URI limits ACTION_SENDTO to email apps. The address is also put into
     * EXTRA_EMAIL, as a single String. Failures are printed and swallowed.
     */
    public static void sendEmail(Activity activity, String email) {
        try {
            AppLockManager.getInstance().setInForeground(false);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_EMAIL, email);
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Asks for a single openable item of the given MIME type. The result returns in
     * onActivityResult under requestCode.
     */
    public static void pickContent(Activity activity, String type, int requestCode) {
        try {
            AppLockManager.getInstance().setInForeground(false);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(type);
            activity.startActivityForResult(intent, requestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
