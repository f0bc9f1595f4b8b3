package com.nornevo.vle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
