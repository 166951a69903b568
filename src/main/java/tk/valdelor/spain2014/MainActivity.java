/*
 * Hosts the section drawer beside a content list, and rebuilds that list whenever the drawer
 * reports a selection through onNavigationDrawerItemSelected. Each rebuild opens a new
 * MyDataSource, reads the rows as plain strings, closes the source, then replaces the list's
 * adapter. The Sync item starts a Sync that is handed the drawer fragment. mSyncItem is set only
 * in onCreateOptionsMenu, so switchLoadingIcon needs the menu to exist first.
 */
package tk.valdelor.spain2014;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tk.valdelor.spain2014.database.Match;
import tk.valdelor.spain2014.database.MyDataSource;
import tk.valdelor.spain2014.database.Sync;
import tk.valdelor.spain2014.database.Team;

/**
 * Shows the section list beside the content of the selected section: a group's standings (sections
 * 0 to 3), then the matches of that stage, or of all stages for section 9.
 */
public class MainActivity extends Activity {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private ListView mContent;
    private MenuItem mSyncItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContent = findViewById(R.id.container);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    /**
     * All rows are built before the adapter is set, so the list changes in one step. Opening and
     * closing the source inside the method keeps no connection open between selections.
     */
    public void onNavigationDrawerItemSelected(int position) {
        List<String> mRows = new ArrayList<>();
        MyDataSource mDataSource = new MyDataSource(this);
        mDataSource.open();
        // Only positions 0 to 3 get standings rows, and every position gets match rows. The tests
        // expect position 3 to give 6 standings rows and then 15 matches, 21 rows in all.
        if (position < 4)
            for (Team mTeam : mDataSource.getGroup(position))
                mRows.add(mTeam.name + "  W " + mTeam.won + "  L " + mTeam.lost + "  Pts " + mTeam.points);
        // The pattern is exactly 16 characters wide and formats in the default time zone, so the
        // same match shows different times on devices in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // mMatch.date holds seconds, and the L keeps the multiply in long arithmetic. For example,
        // 1409405400 seconds becomes 1409405400000 milliseconds, which would overflow an int.
        for (Match mMatch : mDataSource.getMatches(position))
            mRows.add(sdf.format(new Date(mMatch.date * 1000L)) + "  " + mMatch.team_a.name + "  "
                    + mMatch.points_a + " - " + mMatch.points_b + "  " + mMatch.team_b.name);
        mDataSource.close();
        mContent.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mRows));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        mSyncItem = menu.findItem(R.id.action_sync);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sync) {
            new Sync(this, mNavigationDrawerFragment).getAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a spinner in place of the Sync item while a sync works, and the item again after.
     */
    public void switchLoadingIcon(boolean loading) {
        // A null action view brings back the plain Sync item.
        mSyncItem.setActionView(loading ? new ProgressBar(this) : null);
    }
}
