/*
 * Checks where the news, support and credits pages point, driving the game through the host and
 * the TitleMenuJobTestBase helpers. The news and credits tests open an entry, wait for the
 * web-view scene to reach the top and give it frames to load. They then compare the URL that
 * Robolectric's WebView shadow last recorded with what Url builds from the session language and OS
 * name. The support test reads the next activity the launcher started and expects a view intent.
 */
package com.quatera.moo.scene.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quatera.moo.scene.TitleMenuJobTestBase;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.constant.Url;
import com.quatera.moo.scene.credit.CreditScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.title.TitleScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

/** The news, support / FAQ and the credits. */
public class NewsSupportCreditsJobTest extends TitleMenuJobTestBase {

    @Test
    public void theNewsShowsAfterTheTutorialAndFromTheMenu() {
        final FarmScene farm = toQuietValley();
        // Reaching the valley alone must leave a nonzero last_modified, so the news was fetched
        // after the tutorial, before the menu is touched.
        assertNotEquals("the page's Last-Modified was read", 0L, stage().gameData.userData.news_data.last_modified);

        openMenuItem(farm, "menu_icon_news");
        waitFor("the news page", () -> host.topScene() instanceof FramedWebViewScene, 30);
        // The extra frames give the web view time to get its load call after the scene reaches the
        // top; read too early, no URL may be recorded yet.
        host.frames(10);
        assertEquals(Url.getNewsUrl(stage().gameData.sessionData.lang, stage().environment.getOsName()),
                Shadows.shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void theFaqButtonOpensTheSupportPageInTheBrowser() {
        // The title counts as ready only once the fade layer is hidden, so the tap lands on a
        // title that has finished fading in.
        waitFor("the title", () -> root() instanceof TitleScene && !stage().fadeLayer.isVisible(), 60);
        host.frames(10);

        host.tap(button(host.topScene(), "common_icon_base6"));
        host.frames(5);
        final Intent browser = Shadows.shadowOf(host.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Url.getSupportUrl(stage()), browser.getDataString());
        // Besides agreeing with Url.getSupportUrl, the address is pinned to its https host and
        // platform query, so a change in the builder alone also fails here.
        assertTrue(browser.getDataString().startsWith("https://support.game.example/getinfo?platform="));
    }

    @Test
    public void theCreditsOpenFromTheSettings() {
        final FarmScene farm = toQuietValley();

        openMenuItem(farm, "menu_icon_option");
        host.frames(20);
        final List<AbstractButton> settings = buttons(host.topScene(), "common_icon_base3", new ArrayList<>());
        // The credits entry is taken to be the last common_icon_base3 button in traversal order; a
        // button added after it would be tapped instead.
        host.tap(settings.get(settings.size() - 1));
        waitFor("the credits", () -> host.topScene() instanceof CreditScene, 30);
        host.frames(10);
        assertEquals(Url.getCreditsUrl(stage().gameData.sessionData.lang), Shadows.shadowOf(webView()).getLastLoadedUrl());
    }

    /** The web view shown last over the game. */
    private WebView webView() {
        return webView(host.launcher.getWindow().getDecorView(), null);
    }

    /**
     * Depth-first: a WebView is returned at once; otherwise each child is searched and any hit
     * replaces last, so the WebView met latest in child order wins, and with none found the
     * passed-in last (null from webView()) comes back.
     */
    private static WebView webView(View view, WebView last) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the loop condition lets plain views skip the loop and return last
        // unchanged.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final WebView found = webView(((ViewGroup) view).getChildAt(i), last);
            last = found != null ? found : last;
        }
        return last;
    }
}
