/*
 * Robolectric tests that drive MainActivity, its drawer, feed list, article screen, page section
 * and pull-to-refresh through their lifecycles. The main looper's clock is advanced by hand with
 * idleFor, so posted work and animations run only when a test idles. Feed tests start a local
 * HttpServer, whose address replaces BASE in the Atom text. They then alternate real sleeps, which
 * give background downloads time, with idling, which delivers their results to the main thread.
 * The server from each test is stopped after it.
 */
package newsreader.gapps.newsreader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import newsreader.gapps.newsreader.model.Entry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Millisecond units used to build feed times and expected ages.
     */
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Set only by serve; stays null in tests that read no feed.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // A delay of 0 stops at once and frees the port.
        if (server != null) server.stop(0);
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume; the idle then runs the work
        // those steps posted, such as the first section's fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(500);
        return activity;
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static NavigationDrawerFragment drawer(MainActivity activity) {
        return (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    /** Lets the drawer slide to its end, as the frames that the host does not draw would. */
    private static void slide(MainActivity activity) {
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Each computeScroll moves the drawer's settling animation one step, and 60 steps of 16 ms
        // give about 0.96 s of looper time.
        for (int i = 0; i < 60; i++) {
            layout.computeScroll();
            idleFor(16);
        }
    }

    /** Opens the drawer with the action bar's home button and chooses the row at position. */
    private static void choose(MainActivity activity, int position) {
        // Dispatched like a tap on the home button, which the drawer's toggle can take to open the
        // drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(activity);
        assertTrue(drawer(activity).isDrawerOpen());
        // The drawer fragment's view is the ListView it built, so this cast holds.
        ListView list = (ListView) drawer(activity).getView();
        // getChildAt counts visible children, which matches the row position only while the list
        // is not scrolled.
        list.performItemClick(list.getChildAt(position), position, position);
        // Lets the closing animation that selectItem starts run to its end.
        slide(activity);
    }

    /** Serves the feed at / and a PNG image at /img.png; BASE in the feed becomes the server's address. */
    private String serve(String feed) throws Exception {
        // Port 0 makes the system pick a free port, read back on the next line.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG, so the list's image loader has a real bitmap to decode.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] image = png.toByteArray();
        // BASE is replaced before encoding, so every link and image address in the feed points at
        // this server.
        final byte[] xml = feed.replace("BASE", base).getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            // getPath leaves out the query, so /img.png?a=1&b=2 still gets the image; every other
            // path, including /feed, gets the feed XML.
            byte[] body = exchange.getRequestURI().getPath().equals("/img.png") ? image : xml;
            // Headers with the exact length must go before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // /feed has no context of its own and is answered by the "/" handler.
        return base + "/feed";
    }

    /** Shows a feed section for url in MainActivity's container and waits until its download is done. */
    private static MainActivity.PlaceholderFragment showFeed(MainActivity activity, String url) throws Exception {
        MainActivity.PlaceholderFragment fragment = MainActivity.PlaceholderFragment.newInstance(1, url, "Top Stories");
        // Replaces the container's fragment directly rather than going through the drawer.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        idleFor(100);
        for (int i = 0; i < 200; i++) {
            // Read again on each pass; AsyncTask reports FINISHED only after onPostExecute has
            // run, so the list is filled by then. 200 passes of about 25 ms give the download
            // roughly 5 s.
            MainActivity.PlaceholderFragment.GetNewsTask task = ReflectionHelpers.getField(fragment, "getNewsTask");
            if (task.getStatus() == android.os.AsyncTask.Status.FINISHED) return fragment;
            Thread.sleep(25);
            idleFor(10);
        }
        throw new AssertionError("the feed was not read");
    }

    private static String atomTime(long millis, String offset) {
        // The pattern has no zone, so the given offset is appended as text: the digits are UTC
        // whatever offset is written after them.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis)) + offset;
    }

    private static String feed() {
        // The first entry holds a double-escaped ampersand in its HTML title, a second title that
        // the list shows as the source, a self link before the alternate one, and a tracker image
        // ahead of the real one. Its updated time is 2 h 5 min old at +00:00. The second entry has
        // only a title, a link and a time labeled +01:00.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"
                + "<title>All news</title>\n"
                + "<entry>\n<title type=\"html\">Rates &amp;amp; markets</title>\n<title>Daily Paper</title>\n"
                + "<link rel=\"self\" href=\"BASE/self\"/>\n<link rel=\"alternate\" href=\"BASE/first\"/>\n"
                + "<updated>" + atomTime(System.currentTimeMillis() - 2 * HOUR - 5 * MINUTE, "+00:00") + "</updated>\n"
                + "<summary type=\"html\">&lt;b&gt;Central&lt;/b&gt; banks meet</summary>\n"
                + "<content type=\"html\">&lt;img src=\"http://feeds.feedburner.com/t.gif\"&gt;"
                + "&lt;img src='BASE/img.png?a=1&amp;amp;b=2'&gt;</content>\n</entry>\n"
                + "<entry>\n<title type=\"html\">Second story</title>\n<title>Evening Post</title>\n"
                + "<link rel=\"alternate\" href=\"BASE/second\"/>\n"
                + "<updated>" + atomTime(System.currentTimeMillis(), "+01:00") + "</updated>\n</entry>\n</feed>\n";
    }

    @Test
    public void startShowsTheFirstSectionWithTheDrawerClosed() {
        MainActivity activity = start();

        assertFalse(drawer(activity).isDrawerOpen());
        assertTrue(shown(activity) instanceof MainActivity.PlaceholderFragment);
        assertEquals("Top Stories", activity.getSupportActionBar().getTitle());
        assertEquals(0, (int) activity.getPosition());
    }

    @Test
    public void choosingASectionShowsItAndSetsTheTitle() {
        MainActivity activity = start();

        // Row 1 of sectionsArray is titled World, as asserted below.
        choose(activity, 1);

        assertFalse(drawer(activity).isDrawerOpen());
        assertEquals(activity.getUrls()[1], shown(activity).getArguments().getString("section_url"));
        assertEquals("World", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void readsAndListsTheFeed() throws Exception {
        MainActivity activity = start();
        MainActivity.PlaceholderFragment fragment = showFeed(activity, serve(feed()));

        View root = fragment.getView();
        // A finished load with entries hides the progress bar.
        assertEquals(View.GONE, root.findViewById(R.id.newsProgressBar).getVisibility());
        ListView list = (ListView) root.findViewById(R.id.newsListView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rates & markets", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        // The source is shown with " - " appended, ready for the age that follows it.
        assertEquals("Daily Paper - ", ((TextView) row.findViewById(R.id.sourceTextView)).getText().toString());
        assertEquals("Central banks meet", ((TextView) row.findViewById(R.id.descriptionTextView)).getText().toString());
        // Follows from the 2 h 5 min age written into the first entry's updated time.
        assertEquals("2 hours 5 minutes ago", ((TextView) row.findViewById(R.id.dateTextView)).getText().toString());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Sizes scale with screen width: for a 320 px screen the title would be 208 px wide and
        // the image 80 px high.
        assertEquals((int) (width * 0.65), row.findViewById(R.id.titleTextView).getLayoutParams().width);
        ImageView image = (ImageView) row.findViewById(R.id.imageView1);
        assertEquals((int) (width * 0.25), image.getLayoutParams().height);
        // The image arrives later than the row; each pass sleeps for the download and idles for
        // its result, up to 100 passes.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(25);
            idleFor(250);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // The tracker image is passed over and the entities of the src are decoded.
        Entry first = (Entry) list.getAdapter().getItem(0);
        assertTrue(first.getImageUrl().endsWith("/img.png?a=1&b=2"));
        assertTrue(first.getLink().endsWith("/first"));
        // An updated time with another offset than +00:00 leaves the age unset.
        assertNull(((Entry) list.getAdapter().getItem(1)).getDate());
    }

    @Test
    public void anEmptyFeedKeepsTheProgressBarAndAnUnreachableOneSaysSo() throws Exception {
        MainActivity activity = start();
        String url = serve("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>None</title></feed>");
        View root = showFeed(activity, url).getView();

        // With no entries, no adapter is set and the progress bar stays shown.
        assertEquals(View.VISIBLE, root.findViewById(R.id.newsProgressBar).getVisibility());
        assertNull(((ListView) root.findViewById(R.id.newsListView)).getAdapter());

        // With the server stopped, the same URL fails to connect, so the next load hides the bar
        // and toasts news_load_failed.
        server.stop(0);
        root = showFeed(activity, url).getView();
        assertEquals(View.GONE, root.findViewById(R.id.newsProgressBar).getVisibility());
        assertEquals(activity.getString(R.string.news_load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void computeDiffNamesTheLargestUnits() {
        // Uses the inner-class syntax to create a task on a bare fragment; computeDiff needs only
        // the date and the clock.
        MainActivity.PlaceholderFragment.GetNewsTask task = new MainActivity.PlaceholderFragment().new GetNewsTask();
        long now = System.currentTimeMillis();

        // computeDiff reads the clock itself, which may have passed into the next second.
        assertTrue(task.computeDiff(new Date(now - 45 * 1000)).matches("4[56] seconds ago"));
        // The expectations show zero minutes and the seconds dropped next to hours (1 h 0 min 30
        // s), hours dropped next to days (25 h), and minutes dropped next to days (72 h 10 min).
        assertEquals("1 hours ago", task.computeDiff(new Date(now - HOUR - 30 * 1000)));
        assertEquals("1 day ago", task.computeDiff(new Date(now - 25 * HOUR)));
        assertEquals("3 days ago", task.computeDiff(new Date(now - 72 * HOUR - 10 * MINUTE)));
    }

    @Test
    public void tappingARowOpensTheArticle() throws Exception {
        MainActivity activity = start();
        ListView list = (ListView) showFeed(activity, serve(feed())).getView().findViewById(R.id.newsListView);

        // A null view is enough; position 1 is the second entry, whose link ends in /second.
        list.performItemClick(null, 1, 1);

        // Robolectric records the Intent instead of launching the activity, and this call returns
        // it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("selected_news_link").endsWith("/second"));
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        // setContentView put the WebView straight into the content frame, so it is that frame's
        // first child.
        WebView webView = (WebView) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the URL passed to loadUrl without fetching it.
        assertEquals(intent.getStringExtra("selected_news_link"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("Second story", details.getSupportActionBar().getTitle());
    }

    @Test
    public void choosingThePageSectionShowsItsAsset() {
        MainActivity activity = start();

        // Row 3 is the About Us section, which shows a PageFragment instead of a feed.
        choose(activity, 3);

        assertTrue(shown(activity) instanceof MainActivity.PageFragment);
        String text = ((TextView) shown(activity).getView().findViewById(R.id.pageTextView)).getText().toString();
        assertTrue(text.contains("News Reader lists the latest headlines"));
        // The page's HTML markup is rendered rather than shown as raw tags.
        assertFalse(text.contains("<p>"));
        assertEquals("About Us", activity.getSupportActionBar().getTitle());
        // A missing asset yields an empty string rather than an exception.
        assertEquals("", activity.ReadTextFromFile("no-such-page"));
    }

    @Test
    public void pullingTheListDownReloadsTheSection() {
        MainActivity activity = start();
        Fragment before = shown(activity);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) before.getView().findViewById(R.id.swipeRefreshLayout);

        // The listener that the swipe layout calls once a pull has been let go.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        // Calling onRefresh directly stands in for the pull gesture.
        listener.onRefresh();
        idleFor(100);

        // A reload puts a new fragment instance in the container, for the same section URL at
        // index 0.
        assertNotSame(before, shown(activity));
        assertTrue(shown(activity) instanceof MainActivity.PlaceholderFragment);
        assertEquals(activity.getUrls()[0], shown(activity).getArguments().getString("section_url"));
    }
}
