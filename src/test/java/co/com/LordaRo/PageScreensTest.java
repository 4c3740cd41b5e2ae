package co.com.LordaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {

    /** Taps row i of the screen's list and gives the intent that it started. */
    private static Intent tap(Activity screen, int i) {
        shadowOf((ListView) screen.findViewById(R.id.listViewImagesResources)).performItemClick(i);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens the activity that the intent names, as Android does, and gives its WebView. */
    private static <T extends Activity> WebView webViewOf(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T shown = Robolectric.buildActivity(type, intent).setup().get();
        return (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void formPagesListsNineScaledRowsAndSendsTheTappedAddressToTheBrowser() {
        FormPages screen = Robolectric.setupActivity(FormPages.class);
        ListView list = (ListView) screen.findViewById(R.id.listViewImagesResources);
        assertEquals(9, list.getCount());
        ItemListView first = (ItemListView) list.getItemAtPosition(0);
        assertEquals("Web Page Example 1", first.titulo);
        assertEquals(64, first.imagen.getWidth());
        assertEquals(64, first.imagen.getHeight());
        assertEquals("PHP Web Page Example 9", ((ItemListView) list.getItemAtPosition(8)).titulo);
        assertTrue(((LinearLayout) screen.findViewById(R.id.lypropaganda)).getChildAt(0) instanceof AdView);

        Intent sent = tap(screen, 2);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("http://demo-pages.example/demos/webpage3.html", sent.getDataString());
        assertEquals("http://demo-pages.example/demos/webpage9.php", tap(screen, 8).getDataString());
    }

    @Test
    public void formPages2OpensTheTappedBundledPageInItsWebView() {
        FormPages2 screen = Robolectric.setupActivity(FormPages2.class);
        assertEquals(5, ((ListView) screen.findViewById(R.id.listViewImagesResources)).getCount());

        Intent sent = tap(screen, 3);
        assertEquals("file:///android_asset/webpage4.html", sent.getStringExtra("url"));
        WebView shown = webViewOf(WebViewDemoActivity.class, sent);
        assertEquals("file:///android_asset/webpage4.html", shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void formPages7ShowsTheTappedRawPagesHtmlInItsWebView() {
        FormPages7 screen = Robolectric.setupActivity(FormPages7.class);
        assertEquals(9, ((ListView) screen.findViewById(R.id.listViewImagesResources)).getCount());

        Intent sent = tap(screen, 6);
        String html = sent.getStringExtra("url");
        assertTrue(html, html.contains("<h1>Web Page Example 7</h1>"));
        WebView shown = webViewOf(WebViewDemoActivity7.class, sent);
        assertEquals(html, shadowOf(shown).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(shown).getLastLoadDataWithBaseURL().mimeType);
    }

    @Test
    public void helpersGiveTheMimeTypeOfAKnownExtensionNullWithoutOneAndCrLf() {
        assertEquals("text/html", FormPages.getMimeType("x/page.HTML"));
        assertEquals("text/html", FormPages2.getMimeType("x/page.HTML"));
        assertEquals("text/html", FormPages7.getMimeType("x/page.HTML"));
        assertNull(FormPages.getMimeType("page"));
        assertNull(FormPages2.getMimeType("page"));
        assertNull(FormPages7.getMimeType("page"));
        assertEquals("\r\n", FormPages.enter());
        assertEquals("\r\n", FormPages2.enter());
        assertEquals("\r\n", FormPages7.enter());
    }
}
