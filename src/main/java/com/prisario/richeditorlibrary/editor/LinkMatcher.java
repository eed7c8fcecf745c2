package com.prisario.richeditorlibrary.editor;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises e-mail addresses, web addresses and phone numbers in note text.
 */
public class LinkMatcher {

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isWebUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && Patterns.PHONE.matcher(text).matches();
    }

    /**
     * Marks every match of the three patterns with a plain URLSpan whose URL is the matched text,
     * so a tap hands that text to the editor's link handler. Text already inside a URLSpan is left
     * alone. Plain URLSpans are not stored with the note; they are found again on every bind.
     */
    public static CharSequence linkify(SpannableStringBuilder text, String emailRegex, String phoneRegex, String webUrlRegex) {
        if (text == null) {
            return "";
        }
        for (String regex : new String[]{emailRegex, webUrlRegex, phoneRegex}) {
            if (TextUtils.isEmpty(regex)) {
                continue;
            }
            Matcher matcher = Pattern.compile(regex).matcher(text);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                if (start < end && text.getSpans(start, end, URLSpan.class).length == 0) {
                    text.setSpan(new URLSpan(matcher.group()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return text;
    }
}
