/*
 * Inflates every file in src/main/res/layout into one FragmentActivity with the app theme, makes
 * every view visible, measures and lays the tree out at the display size, then walks it to collect
 * problems. Each problem names its layout and view, and the test passes only when the list stays
 * empty, so the failure message shows all of them at once.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout at phone size, each view shown as the code may show it: no button a finger cannot reach. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    @Test
    public void everyButtonHasSizeAndLiesUnderItsWord() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before any layout is inflated, so every layout below is inflated under
        // it.
        screen.setTheme(R.style.AppTheme);
        DisplayMetrics phone = screen.getResources().getDisplayMetrics();
        List<String> unreachable = new ArrayList<>();
        // The path is relative to the directory the tests run in; each file name without .xml is
        // looked up as a layout resource.
        for (String file : new File("src/main/res/layout").list()) {
            String layout = file.replace(".xml", "");
            screen.setContentView(screen.getResources().getIdentifier(layout, "layout", screen.getPackageName()));
            ViewGroup content = screen.findViewById(android.R.id.content);
            // Views that the code hides at first are measured as they look once shown, rather than
            // being skipped.
            showAll(content);
            content.measure(MeasureSpec.makeMeasureSpec(phone.widthPixels, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(phone.heightPixels, MeasureSpec.EXACTLY));
            content.layout(0, 0, phone.widthPixels, phone.heightPixels);
            check(content, layout, unreachable);
        }
        assertEquals(new ArrayList<String>(), unreachable);
    }

    private static void showAll(View view) {
        view.setVisibility(View.VISIBLE);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showAll(((ViewGroup) view).getChildAt(i));
    }

    /** A clickable view of 0 px, or a word drawn on a frame's button whose centre the button does not cover. */
    private static void check(View view, String layout, List<String> found) {
        // A clickable view with zero width or height cannot be tapped.
        if (view.isClickable() && (view.getWidth() == 0 || view.getHeight() == 0))
            found.add(layout + " " + name(view) + " " + view.getWidth() + "x" + view.getHeight());
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View word = group.getChildAt(i);
            // Each non-clickable TextView in a FrameLayout must have its centre inside every
            // ImageButton of that frame; left and top are inclusive, right and bottom exclusive,
            // so a button spanning 0 to 100 misses a centre at x = 100.
            int x = (word.getLeft() + word.getRight()) / 2, y = (word.getTop() + word.getBottom()) / 2;
            if (group instanceof FrameLayout && word instanceof TextView && !word.isClickable())
                for (int j = 0; j < group.getChildCount(); j++) {
                    View button = group.getChildAt(j);
                    if (button instanceof ImageButton
                            && !(x >= button.getLeft() && x < button.getRight() && y >= button.getTop() && y < button.getBottom()))
                        found.add(layout + " " + ((TextView) word).getText() + " off " + name(button));
                }
            // Recursion covers nested groups, including the children just checked against their
            // buttons.
            check(word, layout, found);
        }
    }

    private static String name(View view) {
        // Views without an id are named by their content description instead.
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : String.valueOf(view.getContentDescription());
    }
}
