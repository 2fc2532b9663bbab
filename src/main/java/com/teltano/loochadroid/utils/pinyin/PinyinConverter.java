/*
 * Scans a string one char at a time and sorts it into tokens. ASCII letters and digits are
 * collected into LATIN runs, and each Han character is transliterated with ICU's "Han-Latin;
 * Latin-ASCII" chain into a PINYIN token. Other non-space characters become UNKNOWN tokens. The
 * transliterator is built once, in the lazily created singleton.
 */
package com.teltano.loochadroid.utils.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into tokens: runs of Latin letters and digits (LATIN), single Chinese characters
 * with their pinyin (PINYIN), and other characters (UNKNOWN).
 */
public class PinyinConverter {

    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    private static PinyinConverter instance;
    private final Transliterator transliterator;

    private PinyinConverter() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public static class Token {
        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public List<Token> convert(String input) {
        List<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only ASCII counts as Latin here, so an accented letter such as é becomes its own
            // UNKNOWN token.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            // Any other character, whitespace included, ends the current run: "ab cd" gives two
            // LATIN tokens and no token for the space.
            if (latin.length() > 0) {
                tokens.add(new Token(LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            // A char is a single UTF-16 unit, so a Han character outside the BMP is seen as two
            // surrogates, each becoming an UNKNOWN token.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String source = String.valueOf(c);
                String target = transliterator.transliterate(source).trim();
                // A transliteration that is empty or unchanged marks the character UNKNOWN, and an
                // empty one keeps the character itself as the target.
                tokens.add(new Token(target.length() > 0 && !target.equals(source) ? PINYIN : UNKNOWN, source,
                        target.length() > 0 ? target : source));
            } else if (!Character.isWhitespace(c)) {
                tokens.add(new Token(UNKNOWN, String.valueOf(c), String.valueOf(c)));
            }
        }
        // Flushes a run that reaches the end of the input.
        if (latin.length() > 0) {
            tokens.add(new Token(LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }
}
