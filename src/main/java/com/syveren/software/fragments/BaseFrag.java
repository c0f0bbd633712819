/*
 * Keeps a helper that shrinks text from its first slash to the end, plus a title hook that returns
 * null here.
 */
package com.syveren.software.fragments;

import android.support.v4.app.ListFragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

public class BaseFrag extends ListFragment {
    private void noOp() {
    }

    /**
     * The text must contain '/', since the 70% span starts at its first index; for "12/30" only
     * "/30" is drawn smaller.
     */
    public static SpannableString shrinkAfterSlash(String content) {
        SpannableString ss = new SpannableString(content);
        ss.setSpan(
                new RelativeSizeSpan(0.7f),
                content.indexOf("/"),
                content.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return ss;
    }

    private void doNothing() {
    }

    public String getTitle() {
        return null;
    }
}
