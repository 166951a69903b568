/*
 * Reads the teams and matches tables built by OpenHelper and turns rows into Team and Match
 * objects. A caller constructs it, then calls open to get the writable database, and only then
 * uses getGroup or getMatches, because the database field is null until open runs. Each list query
 * walks its cursor into a list and then closes it. Each match row also triggers a separate lookup
 * in teams to turn its two stored flags into names.
 */
package tk.valdelor.spain2014.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyDataSource {

    /**
     * Owns the connection lifecycle; close goes through it, so the database handed out in open is
     * closed along with it.
     */
    private final OpenHelper dbHelper;

    /**
     * Projection for getGroup; it leaves out _id and group_name, which cursorToTeam never reads.
     */
    private final String[] TeamsAllColumns = {
            OpenHelper.TEAMS_KEY_NAME,
            OpenHelper.TEAMS_KEY_FLAG,
            OpenHelper.TEAMS_KEY_WON,
            OpenHelper.TEAMS_KEY_LOST,
            OpenHelper.TEAMS_KEY_POINTS
    };

    /**
     * Projection for getMatches; KEY_ID must stay first because cursorToMatch reads the id by
     * position 0, while every other column is found by name.
     */
    private final String[] MatchesAllColumns = {
            OpenHelper.KEY_ID,
            OpenHelper.MATCHES_KEY_DATE,
            OpenHelper.MATCHES_KEY_POINTS_A,
            OpenHelper.MATCHES_KEY_POINTS_B,
            OpenHelper.MATCHES_KEY_TEAM_A,
            OpenHelper.MATCHES_KEY_TEAM_B
    };

    /**
     * Null until open runs, and every query method dereferences it.
     */
    private SQLiteDatabase database;

    public MyDataSource(Context context) {
        dbHelper = new OpenHelper(context);
    }

    /**
     * On first use this creates and seeds the database through OpenHelper.onCreate; if the stored
     * version is older, it rebuilds the database through onUpgrade.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the teams whose group_name matches group, highest points first. LIKE with a plain
     * number pattern compares the integer column's text form, so group 1 yields the six rows
     * seeded with 1, and an unseeded group such as 7 yields an empty list. Teams tied on points
     * come back in no defined order.
     */
    public List<Team> getGroup(int group) {
        Log.d(null, String.valueOf(group));
        List<Team> mTeams = new ArrayList<>();
        Cursor cursor = database.query(
                OpenHelper.TEAMS_TABLE_NAME,
                TeamsAllColumns,
                OpenHelper.TEAMS_KEY_GROUP + " LIKE ?",
                new String[]{String.valueOf(group)},
                null, null,
                OpenHelper.TEAMS_KEY_POINTS + " DESC"
        );
        // On an empty result the cursor counts as after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Team mTeam = cursorToTeam(cursor);
            mTeams.add(mTeam);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return mTeams;
    }

    /**
     * Returns the matches of one stage ordered by date; seeded stages run from 0 to 8, and 9 drops
     * the filter to return every match. For example, stage 5 yields ids 69 to 72, while stage 9
     * lists id 76 before id 75 because its date value is smaller.
     */
    public List<Match> getMatches(int stage) {
        Log.d(null, String.valueOf(stage));
        List<Match> mMatches = new ArrayList<>();
        Cursor cursor;
        // 9 selects the matches of all stages
        if (stage == 9)
            cursor = database.query(
                    OpenHelper.MATCHES_TABLE_NAME,
                    MatchesAllColumns,
                    null, null,
                    null, null,
                    OpenHelper.MATCHES_KEY_DATE);
        else
            cursor = database.query(
                    OpenHelper.MATCHES_TABLE_NAME,
                    MatchesAllColumns,
                    OpenHelper.MATCHES_KEY_STAGE + " LIKE ?",
                    new String[]{String.valueOf(stage)},
                    null, null,
                    OpenHelper.MATCHES_KEY_DATE
            );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each row costs two more teams queries inside cursorToMatch, so stage 9 over the 76
            // seeded rows runs one query plus 152 lookups.
            Match mMatch = cursorToMatch(cursor);
            mMatches.add(mMatch);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return mMatches;
    }

    /**
     * Exposes the raw connection; it is null before open.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Copies one teams row, with columns found by name, into a new Team; the cursor must already
     * sit on a row.
     */
    private Team cursorToTeam(Cursor cursor) {
        Team mTeam = new Team();
        mTeam.name = cursor.getString(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_NAME));
        mTeam.flag = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_FLAG));
        mTeam.won = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_WON));
        mTeam.lost = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_LOST));
        mTeam.points = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_POINTS));
        return mTeam;
    }

    private Match cursorToMatch(Cursor cursor) {
        Match mMatch = new Match();
        // Position 0 is KEY_ID only because MatchesAllColumns lists it first.
        mMatch.id = cursor.getLong(0);
        mMatch.team_a.flag = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_TEAM_A));
        // Resolves the name with a separate query while the outer cursor stays open; rows in
        // stages 4 to 8 store UNKNOWN_TEAM_FLAG, so they resolve to the Unknown row.
        mMatch.team_a.name = getTeamNameByFlag(mMatch.team_a.flag);
        mMatch.team_b.flag = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_TEAM_B));
        mMatch.team_b.name = getTeamNameByFlag(mMatch.team_b.flag);
        mMatch.points_a = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_POINTS_A));
        mMatch.points_b = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_POINTS_B));
        mMatch.date = cursor.getLong(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_DATE));
        return mMatch;
    }

    /**
     * Returns the name of the first teams row whose flag matches. A flag with no row leaves the
     * cursor empty, and reading from it throws, so every flag stored in matches must exist in
     * teams. When several rows share a flag, the first one returned wins.
     */
    private String getTeamNameByFlag(int flag) {
        Cursor cursor = database.query(
                OpenHelper.TEAMS_TABLE_NAME,
                new String[]{OpenHelper.TEAMS_KEY_NAME},
                OpenHelper.TEAMS_KEY_FLAG + " LIKE ?",
                new String[]{String.valueOf(flag)},
                null, null, null
        );
        cursor.moveToFirst();
        String mResult = cursor.getString(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_NAME));
        cursor.close();
        return mResult;
    }
}
