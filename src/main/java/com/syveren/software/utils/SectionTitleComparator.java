/*
 * Orders section titles alphabetically, ignoring case, with the "#" title placed after every other
 * title.
 */
package com.syveren.software.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Section title comparator, showing '#' at last
 */
public class SectionTitleComparator implements Comparator<String> {
    private final Collator collator = Collator.getInstance();

    public SectionTitleComparator() {
        super();
    }

    /**
     * Two "#" titles compare equal. Otherwise the collator decides on lower-cased text, so the
     * order is "b", "C", then "#".
     */
    public int compareSectionTitles(String title1, String title2) {
        return "#".equals(title1)
               ? ("#".equals(title2) ? 0 : 1)
               : "#".equals(title2)
                  ? -1
                  : collator.compare(title1.toLowerCase(Locale.getDefault()),
                                     title2.toLowerCase(Locale.getDefault()));
    }

    @Override
    public int compare(String title1, String title2) {
        return compareSectionTitles(title1, title2);
    }
}
