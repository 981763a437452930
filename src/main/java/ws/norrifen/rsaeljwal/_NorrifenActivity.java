/*
 * Holds the main screen: a pager built in code with four tab fragments (messages, recipients,
 * groups, settings), kept in step with action bar tabs both ways. The pager adapter records each
 * fragment it instantiates in tabs. The search box, permission results and the settings tab
 * callbacks use that array to reach the recipients fragment at index 1. New search text moves the
 * pager to that tab and filters its contacts.
 */
package ws.norrifen.rsaeljwal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.ViewGroup;

import ws.norrifen.rsaeljwal.util.Utility;

/**
 * The main screen: messages, recipients, groups and settings, one tab each in one pager.
 */
public class _NorrifenActivity extends ActionBarActivity implements ActionBar.TabListener {

    private static final int[] TAB_TITLES = {R.string.messageTab, R.string.receivers,
            R.string.groupsTab, R.string.settingsTab};

    /**
     * Indexed by tab position and filled as the pager instantiates each fragment, so an entry is
     * null until then.
     */
    private final Fragment[] tabs = new Fragment[TAB_TITLES.length];
    private ViewPager mViewPager;
    /** The search text last handled: a rebuilt menu hands the same text back, which must not move the pager. */
    private String lastSearchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utility.loadUserLang(this);
        super.onCreate(savedInstanceState);
        mViewPager = new ViewPager(this);
        mViewPager.setId(R.id.pager);
        setContentView(mViewPager);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // A limit of 3 keeps all four fragments alive, so the entries in tabs stay valid while the
        // user pages.
        mViewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case 0:
                        fragment = new _MessageManagment();
                        break;
                    case 1:
                        fragment = new AddContactToSendMessageFragment();
                        break;
                    case 2:
                        fragment = new _Group();
                        break;
                    default:
                        fragment = new _Settings();
                        break;
                }
                // Lets each tab add its own menu items next to the search box.
                fragment.setHasOptionsMenu(true);
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The adapter may return a fragment restored by the fragment manager without
                // calling getItem, so the live instance is captured here rather than in getItem.
                tabs[position] = (Fragment) super.instantiateItem(container, position);
                return tabs[position];
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes select the tab here; tab taps move the pager in onTabSelected.
                actionBar.setSelectedNavigationItem(position);
            }
        });
        for (int title : TAB_TITLES) {
            // Adding the first tab selects it and calls onTabSelected; the pager adapter is
            // already set by then.
            actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_contact_page, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing the last text lets a submit of unchanged text still switch to the
                // recipients tab.
                lastSearchText = "";
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only new, non-empty text switches tabs. Typing "a" after "" moves to tab 1,
                // while the same "a" handed back by a rebuilt menu does not.
                if (newText.length() > 0 && !newText.equals(lastSearchText)) {
                    mViewPager.setCurrentItem(1);
                }
                lastSearchText = newText;
                ((AddContactToSendMessageFragment) tabs[1]).doSearchContact(newText);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The recipients tab asks for the contacts permission through this activity, so the answer is
     * handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (tabs[1] != null) {
            tabs[1].onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called by the settings tab after the language changed: the screen is built again in it.
     */
    public void refreshPageToGetNewlANGUAGE() {
        // Restarting with the same intent runs onCreate again, which loads the language before
        // building all tabs.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Called by the settings tab once the online groups are stored: the recipients tab reloads.
     */
    public void loadeMD5IsDone() {
        // Skipped when the recipients fragment has not been instantiated yet.
        if (tabs[1] != null) {
            ((AddContactToSendMessageFragment) tabs[1]).refreshData();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Moves the pager to the tapped tab's position.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
