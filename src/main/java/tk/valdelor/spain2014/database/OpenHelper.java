/*
 * Creates, seeds and versions the app's SQLite database of teams and matches. SQLiteOpenHelper
 * calls onCreate the first time the database is opened, which builds both tables and runs every
 * seed insert. When the file's version is below DATABASE_VERSION it calls onUpgrade instead, which
 * drops both tables and rebuilds them from the seed arrays. The public table and column constants
 * are the schema shared with MyDataSource. The seed rows use positional INSERTs, so they must list
 * values in the column order of the CREATE statements.
 */
package tk.valdelor.spain2014.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper; changing it makes the app open a different file, which
     * is created and seeded from scratch.
     */
    private static final String DATABASE_NAME = "WorldCup";
    /**
     * Raising this makes onUpgrade run on existing installs, which discards all stored scores and
     * standings and reseeds from the arrays below.
     */
    private static final int DATABASE_VERSION = 9;
    /**
     * Flag of the placeholder team in group -1. Every match in stages 4 to 8 is seeded with it on
     * both sides, so cursorToMatch can still resolve a name. It must not collide with a real
     * team's flag, and those run from 0 to 23.
     */
    public static final int UNKNOWN_TEAM_FLAG = 24;
    /**
     * Positional values are _id (NULL, so SQLite assigns the next id), team_name, flag,
     * group_name, won, lost, points. Flags run 0 to 23 in order, six per group: 0 to 5 in group 0,
     * 6 to 11 in group 1, 12 to 17 in group 2 and 18 to 23 in group 3. Every team starts with
     * zeros. The placeholder gets group -1, so getGroup for groups 0 to 3 never returns it.
     */
    private static final String[] TEAMS_INIT = {
            "INSERT INTO teams VALUES(NULL, \"Brazil\", 0, 0,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Egypt\", 1, 0,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"France\", 2, 0,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Iran\", 3, 0,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Serbia\", 4, 0,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Spain\", 5, 0,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Argentina\", 6, 1,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Croatia\", 7, 1,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Greece\", 8, 1,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"PHI\", 9, 1,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"PUR\", 10, 1,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Senegal\", 11, 1,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"DOM\", 12, 2,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Finland\", 13, 2,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"New Zeland\", 14, 2,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Turkey\", 15, 2,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Ukraine\", 16, 2,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"USA\", 17, 2,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Angola\", 18, 3,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Australia\", 19, 3,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Korea\", 20, 3,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Lithuania\", 21, 3,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Mexico\", 22, 3,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Slovenia\", 23, 3,0,0,0); ",
            "INSERT INTO teams VALUES(NULL, \"Unknown\", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", -1,0,0,0); "
    };

    /**
     * Positional values are _id, team_a flag, team_b flag, date, points_a, points_b and stage,
     * with explicit ids 1 to 76. Stages 0 to 3 hold 15 rows each, as many as the pairings of six
     * teams, and draw only on that group's flags; stage 2, for example, uses flags 12 to 17.
     * Stages 4, 5, 6, 7 and 8 hold 8, 4, 2, 1 and 1 rows, with both sides set to
     * UNKNOWN_TEAM_FLAG. Every score starts at 0. No row uses stage 9, which getMatches reserves
     * for all stages.
     */
    private static final String[] MATCHES_INIT = {
            "INSERT INTO matches VALUES(1, 1, 4, 1409405400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(2, 2, 0, 1409414400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(3, 3, 5, 1409428800, 0, 0, 0); ",
            "INSERT INTO matches VALUES(4, 4, 2, 1409491800, 0, 0, 0); ",
            "INSERT INTO matches VALUES(5, 0, 3, 1409500800, 0, 0, 0); ",
            "INSERT INTO matches VALUES(6, 5, 1, 1409515200, 0, 0, 0); ",
            "INSERT INTO matches VALUES(7, 3, 4, 1409578200, 0, 0, 0); ",
            "INSERT INTO matches VALUES(8, 2, 1, 1409587200, 0, 0, 0); ",
            "INSERT INTO matches VALUES(9, 0, 5, 1409601600, 0, 0, 0); ",
            "INSERT INTO matches VALUES(10, 1, 3, 1409751000, 0, 0, 0); ",
            "INSERT INTO matches VALUES(11, 4, 0, 1409760000, 0, 0, 0); ",
            "INSERT INTO matches VALUES(12, 5, 2, 1409774400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(13, 0, 1, 1409837400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(14, 3, 2, 1409846400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(15, 4, 5, 1409860800, 0, 0, 0); ",

            "INSERT INTO matches VALUES(16, 7, 9, 1409394600, 0, 0, 1); ",
            "INSERT INTO matches VALUES(17, 10, 6, 1409412600, 0, 0, 1); ",
            "INSERT INTO matches VALUES(18, 8, 11, 1409421600, 0, 0, 1); ",
            "INSERT INTO matches VALUES(19, 6, 7, 1409484600, 0, 0, 1); ",
            "INSERT INTO matches VALUES(20, 11, 10, 1409499000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(21, 9, 8, 1409508000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(22, 7, 11, 1409567400, 0, 0, 1); ",
            "INSERT INTO matches VALUES(23, 6, 9, 1409585400, 0, 0, 1); ",
            "INSERT INTO matches VALUES(24, 10, 8, 1409594400, 0, 0, 1); ",
            "INSERT INTO matches VALUES(25, 9, 10, 1409743800, 0, 0, 1); ",
            "INSERT INTO matches VALUES(26, 11, 6, 1409758200, 0, 0, 1); ",
            "INSERT INTO matches VALUES(27, 8, 7, 1409767200, 0, 0, 1); ",
            "INSERT INTO matches VALUES(28, 11, 9, 1409832000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(29, 7, 10, 1409846400, 0, 0, 1); ",
            "INSERT INTO matches VALUES(30, 6, 8, 1409860800, 0, 0, 1); ",

            "INSERT INTO matches VALUES(31, 16, 12, 1409394600, 0, 0, 2); ",
            "INSERT INTO matches VALUES(32, 14, 15, 1409407200, 0, 0, 2); ",
            "INSERT INTO matches VALUES(33, 17, 13, 1409427000, 0, 0, 2); ",
            "INSERT INTO matches VALUES(34, 12, 14, 1409481000, 0, 0, 2); ",
            "INSERT INTO matches VALUES(35, 13, 16, 1409493600, 0, 0, 2); ",
            "INSERT INTO matches VALUES(36, 15, 17, 1409513400, 0, 0, 2); ",
            "INSERT INTO matches VALUES(37, 16, 15, 1409662800, 0, 0, 2); ",
            "INSERT INTO matches VALUES(38, 17, 14, 1409671800, 0, 0, 2); ",
            "INSERT INTO matches VALUES(39, 13, 12, 1409686200, 0, 0, 2); ",
            "INSERT INTO matches VALUES(40, 14, 16, 1409749200, 0, 0, 2); ",
            "INSERT INTO matches VALUES(41, 15, 13, 1409758200, 0, 0, 2); ",
            "INSERT INTO matches VALUES(42, 12, 17, 1409772600, 0, 0, 2); ",
            "INSERT INTO matches VALUES(43, 13, 14, 1409835600, 0, 0, 2); ",
            "INSERT INTO matches VALUES(44, 16, 17, 1409844600, 0, 0, 2); ",
            "INSERT INTO matches VALUES(45, 15, 12, 1409859000, 0, 0, 2); ",

            "INSERT INTO matches VALUES(46, 18, 20, 1409394600, 0, 0, 3); ",
            "INSERT INTO matches VALUES(47, 19, 23, 1409409000, 0, 0, 3); ",
            "INSERT INTO matches VALUES(48, 22, 21, 1409418000, 0, 0, 3); ",
            "INSERT INTO matches VALUES(49, 20, 19, 1409481000, 0, 0, 3); ",
            "INSERT INTO matches VALUES(50, 23, 22, 1409495400, 0, 0, 3); ",
            "INSERT INTO matches VALUES(51, 21, 18, 1409504400, 0, 0, 3); ",
            "INSERT INTO matches VALUES(52, 18, 22, 1409653800, 0, 0, 3); ",
            "INSERT INTO matches VALUES(53, 19, 21, 1409668200, 0, 0, 3); ",
            "INSERT INTO matches VALUES(54, 20, 23, 1409677200, 0, 0, 3); ",
            "INSERT INTO matches VALUES(55, 22, 19, 1409740200, 0, 0, 3); ",
            "INSERT INTO matches VALUES(56, 23, 18, 1409754600, 0, 0, 3); ",
            "INSERT INTO matches VALUES(57, 21, 20, 1409763600, 0, 0, 3); ",
            "INSERT INTO matches VALUES(58, 19, 18, 1409826600, 0, 0, 3); ",
            "INSERT INTO matches VALUES(59, 20, 22, 1409841000, 0, 0, 3); ",
            "INSERT INTO matches VALUES(60, 21, 23, 1409855400, 0, 0, 3); ",

            "INSERT INTO matches VALUES(61, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1409997600, 0, 0, 4); ",
            "INSERT INTO matches VALUES(62, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1409997600, 0, 0, 4); ",
            "INSERT INTO matches VALUES(63, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1409997600, 0, 0, 4); ",
            "INSERT INTO matches VALUES(64, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1409997600, 0, 0, 4); ",
            "INSERT INTO matches VALUES(65, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410084000, 0, 0, 4); ",
            "INSERT INTO matches VALUES(66, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410084000, 0, 0, 4); ",
            "INSERT INTO matches VALUES(67, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410084000, 0, 0, 4); ",
            "INSERT INTO matches VALUES(68, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410084000, 0, 0, 4); ",

            "INSERT INTO matches VALUES(69, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410256800, 0, 0, 5); ",
            "INSERT INTO matches VALUES(70, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410256800, 0, 0, 5); ",
            "INSERT INTO matches VALUES(71, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410343200, 0, 0, 5); ",
            "INSERT INTO matches VALUES(72, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410343200, 0, 0, 5); ",

            "INSERT INTO matches VALUES(73, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410462000, 0, 0, 6); ",
            "INSERT INTO matches VALUES(74, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410552000, 0, 0, 6); ",

            "INSERT INTO matches VALUES(75, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410721200, 0, 0, 7); ",

            "INSERT INTO matches VALUES(76, " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", 1410624000, 0, 0, 8); "
    };

    /**
     * Primary key of both tables; MyDataSource reads it by position in matches.
     */
    public static final String KEY_ID = "_id";
    public static final String TEAMS_TABLE_NAME = "teams";
    public static final String TEAMS_KEY_NAME = "team_name";
    public static final String TEAMS_KEY_FLAG = "flag";
    /**
     * Declared integer, yet getGroup matches it with LIKE against the number's text.
     */
    public static final String TEAMS_KEY_GROUP = "group_name";
    public static final String TEAMS_KEY_WON = "won";
    public static final String TEAMS_KEY_LOST = "lost";
    public static final String TEAMS_KEY_POINTS = "points";
    /**
     * Column order here fixes the positional order TEAMS_INIT relies on, so adding a column means
     * editing every seed row.
     */
    private static final String TEAMS_CREATE
            = "CREATE TABLE " + TEAMS_TABLE_NAME + " ("
            + KEY_ID + " integer primary key autoincrement, "

            + TEAMS_KEY_NAME + " text, "
            + TEAMS_KEY_FLAG + " integer, "
            + TEAMS_KEY_GROUP + " integer, "

            + TEAMS_KEY_WON + " integer, "
            + TEAMS_KEY_LOST + " integer, "
            + TEAMS_KEY_POINTS + " integer);";
    public static final String MATCHES_TABLE_NAME = "matches";
    public static final String MATCHES_KEY_TEAM_A = "team_a";
    public static final String MATCHES_KEY_TEAM_B = "team_b";
    public static final String MATCHES_KEY_DATE = "date";
    public static final String MATCHES_KEY_POINTS_A = "points_a";
    public static final String MATCHES_KEY_POINTS_B = "points_b";
    /**
     * Stored on each match but never projected; getMatches only filters on it.
     */
    public static final String MATCHES_KEY_STAGE = "stage";
    /**
     * Column order here fixes the positional order MATCHES_INIT relies on. team_a and team_b hold
     * teams.flag values, not teams._id, and no foreign key checks that those flags exist.
     */
    private static final String MATCHES_CREATE
            = "CREATE TABLE " + MATCHES_TABLE_NAME + " ("
            + KEY_ID + " integer primary key autoincrement, "

            + MATCHES_KEY_TEAM_A + " integer, "
            + MATCHES_KEY_TEAM_B + " integer, "
            + MATCHES_KEY_DATE + " integer, "

            + MATCHES_KEY_POINTS_A + " integer, "
            + MATCHES_KEY_POINTS_B + " integer, "
            + MATCHES_KEY_STAGE + " integer);";

    /**
     * Passes a null CursorFactory so the default cursor is used; the file is not opened until
     * getWritableDatabase is called.
     */
    public OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, inside the transaction SQLiteOpenHelper opens for creation, so a failing seed
     * statement rolls the whole creation back.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TEAMS_CREATE);
        // Teams are seeded before the matches table exists. No foreign key makes this order
        // necessary, but getTeamNameByFlag needs both sets present.
        for (String anInitCommand : TEAMS_INIT)
            db.execSQL(anInitCommand);
        db.execSQL(MATCHES_CREATE);
        for (String anInitCommand : MATCHES_INIT) {
            db.execSQL(anInitCommand);
        }
    }

    /**
     * Ignores both version numbers: any upgrade drops both tables and rebuilds the seed data, so
     * results entered since creation are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TEAMS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MATCHES_TABLE_NAME);
        // Reuses onCreate so the rebuilt schema and seed rows match a fresh install.
        onCreate(db);
    }

}
