/*
 * Opens IntroduceActivity from a running main screen through ActivityLauncher, with a flag that
 * decides whether its enter button leads to the main screen. intro() waits for the main screen,
 * starts the intro from it and returns the intro once it is shown. The tests then page through the
 * ViewPager and press the button on its last page.
 */
package com.obbera.oneschool;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.module.News.activity.IntroduceActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The intro pages, whose last page's button leads to the main screen (or only closes). */
@RunWith(AppTestRunner.class)
public class IntroTest {

    static IntroduceActivity intro(boolean thenMain) {
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        ActivityLauncher.startToIntroduceActivity(main, thenMain);
        return AppRunner.runUntilShown(IntroduceActivity.class, 5000);
    }

    @Test
    public void lastIntroPageEntersMainScreen() {
        AppRunner.launch(null);
        XiaoyouMainActivity first = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        IntroduceActivity intro = intro(true);
        ViewPager pages = intro.findViewById(R.id.viewPager);
        View enter = intro.findViewById(R.id.tv_enter);
        // The enter button is GONE on the first page, INVISIBLE on the middle one, and VISIBLE
        // only on the third and last page.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        pages.setCurrentItem(1);
        assertEquals(View.INVISIBLE, enter.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertTrue(intro.isFinishing());
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 5000);
        assertNotNull(main);
        // A new main screen instance is opened, not the first one brought back.
        assertNotSame(first, main);
    }

    @Test
    public void introOpenedWithoutMainOnlyCloses() {
        AppRunner.launch(null);
        IntroduceActivity intro = intro(false);
        ViewPager pages = intro.findViewById(R.id.viewPager);
        pages.setCurrentItem(2);
        intro.findViewById(R.id.tv_enter).performClick();
        assertTrue(intro.isFinishing());
        // With the flag false, the button only finishes the intro; next() returns null because
        // nothing was started.
        assertNull(BrowserTest.next());
    }
}
