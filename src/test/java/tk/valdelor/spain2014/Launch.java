/*
 * Drives MainActivity the way a user would. start runs the whole lifecycle, tap clicks a drawer
 * row, rows reads the content list back as strings, and idleUntil pumps the main looper while
 * background work finishes. launch combines these under the section and sync system properties and
 * prints the drawer and the content after each step. MainActivityTest and SyncTest reuse these
 * helpers.
 */
package tk.valdelor.spain2014;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tk.valdelor.spain2014.database.Sync;

/**
 * The app's start: runs MainActivity under Robolectric, as Android would, and prints what its
 * screen shows. mvn -q test -Dtest=Launch [-Dsection=N] [-Dsync=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        MainActivity activity = start();
        // An empty value means no tap, and a value that is not a number fails with
        // NumberFormatException.
        String section = System.getProperty("section", "");
        if (!section.isEmpty())
            tap(activity, Integer.parseInt(section));
        print(activity);
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("sync")) {
            activity.findViewById(R.id.action_sync).performClick();
            // Sync.isWorking is a static flag, so this wait ends once the sync has cleared it,
            // whether it succeeded or failed.
            idleUntil(() -> !Sync.isWorking);
            print(activity);
        }
    }

    /**
     * Starts MainActivity and lets its action bar build the options menu.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without draining the looper, findViewById(R.id.action_sync) finds no view and mSyncItem
        // stays null.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return activity;
    }

    static ListView sections(MainActivity activity) {
        // The fragment's root view is the ListView itself, so this cast holds.
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    static void tap(MainActivity activity, int position) {
        shadowOf(sections(activity)).performItemClick(position);
    }

    static List<String> rows(MainActivity activity) {
        ListView content = activity.findViewById(R.id.container);
        List<String> mRows = new ArrayList<>();
        for (int i = 0; i < content.getCount(); i++)
            mRows.add(content.getItemAtPosition(i).toString());
        return mRows;
    }

    /**
     * Runs the main looper until the condition holds, for at most a minute.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 3000 rounds of 20 ms give the minute. The sleep lets background threads progress, and
        // idle runs what they posted to the main thread. On timeout it returns quietly, so callers
        // must assert afterwards.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(MainActivity activity) {
        ListView sections = sections(activity);
        for (int i = 0; i < sections.getCount(); i++)
            System.out.println((sections.isItemChecked(i) ? "> " : "  ") + sections.getItemAtPosition(i));
        System.out.println("--- " + sections.getItemAtPosition(sections.getCheckedItemPosition()));
        for (String row : rows(activity))
            System.out.println(row);
        System.out.println();
    }
}
