/*
 * Helpers that turn TextStyle data into Android spans and tidy spanned text. applyStyle adds one
 * span over start..end for each style property that is set, finishing with a font-size span chosen
 * by unit. mergeStyles combines an inline style with named styles from a cache, while
 * normalizeWhitespace and ensureTrailingNewline adjust the text itself.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import java.util.Map;

final class SpanStyler {
    /**
     * Every span is exclusive-exclusive, so text later inserted at either boundary is not styled.
     */
    public static void applyStyle(SpannableStringBuilder spannedText, int start, int end, TextStyle style) {
        if (style.getStyle() != -1) {
            spannedText.setSpan(new StyleSpan(style.getStyle()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (style.isLinethrough()) {
            spannedText.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (style.isUnderline()) {
            spannedText.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (style.hasFontColor()) {
            spannedText.setSpan(new ForegroundColorSpan(style.getFontColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (style.hasBackgroundColor()) {
            spannedText.setSpan(new BackgroundColorSpan(style.getBackgroundColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (style.getFontFamily() != null) {
            spannedText.setSpan(new TypefaceSpan(style.getFontFamily()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (style.getTextAlign() != null) {
            spannedText.setSpan(new AlignmentSpan.Standard(style.getTextAlign()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        MetricAffectingSpan span;
        // Unit 1 is sp, truncated to int, so 12.7 gives 12; unit 2 is a multiplier; unit 3 is a
        // percentage, so 150 gives 1.5. Other units add no size span, and the early return skips
        // nothing because size is the last step.
        switch (style.getFontSizeUnit()) {
            case 1:
                span = new AbsoluteSizeSpan((int) style.getFontSize(), true /* sp */);
                break;

            case 2:
                span = new RelativeSizeSpan(style.getFontSize());
                break;

            case 3:
                span = new RelativeSizeSpan(style.getFontSize() / 100f);
                break;

            default:
                return;
        }

        spannedText.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Turns line breaks into spaces and collapses runs of whitespace into a single space.
     */
    static String normalizeWhitespace(String text) {
        // "a \r\n b\t\tc" becomes "a\nb\t\tc", then "a b\t\tc", then "a b c"; a blank line such as
        // "a\n\nb" ends as "a b".
        return text.replaceAll("\r\n", "\n")
                .replaceAll(" *\n *", "\n")
                .replaceAll("\n", " ")
                .replaceAll("[ \t\\x0B\f\r]+", " ");
    }

    /**
     * Trailing spaces are kept and the newline goes after them, so "ab  " becomes "ab  \n". Text
     * that is empty, all spaces, or already ends in a newline followed only by spaces is left
     * alone.
     */
    static void ensureTrailingNewline(SpannableStringBuilder text) {
        int i = text.length() - 1;

        // Skip backwards over spaces (but not other whitespace).
        while (i >= 0 && text.charAt(i) == ' ') {
            i--;
        }

        // Add a newline if there is no newline present.
        if (i >= 0 && text.charAt(i) != '\n') {
            text.append('\n');
        }
    }

    /**
     * With no inline style, one name returns the cached instance itself and several names merge
     * into a new TextStyle in array order. With an inline style, each named style is inherited
     * into it in place and it is returned. Null names return the inline style unchanged, and an
     * empty array returns the inline style as is, which may be null.
     */
    public static TextStyle mergeStyles(TextStyle inlineStyle,
                                        String[] styleNames,
                                        Map<String, TextStyle> stylesCache) {
        if (inlineStyle == null && styleNames == null) {
            return null;
        } else if (inlineStyle == null && styleNames.length == 1) {
            return stylesCache.get(styleNames[0]);
        } else if (inlineStyle == null && styleNames.length > 1) {
            TextStyle mergedStyle = new TextStyle();
            for (String style : styleNames) {
                mergedStyle.inherit(stylesCache.get(style));
            }
            return mergedStyle;
        } else if (inlineStyle != null && styleNames != null && styleNames.length == 1) {
            inlineStyle.inherit(stylesCache.get(styleNames[0]));
        } else if (inlineStyle != null && styleNames != null && styleNames.length > 1) {
            for (String style : styleNames) {
                inlineStyle.inherit(stylesCache.get(style));
            }
        }
        return inlineStyle;
    }
}
