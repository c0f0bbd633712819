/*
 * Installs a click listener that counts clicks in static fields shared by every view passed in,
 * and shows a message when the eighth click lands within three seconds of the first.
 */
package com.syveren.software.utils;

import android.view.View;

import com.syveren.software.MainActivity;

/**
 * Easter egg clicking helper
 */
public class EasterEggHelper {
    static int clickCount = 0;
    static long firstClickTime = 0;

    public static void enableEasterEgg(View clickableView) {
        clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCount == 0) {
                    firstClickTime = System.currentTimeMillis();
                }

                clickCount++;

                // 8 clicks within 3 seconds show the message
                if (clickCount >= 8) {
                    // The count resets at every eighth click whether or not it was fast enough, so
                    // the next click starts a new window. For example, eight clicks spread over 4
                    // s show nothing.
                    clickCount = 0;

                    if (System.currentTimeMillis() - firstClickTime <= 3000) {
                        MainActivity.showMessage("Thx to JOE's outstanding contribution !");
                    }
                }
            }
        });
    }

}
