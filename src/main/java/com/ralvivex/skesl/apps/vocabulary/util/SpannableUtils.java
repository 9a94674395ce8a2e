/*
 * Substitutes styled text into a format string. The first placeholder, whether "%s", an indexed
 * "%N$s" or any given string, is replaced by arg, and each span object in what is attached over
 * just the inserted characters. The String-taking overloads only wrap the format in a new
 * SpannableStringBuilder and delegate. appendSpannable applies spans the same way to text added at
 * the end.
 */
package com.ralvivex.skesl.apps.vocabulary.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

public class SpannableUtils
{
    public static Spannable getSpannableStringArg(final String format, final CharSequence arg, final Object... what)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder(format);
        return replaceSpannable(ssb, arg, what);
    }

    public static Spannable getSpannableStringArg(final String format, final int spannableArgIndex, final CharSequence arg, final Object... what)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder(format);
        return replaceSpannable(ssb, spannableArgIndex, arg, what);
    }

    public static SpannableStringBuilder replaceSpannable(final String format, final CharSequence arg, final Object... what)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder(format);
        return replaceSpannable(ssb, arg, what);
    }

    public static SpannableStringBuilder replaceSpannable(final String format, final int spannableArgIndex, final CharSequence arg, final Object... what)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder(format);
        return replaceSpannable(ssb, spannableArgIndex, arg, what);
    }

    public static SpannableStringBuilder replaceSpannable(SpannableStringBuilder ssb, final CharSequence arg, final Object... what)
    {
        // Only the first "%s" is replaced. For "Hello %s!" with "Bob", begin is 6, characters 6 to
        // 8 become "Bob", and the spans cover 6 to 9. If the placeholder is missing, the builder
        // comes back unchanged and no spans are applied.
        int begin = TextUtils.indexOf(ssb, "%s");

        if(begin >= 0)
        {
            ssb.replace(begin, begin+2, arg);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is later inserted at
            // either edge of the argument.
            for(int i=0; i<what.length; i++)
                ssb.setSpan(what[i], begin, arg.length()+begin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    public static SpannableStringBuilder replaceSpannable(SpannableStringBuilder ssb, final int spannableArgIndex, final CharSequence arg, final Object... what)
    {
        // An index of 2 gives "%2$s", and all four of its characters are replaced.
        String from = new StringBuilder().append('%').append(spannableArgIndex).append("$s").toString();
        int begin = TextUtils.indexOf(ssb, from);

        if(begin >= 0)
        {
            ssb.replace(begin, begin+from.length(), arg);

            for(int i=0; i<what.length; i++)
                ssb.setSpan(what[i], begin, arg.length()+begin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    public static SpannableStringBuilder replaceSpannable(SpannableStringBuilder ssb, final String object, final CharSequence arg, final Object... what)
    {

        // Any literal marker can serve as the placeholder, and its whole length is replaced.
        int begin = TextUtils.indexOf(ssb, object);

        if(begin >= 0)
        {
            ssb.replace(begin, begin+object.length(), arg);

            for(int i=0; i<what.length; i++)
                ssb.setSpan(what[i], begin, arg.length()+begin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    public static SpannableStringBuilder appendSpannable(SpannableStringBuilder ssb, final CharSequence arg, final Object... what)
    {
        // The spans start at the old length, so they cover only the appended text.
        int begin = ssb.length();

        ssb.append(arg);

        for(int i=0; i<what.length; i++)
            ssb.setSpan(what[i], begin, arg.length()+begin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }
}
