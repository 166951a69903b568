/*
 * Creates "WorldCup" by hand at version 8, with cut-down teams and matches tables holding one row
 * each, then opens it through MyDataSource. The checks (six teams at 0 points in group 0, 76
 * matches, match 1 at 0 points) hold only if opening drops both old tables and reseeds them, so
 * kept rows or old columns make the test fail.
 */
package tk.valdelor.spain2014.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenHelperTest {

    @Test
    public void newVersionDropsAndReseedsBothTables() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("WorldCup", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE teams (_id integer primary key, team_name text, points integer)");
        old.execSQL("INSERT INTO teams VALUES (1, 'Old team', 9)");
        old.execSQL("CREATE TABLE matches (_id integer primary key, points_a integer)");
        old.execSQL("INSERT INTO matches VALUES (1, 99)");
        // The test relies on 8 being older than the version MyDataSource opens with; otherwise no
        // upgrade runs.
        old.setVersion(8);
        // Closed so that MyDataSource opens the file afresh.
        old.close();

        MyDataSource data = new MyDataSource(context);
        data.open();
        List<Team> group = data.getGroup(0);
        List<Match> matches = data.getMatches(9);
        Match first = data.getMatches(0).get(0);
        data.close();
        assertEquals(6, group.size());
        for (Team team : group)
            assertEquals(0, team.points);
        assertEquals(76, matches.size());
        assertEquals(1, first.id);
        // Points of 0 rather than the old 99 show that the old match row was replaced.
        assertEquals(0, first.points_a);
    }
}
