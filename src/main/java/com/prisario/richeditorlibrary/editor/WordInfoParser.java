/*
 * Counts words and characters across text entities code point by code point, then writes the three
 * totals into the caller's WordInfo in one set call. Each run overwrites the earlier totals rather
 * than adding to them.
 */
package com.prisario.richeditorlibrary.editor;

import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.entity.WordInfo;

import java.util.List;

/**
 * Counts the words and characters of the text entities. A run of letters or digits is one word,
 * and so is each CJK character. Example: "Hello 世界 2" has 4 words, 8 characters and 10 with
 * spaces.
 */
public class WordInfoParser {

    /**
     * The wordInfo argument must not be null. A null entity list still reaches set and stores
     * three zeros.
     */
    public static void parseInto(WordInfo wordInfo, List<DataEntity> entities) {
        int words = 0;
        int chars = 0;
        int charsWithSpace = 0;
        if (entities != null) {
            for (DataEntity entity : entities) {
                if (entity == null || !entity.isText()) {
                    continue;
                }
                String text = entity.getText();
                // Reset for each entity, so the end of one entity and the start of the next never
                // join into one word.
                boolean inWord = false;
                for (int i = 0; i < text.length(); ) {
                    int cp = text.codePointAt(i);
                    // Advancing by charCount keeps a surrogate pair, such as an emoji, at one
                    // character instead of two.
                    i += Character.charCount(cp);
                    // Line breaks count toward none of the totals but still end a word.
                    if (cp == '\n' || cp == '\r') {
                        inWord = false;
                        continue;
                    }
                    charsWithSpace++;
                    if (Character.isWhitespace(cp)) {
                        inWord = false;
                        continue;
                    }
                    chars++;
                    // Each CJK character is a word of its own and ends the current run, so "ab世cd"
                    // gives 3 words: ab, 世, cd.
                    if (isCjk(cp)) {
                        words++;
                        inWord = false;
                    } else if (Character.isLetterOrDigit(cp)) {
                        if (!inWord) {
                            words++;
                            inWord = true;
                        }
                    } else {
                        // Punctuation ends a word, so "well-known" counts 2 words, 10 characters.
                        inWord = false;
                    }
                }
            }
        }
        wordInfo.set(words, chars, charsWithSpace);
    }

    private static boolean isCjk(int cp) {
        Character.UnicodeScript script = Character.UnicodeScript.of(cp);
        return script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA;
    }
}
