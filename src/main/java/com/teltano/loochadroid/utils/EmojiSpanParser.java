/*
 * Turns each face name found in a text into an ImageSpan of that face's drawable, drawn as a
 * square of 20 dp, or 15 dp for small text. The names and their drawable ids are looked up once
 * and cached in static arrays that stay aligned by index. Every parse overload and buildSpannable
 * ends in addFaces and differs only in how the size and context are chosen.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;

/**
 * Shows the face codes of a text (the names of R.array.emo_phrase, such as "[微笑]") as their
 * images. Face i is the drawable "emo_face_i"; a face without its own image shows a placeholder.
 */
public class EmojiSpanParser {

    /**
     * The edge of a face in dp. Small faces use three quarters of it: 20 * 3 / 4 = 15 dp.
     */
    private static final int DEFAULT_SIZE_DP = 20;

    private static String[] faceNames;
    private static int[] faceResIds;

    public static synchronized String[] getFaceNames(Context context) {
        if (faceNames == null) {
            faceNames = context.getResources().getStringArray(R.array.emo_phrase);
        }
        return faceNames;
    }

    /**
     * Ids are resolved by position, so ids[i] is the image of names[i]. getIdentifier returns 0
     * when no drawable has that name, and that is the case replaced below.
     */
    public static synchronized int[] getFaceResIds(Context context) {
        if (faceResIds == null) {
            String[] names = getFaceNames(context);
            Resources res = context.getResources();
            int[] ids = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                ids[i] = res.getIdentifier("emo_face_" + i, "drawable", context.getPackageName());
                if (ids[i] == 0) {
                    ids[i] = android.R.drawable.btn_star;
                }
            }
            faceResIds = ids;
        }
        return faceResIds;
    }

    public static SpannableString parse(CharSequence text, Context context) {
        // A null text gives a null result. Spans already on text are lost, because only its string
        // is passed on.
        return parse(null, text == null ? null : text.toString(), context);
    }

    /**
     * Adds the face images to spannable (made from text when null) and returns it; null when
     * there is no text.
     */
    public static SpannableString parse(SpannableString spannable, String text, Context context) {
        return parse(spannable, text, context, false);
    }

    /**
     * As parse(spannable, text, context); small draws the faces at the size of small text.
     */
    public static SpannableString parse(SpannableString spannable, String text, Context context, boolean small) {
        int size = ValueParser.dpToPx(small ? DEFAULT_SIZE_DP * 3 / 4 : DEFAULT_SIZE_DP);
        return addFaces(spannable, text, context, size);
    }

    /**
     * Takes the size in pixels as given and reads resources through the application context.
     */
    public static SpannableString buildSpannable(SpannableString spannable, String text, int emojiSize) {
        return addFaces(spannable, text, BaseApplication.getInstance(), emojiSize);
    }

    private static SpannableString addFaces(SpannableString spannable, String text, Context context, int size) {
        if (text == null) {
            return spannable;
        }
        if (spannable == null) {
            spannable = new SpannableString(text);
        }
        String[] names = getFaceNames(context);
        int[] ids = getFaceResIds(context);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // An empty name must be skipped: indexOf("") matches at every position, and the loop
            // would never advance past it.
            if (name.length() == 0) {
                continue;
            }
            int start = text.indexOf(name);
            // Positions come from text but spans go on spannable. This check stops at a match that
            // would run past the end of spannable, as when spannable is shorter than text.
            while (start >= 0 && start + name.length() <= spannable.length()) {
                Drawable drawable = context.getResources().getDrawable(ids[i]);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start,
                        start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so matches of one name never overlap; for
                // example, "[a][a]" with the name "[a]" gets spans at 0–3 and 3–6.
                start = text.indexOf(name, start + name.length());
            }
        }
        return spannable;
    }

    /**
     * A span that shows the drawable at face size; small uses the size of small text.
     */
    public static ImageSpan createDrawableSpan(Context context, Drawable drawable, boolean small) {
        // Uses the same size rule as parse. The drawable passed in has its own bounds changed.
        int size = ValueParser.dpToPx(small ? DEFAULT_SIZE_DP * 3 / 4 : DEFAULT_SIZE_DP);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
