/*
 * Shows news sections chosen from a navigation drawer. Each selection reads two parallel
 * string-array resources of section names and URLs by the same index, then swaps the container
 * fragment. A URL of "page" gets a static page fragment filled from a bundled HTML asset; any
 * other URL gets a feed fragment. The feed fragment runs a background task that downloads the URL
 * and pull-parses its entry elements into a shared list of Entry objects, then binds that list to
 * a ListView through an adapter. Both fragments report their one-based section number on attach so
 * the activity can set the action bar title, and pull-to-refresh rebuilds the feed fragment from
 * the position the activity last stored.
 */
package newsreader.gapps.newsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsreader.gapps.newsreader.model.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements the drawer callback interface, so drawer selections arrive through
 * onNavigationDrawerItemSelected.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;


    /**
     * Title for the action bar. It starts as the activity title, is replaced in onSectionAttached
     * and is applied in restoreActionBar.
     */
    private CharSequence mTitle;
    /**
     * sections and urls are parallel arrays reloaded on every drawer selection, so entry k of one
     * belongs with entry k of the other.
     */
    private String[] sections;
    private String[] urls;
    /**
     * Zero-based index of the last drawer selection, read by PlaceholderFragment.onRefresh through
     * getPosition; as an Integer field it is null until the first selection.
     */
    private Integer Position;
    /**
     * HTML text of the last page asset read, handed to PageFragment as an argument.
     */
    public String fileText;

    /**
     * Reads the resource on each call rather than returning the cached field, so it works before
     * any selection has filled that field.
     */
    public String[] getSections() {
        return getResources().getStringArray(R.array.sectionsArray);
    }
    public String[] getUrls() {return getResources().getStringArray(R.array.urlsArray);}
    public Integer getPosition() {return Position;}
    private SwipeRefreshLayout swipeContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The drawer fragment is declared in the layout, so this lookup only finds it after
        // setContentView has run.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        // The drawer fragment's own root view is passed to closeDrawer straight after setup.
        View v = mNavigationDrawerFragment.getView();
        mNavigationDrawerFragment.closeDrawer(v);
    }

    public String ReadTextFromFile(String file) {
        String tContents = "";
        try {
            // Get the text file
            InputStream stream = getAssets().open("www/" + file + ".html");
            // The buffer is sized from available(), and a single read call fills it.
            int size = stream.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();

            // Convert the buffer into a string.
            tContents = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // All CR and LF characters are removed, so "a\r\nb" becomes "ab".
        tContents = tContents.replace("\n", "").replace("\r", "");
        return tContents;
    }
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        urls = this.getResources().getStringArray(R.array.urlsArray);
        sections = this.getResources().getStringArray(R.array.sectionsArray);
        // Stored so onRefresh can rebuild the same section later.
        Position = position;
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Any value other than the literal "page" is treated as a feed URL; the fragment gets
        // position + 1 because onSectionAttached expects a one-based number.
        if(!urls[position].equals("page")) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, PlaceholderFragment.newInstance(position + 1, urls[position], sections[position]))
                    .commit();
        }
        else {
            // Sections marked "page" show a local HTML asset named after the section
            String pageUrl = "";
            // The section name becomes the asset name: "About Us" lowercases to "about us", then
            // spaces become hyphens, giving "about-us".
            pageUrl= pageUrl + sections[position].toLowerCase().replace(' ','-');
            // ReadTextFromFile catches its own IO errors, so this catch only logs failures from
            // building or committing the transaction.
            try {
                fileText = ReadTextFromFile(pageUrl);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, PageFragment.newInstance(position + 1, urls[position], sections[position], fileText))
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * number is one-based, so section number 1 selects titleArray[0].
     */
    public void onSectionAttached(int number) {
        String[] titleArray = this.getResources().getStringArray(R.array.sectionsArray);
        mTitle = titleArray[number - 1];
    }

    /**
     * Called from onCreateOptionsMenu, so the title updates whenever the options menu is built
     * while the drawer is closed.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        // With the drawer open, no menu is inflated and the title is left as it is.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A fragment showing a static HTML page of a section.
     */
    public static class PageFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_SECTION_URL = "section_url";
        private static final String ARG_SECTION_NAME = "section_name";
        private static final String ARG_HTML_TEXT = "";

        private TextView pageTextView;
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PageFragment newInstance(int sectionNumber, String url, String name, String fileText) {
            // Values travel in the arguments Bundle, so they remain available when the framework
            // recreates the fragment.
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString(ARG_SECTION_URL, url);
            args.putString(ARG_SECTION_NAME, name);
            args.putString(ARG_HTML_TEXT, fileText);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework needs a public no-argument constructor to recreate the fragment.
         */
        public PageFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflated without attaching, because the FragmentManager adds the view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_page, container, false);
            pageTextView = (TextView) rootView.findViewById(R.id.pageTextView);
            // Ad loading is wrapped so any exception is only logged and the page text is still
            // shown.
            try {
                AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Html.fromHtml turns the stored markup into styled text for the TextView.
            pageTextView.setText(Html.fromHtml(getArguments().getString(ARG_HTML_TEXT)));
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // Reports the one-based section number so the activity title matches this page.
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }
    /**
     * A fragment showing the news feed of a section.
     */
    public static class PlaceholderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_SECTION_URL = "section_url";
        private static final String ARG_SECTION_NAME = "section_name";


        /**
         * Activity captured in onAttach.
         */
        Activity activity;
        /**
         * Task that fills newsEntry; a new one is created each time the view is created.
         */
        private GetNewsTask getNewsTask;
        private ListView newsListView;
        private ProgressBar newsLoader;
        /**
         * Shared between GetNewsTask, which appends entries on a worker thread, and NewsAdapter,
         * which is built on it only in onPostExecute. Each fragment instance starts with an empty
         * list, so a refresh through a new instance never shows stale items.
         */
        private ArrayList<Entry> newsEntry = new ArrayList<Entry>();
        /**
         * Set from getActivity() in onCreateView; used for the adapter, Picasso and the failure
         * toast.
         */
        private Context mContext;
        SwipeRefreshLayout swipeContainer;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, String url, String name) {
            // Stores number, feed URL and name in the arguments Bundle so they survive recreation
            // by the framework.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString(ARG_SECTION_URL, url);
            args.putString(ARG_SECTION_NAME, name);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            mContext = getActivity();
            newsListView = (ListView) rootView.findViewById(R.id.newsListView);
            newsLoader = (ProgressBar) rootView.findViewById(R.id.newsProgressBar);
            // The spinner stays visible until onPostExecute hides it.
            newsLoader.setVisibility(View.VISIBLE);

            // Feed URL from the arguments; it is the single parameter of the download task.
            String url=  getArguments().getString(ARG_SECTION_URL);

            // The clicked row index is used directly as an index into newsEntry, because the
            // adapter is backed by that list in the same order.
            newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View itemView,
                                        int itemPosition, long itemId) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    intent.putExtra("selected_news_link",newsEntry.get(itemPosition).getLink() );
                    intent.putExtra("selected_news_title",newsEntry.get(itemPosition).getTitle() );
                    startActivity(intent);
                }
            });
            try {
                AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Starts the download each time the view is created; results reach the list only
            // through onPostExecute.
            getNewsTask = new GetNewsTask();
            getNewsTask.execute(url);
            return rootView;
        }

        @Override
        public void onViewCreated(View rootView, Bundle savedInstanceState) {
            // SwipeContainer containing our ListView
            try {
                // Pull-to-refresh is wired after the view exists; if the layout lacks the
                // SwipeRefreshLayout, the exception is logged and refresh stays off.
                swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

                // Setup refresh listener which triggers new data loading
                swipeContainer.setOnRefreshListener(this);

                // Configure the refreshing colors
                swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
        }

        @Override
        public void onRefresh() {
            // Instead of reloading in place, this fragment is replaced with a new instance for the
            // activity's stored position. That recreates the view and starts a fresh download into
            // an empty list. position + 1 keeps the section number one-based.
            FragmentManager fragmentManager = getFragmentManager();
            String[] sections = ((MainActivity)getActivity()).getSections();
            String[] urls = ((MainActivity)getActivity()).getUrls();
            Integer position = ((MainActivity)getActivity()).getPosition();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, PlaceholderFragment.newInstance(position + 1, urls[position], sections[position]))
                    .commit();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Keeps the host activity, then reports the one-based section number so the activity
            // can set its title.
            this.activity = activity;
            ((MainActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }

        /**
         * Holds one row's views; it is stored as the row's tag.
         */
        static class ViewHolder {
            TextView titleTextView;
            TextView descriptionTextView;
            TextView dateTextView;
            TextView sourceTextView;
            ImageView imageView;
        }

        public class NewsAdapter extends ArrayAdapter<Entry> {

            public NewsAdapter() {
                // The adapter is backed directly by newsEntry, so its item positions match the
                // list indices.
                super(mContext, R.layout.item_news, newsEntry);

            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Builds a new row for each position, fills a ViewHolder with its views and copies
                // the Entry's text fields into them.
                View vi = getActivity().getLayoutInflater().inflate(R.layout.item_news,parent,false);
                ViewHolder holder = new ViewHolder();
                holder.titleTextView = (TextView) vi.findViewById(R.id.titleTextView);
                holder.descriptionTextView = (TextView) vi.findViewById(R.id.descriptionTextView);
                holder.dateTextView = (TextView) vi.findViewById(R.id.dateTextView);
                holder.sourceTextView = (TextView) vi.findViewById(R.id.sourceTextView);
                holder.imageView = (ImageView) vi.findViewById(R.id.imageView1);
                vi.setTag(holder);

                Entry newsItem = getItem(position);
                holder.titleTextView.setText(newsItem.getTitle());
                holder.descriptionTextView.setText(newsItem.getSummary());
                holder.sourceTextView.setText(newsItem.getSource());
                holder.dateTextView.setText(newsItem.getDate());
                // An image is requested only for a non-empty URL; otherwise the ImageView is left
                // as inflated.
                if (newsItem.getImageUrl() != null && !newsItem.getImageUrl().isEmpty()) {
                    Picasso.with(mContext).load(newsItem.getImageUrl()).noFade().into(holder.imageView);
                }



                // Sizes are taken from the screen width: the title gets 65% and the image is a
                // square of 25%. A width of 1080 px gives a 702 px title and a 270 x 270 image.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width=displaymetrics.widthPixels;

                Double textW = width*0.65;
                Double textI = width*0.25;
                RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
                        textW.intValue(),
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                holder.titleTextView.setLayoutParams(textViewLayoutParams);
                holder.imageView.getLayoutParams().height=textI.intValue();
                holder.imageView.getLayoutParams().width=textI.intValue();

                return vi;
            }
        }

        /**
         * Downloads params[0] and parses it into newsEntry. It returns null on success or the
         * exception text on failure, and onPostExecute uses that value to tell an empty feed from
         * a failed one.
         */
        public class GetNewsTask extends AsyncTask<String,String,String> {

            @Override
            protected String doInBackground(String... params) {

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    try {

                        HttpGet httpGet = new HttpGet(new URI(params[0]));
                        HttpResponse response = httpClient.execute(httpGet);
                        HttpEntity httpEntity = response.getEntity();
                        InputStream is = httpEntity.getContent();

                        // create XML Pull Parser
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        // Namespace-aware parsing still reports plain local names from getName,
                        // which the tag comparisons below use.
                        factory.setNamespaceAware(true);

                        XmlPullParser xpp = factory.newPullParser();
                        // A null encoding lets the parser work out the encoding from the stream.
                        xpp.setInput(is, null);

                        int eventType;
                        eventType = xpp.getEventType();
                        // i counts the entry elements seen so far, so newsEntry.get(i - 1) is the
                        // current one. With i == 0 every tag before the first entry, such as a
                        // feed-level title, is skipped.
                        int i = 0;
                        // inItem is set by every start tag and cleared by every end tag, so text
                        // is used only when it comes directly after a start tag. tagName and
                        // tagAttrType hold that tag's name and type attribute.
                        Boolean inItem = false;
                        String tagName = null;
                        String tagAttrType = null;
                        String tagAttrHref=null;
                        String tagAttrRel=null;
                        // imageUrl is shared across all entries, which is why every branch below
                        // sets it before it is stored.
                        String imageUrl="";

                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if(eventType == XmlPullParser.START_DOCUMENT) {
                            } else if(eventType == XmlPullParser.END_DOCUMENT) {
                            } else if(eventType == XmlPullParser.START_TAG) {
                                tagName = xpp.getName();
                                tagAttrType =  xpp.getAttributeValue(null,"type");
                                inItem = true;
                                // Each entry start tag appends a new empty Entry that the later
                                // tags fill in.
                                if (xpp.getName().equals("entry")) {
                                    newsEntry.add(new Entry());
                                    i++;
                                }
                                else if (tagName.equals("link") && i > 0 && inItem) {
                                    tagAttrHref = xpp.getAttributeValue(null,"href");
                                    tagAttrRel = xpp.getAttributeValue(null,"rel");
                                    // Only a link with rel="alternate" sets the entry link; links
                                    // with any other rel, or none, are ignored.
                                    if (tagAttrRel!=null && tagAttrRel.equals("alternate") ) {
                                        newsEntry.get(i-1).setLink(tagAttrHref);
                                    }
                                }
                            } else if(eventType == XmlPullParser.END_TAG) {
                                inItem = false;
                            } else if(eventType == XmlPullParser.TEXT) {
                                if (i > 0 && inItem) {
                                    // A title with type="html" is entity-decoded and stripped of
                                    // markup to form the headline.
                                    if (tagName.equals("title") && tagAttrType != null && tagAttrType.equals("html")) {
                                        newsEntry.get(i - 1).setTitle(Html.fromHtml(xpp.getText().trim()).toString());
                                    }
                                    else if (tagName.equals("title") && tagAttrType==null) {
                                        String newsSource="";
                                        newsSource= newsSource.concat(xpp.getText().trim()).concat(" - ");
                                        newsEntry.get(i-1).setSource(newsSource);
                                    }
                                    else if (tagName.equals("content")) {
                                        // Content containing "<img" is searched for src attributes
                                        // in order, and the first URL that passes the filter is
                                        // kept.
                                        int index = xpp.getText().indexOf("<img");
                                        if (index != -1) {

                                            String s = xpp.getText();
                                            // Matches src= and a single or double quote, captures
                                            // lazily up to the next quote, then needs a closing
                                            // ">" later. In <img src='a/mf.gif'><img
                                            // src="pic.jpg"> the first match is rejected by the
                                            // filter and "pic.jpg" is kept.
                                            Pattern p = Pattern.compile("src=[\\\"'](.+?)[\\\"'].*?>");
                                            Matcher m = p.matcher(s);
                                            while (m.find()) {
                                                try {
                                                    imageUrl = m.group(1);
                                                    if (!imageUrl.isEmpty() && !imageUrl.toLowerCase().contains("mf.gif") && !imageUrl.toLowerCase().contains("feedsportal.com") && !imageUrl.toLowerCase().contains("feeds.feedburner.com") ) {
                                                        // Decoding entities turns an escaped "&amp;" in the
                                                        // src into "&".
                                                        imageUrl = Html.fromHtml(imageUrl.trim()).toString();
                                                        break;
                                                    }
                                                    else {
                                                        // Cleared so that content whose every image is
                                                        // rejected ends up with an empty URL.
                                                        imageUrl="";
                                                    }

                                                } catch (Exception ex) {
                                                    imageUrl = "";
                                                }
                                            }

                                        } else {
                                            // Reset so an entry without an image does not inherit
                                            // the previous entry's URL.
                                            imageUrl = "";

                                        }
                                        newsEntry.get(i - 1).setImageUrl(imageUrl);
                                    }
                                    else if (tagName.equals("updated")) {

                                        try {
                                            // Expects text of the form yyyy-MM-ddTHH:mm:ss
                                            // followed by the literal "+00:00". Text with any
                                            // other offset fails to parse, the exception is logged
                                            // and the entry date stays unset.
                                            SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00", Locale.ENGLISH);
                                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            Date parsedDate = sdf.parse(xpp.getText());
                                            String TimeDiff = computeDiff(parsedDate);
                                            newsEntry.get(i - 1).setDate(TimeDiff);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (tagName.equals("summary")) {
                                        // The summary is entity-decoded and stripped of markup
                                        // before it is stored.
                                        newsEntry.get(i - 1).setSummary(Html.fromHtml(xpp.getText().trim()).toString());
                                    }

                                }
                            }
                            // Advances to the next event; the loop ends when the parser reports
                            // END_DOCUMENT.
                            eventType = xpp.next();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // A failed download or parse is reported to onPostExecute.
                        return ex.toString();
                    }
                    finally {
                        // Closes the connection and its response stream.
                        httpClient.getConnectionManager().shutdown();
                    }

                    // The parsed data reaches the UI through newsEntry, not through this value.
                    return null;
            }

            /**
             * Both "now" and newsDate are formatted at one-second precision in UTC and parsed
             * back, which drops milliseconds. The difference is then split into total hours,
             * minutes within the hour and seconds within the minute. Examples: 45 s gives "45
             * seconds ago", 2 h 0 m 30 s gives "2 hours ago", and 0 or a negative difference gives
             * "".
             */
            public String computeDiff(Date newsDate) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


                String dateStop = dateFormat.format(new Date());
                String dateStart = dateFormat.format(newsDate);


                Date d1 = null;
                Date d2 = null;

                try {
                    d1 = dateFormat.parse(dateStart);
                    d2 = dateFormat.parse(dateStop);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //in milliseconds
                long diff = d2.getTime() - d1.getTime();

                // Seconds and minutes are remainders, while hours are not reduced, so 26 h 5 m 10
                // s gives 26, 5 and 10.
                long diffSeconds = diff / 1000 % 60;
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000);


                String TimeElapsed="";
                Boolean IsDiff = false;
                if (diffHours>0) {
                    TimeElapsed=TimeElapsed.concat(String.valueOf(diffHours)).concat(" hours ");
                    IsDiff = true;
                }
                if (diffMinutes>0) {
                    TimeElapsed=TimeElapsed.concat(String.valueOf(diffMinutes)).concat(" minutes ");
                    IsDiff = true;
                }
                // Seconds are shown only when neither hours nor minutes were added.
                if (diffSeconds>0 && IsDiff==false) {
                    TimeElapsed = TimeElapsed.concat(String.valueOf(diffSeconds)).concat(" seconds ");
                    IsDiff = true;
                }
                // A day or more replaces the hours/minutes text
                if (diffHours>=24) {
                    // Whole days from integer division, so 49 hours gives 2 and "2 days ". For 26
                    // h 5 m the text "26 hours 5 minutes " is replaced by "1 day ".
                    Long day = (long)Math.floor(diffHours/24);
                    Integer days = Math.round(day);
                    if (days==1) {
                        TimeElapsed=String.valueOf(days).concat(" day ");
                    }
                    else {
                        TimeElapsed=String.valueOf(days).concat(" days ");
                    }
                }
                // "ago" is added only when some unit was written, so a zero difference stays
                // empty.
                if (IsDiff==true) {
                    TimeElapsed = TimeElapsed.concat("ago");
                }


                return TimeElapsed;
            }

            @Override
            protected void onPostExecute(String result) {
                // The adapter is set and the loader hidden when at least one entry was parsed.
                // A failed feed hides the loader and says so; an empty one leaves it showing.
                if (newsEntry!=null && newsEntry.size() > 0) {
                    // The adapter is created only here, on the UI thread, after the background
                    // parse has finished filling newsEntry.
                    NewsAdapter newsAdapter=new NewsAdapter();
                    newsListView.setAdapter(newsAdapter);
                    newsLoader.setVisibility(View.GONE);
                }
                else if (result != null) {
                    newsLoader.setVisibility(View.GONE);
                    Toast.makeText(mContext, R.string.news_load_failed, Toast.LENGTH_LONG).show();
                }

            }
        }


    }

}
