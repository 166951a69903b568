/*
 * Checks what each section shows against the data seeded on first open, using Launch's helpers.
 * The default zone is set to UTC before each test because MainActivity formats times in the
 * default zone, so the expected strings hold on any machine. The row counts come from the seed: 6
 * teams and 15 matches per group, 8 matches for section 4 and 76 in all.
 */
package tk.valdelor.spain2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

import tk.valdelor.spain2014.database.MyDataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void useUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void startShowsTheSectionsAndGroupA() {
        MainActivity activity = Launch.start();
        ListView sections = Launch.sections(activity);
        assertEquals(10, sections.getCount());
        assertEquals("Group A", sections.getItemAtPosition(0));
        assertEquals("All matches", sections.getItemAtPosition(9));
        assertEquals(0, sections.getCheckedItemPosition());
        List<String> rows = Launch.rows(activity);
        // Six standings rows come first, so index 6 is the first match.
        assertEquals(6 + 15, rows.size());
        assertEquals("Brazil  W 0  L 0  Pts 0", rows.get(0));
        assertEquals("2014-08-30 13:30  Egypt  0 - 0  Serbia", rows.get(6));
    }

    @Test
    public void groupShowsStandingsByPointsThenItsMatches() {
        MainActivity activity = Launch.start();
        MyDataSource data = new MyDataSource(activity);
        data.open();
        ContentValues values = new ContentValues();
        values.put("won", 2);
        values.put("lost", 1);
        values.put("points", 5);
        // Writes straight to the teams table, raising the team with flag 23 to 5 points. The
        // source is closed before the tap because the activity opens its own.
        data.getDatabase().update("teams", values, "flag=?", new String[]{"23"});
        data.close();

        Launch.tap(activity, 3);
        List<String> rows = Launch.rows(activity);
        assertEquals(3, Launch.sections(activity).getCheckedItemPosition());
        assertEquals(6 + 15, rows.size());
        assertEquals("Slovenia  W 2  L 1  Pts 5", rows.get(0));
        assertEquals("2014-08-30 10:30  Angola  0 - 0  Korea", rows.get(6));
    }

    @Test
    public void stageShowsItsMatchesBetweenUnknownTeams() {
        MainActivity activity = Launch.start();
        // Section 4 is not a group, so it shows only match rows, and teams not yet decided print
        // as "Unknown".
        Launch.tap(activity, 4);
        List<String> rows = Launch.rows(activity);
        assertEquals(8, rows.size());
        assertEquals("2014-09-06 10:00  Unknown  0 - 0  Unknown", rows.get(0));
        assertEquals("2014-09-07 10:00  Unknown  0 - 0  Unknown", rows.get(7));
    }

    @Test
    public void allMatchesAreListedByDate() {
        MainActivity activity = Launch.start();
        Launch.tap(activity, 9);
        List<String> rows = Launch.rows(activity);
        assertEquals(76, rows.size());
        // The first 16 characters are the "yyyy-MM-dd HH:mm" stamp, which sorts as text in time
        // order.
        for (int i = 1; i < rows.size(); i++)
            assertTrue(rows.get(i - 1).substring(0, 16).compareTo(rows.get(i).substring(0, 16)) <= 0);
        // match 76, the third-place game, is played before match 75, the final
        assertEquals("2014-09-13 16:00  Unknown  0 - 0  Unknown", rows.get(74));
        assertEquals("2014-09-14 19:00  Unknown  0 - 0  Unknown", rows.get(75));
    }
}
