/*
 * Robolectric tests of app start and the home menu, which need no server. The launcher intent
 * shows the splash screen, which finishes and opens the dashboard, and the dashboard's Help slot
 * opens the help screen. The second test gives the home menu pager thirteen generated items and
 * checks that its third page holds only the last of them.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherReachesHomeAndHelpOpens() throws Exception {
        Intent launcher = launcherIntent();
        Activity splash = start(launcher);
        assertEquals(SplashScreenActivity.class, splash.getClass());
        // Advancing 1.5 s of simulated time gives the splash screen time to finish and start the
        // next screen.
        idleFor(1500);
        assertTrue(splash.isFinishing());

        Activity home = start(nextStarted(splash));
        assertEquals(DashBoardActivity.class, home.getClass());
        List<String> texts = visibleTexts(home);
        for (String title : new String[]{"Login", "Help", "Location", "Product", "News"}) {
            assertTrue(title + " in " + texts, texts.contains(title));
        }

        View help = home.findViewById(R.id.menuLayout2);
        help.performClick();
        Activity helpScreen = start(nextStarted(home));
        assertEquals(DisplayHelpActivity.class, helpScreen.getClass());
        assertTrue(visibleTexts(helpScreen).contains(home.getString(R.string.help_text1_complete)));
    }

    @Test
    public void homeMenuLastShortPageShowsItsOwnItems() throws Exception {
        DashBoardActivity home = (DashBoardActivity) start(new Intent(context(), DashBoardActivity.class));
        List<MenuItem> items = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            // MenuItem here is this package's own type, not android.view.MenuItem, built from an
            // icon and a title.
            items.add(new MenuItem(R.drawable.icon_news, "Item " + i));
        }
        ViewPager pager = home.findViewById(R.id.menuViewPager);
        pager.setAdapter(new HomeMenuPagerAdapter(home.getSupportFragmentManager(), home, items));
        // With 13 items, the third page (index 2) should hold only item 13, so the first two pages
        // hold 12 items between them.
        pager.setCurrentItem(2);
        idle();
        Fragment third = home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.menuViewPager + ":2");
        assertEquals(Arrays.asList("Item 13"), visibleTexts(third.getView()));
    }
}
