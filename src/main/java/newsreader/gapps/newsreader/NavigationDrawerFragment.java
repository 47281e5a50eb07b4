/*
 * Builds the side drawer as a single-choice ListView of the names in sectionsArray, and reports
 * each chosen row index to the host activity through NavigationDrawerCallbacks. The host must
 * implement that interface. It must also call setUp with the drawer's container id and the
 * DrawerLayout before the fragment's activity is created, because onActivityCreated selects row 0,
 * and selectItem uses the layout and container that setUp stores. The ActionBarDrawerToggle made
 * in setUp ties the action bar's home button to the drawer and has the options menu rebuilt each
 * time the drawer opens or closes.
 */
package newsreader.gapps.newsreader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer: it lists the sections and tells the activity which one is chosen.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Implemented by the activity that the drawer attaches to.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host does not implement the callbacks; the kept
        // reference is what selectItem notifies.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        // Single choice lets setItemChecked in selectItem mark exactly one row, and the activated
        // row layout draws that checked state.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.sectionsArray)));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // The ListView is the fragment's whole view, so getView() returns this list.
        return mDrawerListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer takes the action bar's home button, and the app opens on the first section.
        setHasOptionsMenu(true);
        selectItem(0);
    }

    /**
     * Joins the drawer to the DrawerLayout, with the action bar's home button opening and closing it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Has the activity rebuild its options menu, which may differ while the drawer is
                // open.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Sets the home indicator to match whether the drawer is open right now.
        mDrawerToggle.syncState();
    }

    public void closeDrawer(View v) {
        mDrawerLayout.closeDrawer(v);
    }

    public boolean isDrawerOpen() {
        // Checks only the drawer that holds this fragment's container, which setUp stored.
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        // Checks the row first, then closes the drawer, then notifies the host; at startup the
        // drawer is already closed, so only the check and the notice matter.
        mDrawerListView.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle returns true only when it handled the item (the home button); any other item
        // falls through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
