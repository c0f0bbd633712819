/*
 * Pairs each status with a label string resource, a color resource and a short symbol, which is
 * blank for two of the states.
 */
package com.syveren.software.utils;

import android.text.Html;

import com.syveren.software.R;

// Enumerated type of application status encapsulating string and color resources
public enum InstallStatus {
    /**
     * The higher and lower symbols come from Html.fromHtml on numeric character references, so
     * they are Spanned values; the others are plain strings.
     */
    UNKNOWN(R.string.unknown, R.color.black, ""),
    NOT_INSTALLED(R.string.uninstalled, R.color.red_light, "X"),
    INSTALLED_SAME_VER(R.string.same_ver_installed, R.color.theme_blue_light, ""),
    HIGHER_INSTALLED_VER(R.string.higher_installed_ver, R.color.cyan, Html.fromHtml("&#8593;")),
    LOWER_INSTALLED_VER(R.string.lower_installed_ver, R.color.indigo, Html.fromHtml("&#8595;"));

    /**
     * These defaults are always overwritten, since every constant goes through the constructor.
     */
    public int labelResId = -1;
    public int colorResId = -1;
    public CharSequence symbol = null;

    InstallStatus(int labelResId, int colorResId, CharSequence symbol) {
        this.labelResId = labelResId;
        this.colorResId = colorResId;
        this.symbol = symbol;
    }
}
