/*
 * Downloads match and team results from a randomly chosen server on a background thread and writes
 * them into the local database. getAll starts the task. onPreExecute cancels it when offline or
 * when another sync is running, using the static isWorking flag. doInBackground keeps requests at
 * least 10 seconds apart through the static last_sync and returns the response body, or "" on
 * error. onPostExecute updates existing rows, stores the sync time in preferences, clears
 * isWorking and refreshes the UI; malformed JSON starts a fresh Sync instead.
 */
package tk.valdelor.spain2014.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.valdelor.spain2014.MainActivity;
import tk.valdelor.spain2014.NavigationDrawerFragment;

public class Sync extends AsyncTask<String, Void, String>
{
	MainActivity mContext;
	/**
	 * One entry is picked at random per request, and the endpoint name and params[1] are appended
	 * to it directly.
	 */
	public final String[] SERVER_NAMES =
	{
		"http://server1.example/spain2014/api/",
		"http://server2.example/api/",
		"http://server3.example/api/",
		"http://server4.example/api/",
		"http://server5.example/api/",
		"http://server6.example/api/"
	};
	public static final int UPDATE_TEAM = 1;
	public static final int UPDATE_MATCH = 2;
	public static final int EXECUTE_RAW_QUERY = 3;
	/**
	 * Static, so it is shared by every Sync instance; it is set in onPreExecute and cleared after
	 * a finished sync, after a JSON failure or when offline.
	 */
	public static boolean isWorking = false;
	/**
	 * Milliseconds when the last request started; it stays 0 until the first run, so the first
	 * sync never waits.
	 */
	private static long last_sync;
	private NavigationDrawerFragment mNavigationDrawerFragment;

	
	public Sync(MainActivity context, NavigationDrawerFragment mNavigationDrawerFragment)
	{
		mContext = context;
		this.mNavigationDrawerFragment = mNavigationDrawerFragment;
	}
    /**
     * An AsyncTask can run only once, so each sync needs a new Sync object; this passes
     * "get_all.php" as params[0] and "" as params[1].
     */
    public void getAll()
    {
        this.execute("get_all.php","");
    }
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
	protected void onPreExecute()
	{
        // The offline check comes first and clears isWorking; the busy check is reached only when
        // a connection exists.
        if(!isNetworkAvailable())
        {
            Toast.makeText(mContext, "Check your internet connection", Toast.LENGTH_LONG).show();
            isWorking = false;
            cancel(true);
        }
		else if(isWorking)
		{
			Log.d(null, "Already working sync");
			cancel(true);
		}
		else
		{
            mContext.switchLoadingIcon(true);
			isWorking = true;
		}
	}
    private String getRandomUrl()
    {
        Random rand = new Random();
        // nextInt(6) returns 0 to 5, so every index is valid.
        int number = rand.nextInt(SERVER_NAMES.length);
        return SERVER_NAMES[number];
    }
	@Override
	protected String doInBackground(String... params)
	{

		long currTime = System.currentTimeMillis();
		// wait until 10 seconds have passed since the last sync
		long sleep = 10000L - (currTime - last_sync);
		// Example: a sync started 4000 ms ago gives sleep = 6000, so this thread blocks 6 s before
		// requesting.
		if(last_sync != 0 && sleep > 0)
		{
			SystemClock.sleep(sleep);
		}
		// Taken after any wait, so the next task measures its 10 seconds from this request.
		last_sync = System.currentTimeMillis();
		HttpURLConnection conn = null;
        URL url;
		try
		{
			// For getAll this gives a server base followed by "get_all.php".
			url = new URL(getRandomUrl() + params[0] + params[1]);
		    conn = (HttpURLConnection) url.openConnection();
		    conn.setDoOutput(true);
		    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("GET");
			Log.d(null, "connecting...");
            OutputStreamWriter wr= new OutputStreamWriter(conn.getOutputStream());
            wr.write("last=" + params[0]);
            wr.flush();
            wr.close();
		    InputStreamReader isr = new InputStreamReader(conn.getInputStream());
		    BufferedReader reader = new BufferedReader(isr);
		    StringBuilder sb = new StringBuilder();
		    String line;
	        while ((line = reader.readLine()) != null && line != "")
	        	sb.append(line + "\n");

	        isr.close();
	        reader.close();
	        return sb.toString();   
		}
		catch(Exception e)
		{
			Log.e("HTTP GET:", e.toString());
			// Any exception yields "", which onPostExecute handles as no data.
			return "";
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		
	}
	@Override
	protected void onPostExecute(String result)
	{
		Log.d(null, result);
		// With no data, only an error is logged, but the sync time is still recorded and the state
		// is reset below.
		if(result != null && !result.isEmpty())
		{
			MyDataSource data = new MyDataSource(mContext);
			try
			{
				JSONObject json = new JSONObject(result);
				if(json != null)
				{
					data.open();
					// Both "matches" and "teams" must be present; a missing key throws
					// JSONException and takes the retry path.
					final JSONArray matches = json.getJSONArray("matches");
					for(int x = 0; x < matches.length(); x++)
					{
						JSONObject obj = (JSONObject) matches.get(x);
						ContentValues newMatch = new ContentValues();
						newMatch.put("points_a", obj.getString("points_a"));
						newMatch.put("points_b", obj.getString("points_b"));
						newMatch.put("team_a", obj.getString("team_a"));
						newMatch.put("team_b", obj.getString("team_b"));
						newMatch.put("date", obj.getString("date"));
						// Rows are only updated and never inserted, so a match whose _id has no
						// local row is ignored.
						data.getDatabase().update("matches", newMatch, "_id=?", new String[] {obj.getString("_id")});
					}
					final JSONArray teams = json.getJSONArray("teams");
					for(int x = 0; x < teams.length(); x++)
					{
						JSONObject obj = (JSONObject) teams.get(x);
						ContentValues newTeam = new ContentValues();
						newTeam.put("lost", obj.getString("lost"));
						newTeam.put("won", obj.getString("won"));
						newTeam.put("points", obj.getString("points"));
						// Teams are matched by their flag column rather than by _id.
						data.getDatabase().update("teams", newTeam, "flag=?", new String[] {obj.getString("flag")});
					}
					data.close();
					Toast.makeText(mContext, "Database is now up to date", Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				data.close();
				isWorking = false;
                // isWorking is cleared first so that the new Sync's onPreExecute does not cancel
                // itself; its background step then waits out the 10 second spacing.
                Sync mSync = new Sync(mContext, mNavigationDrawerFragment);
                mSync.getAll();
				cancel(true);
				// Returning here skips recording the sync time and resetting the loading icon; the
				// new Sync takes over both.
				return;
			}
		}
		else
		{
			Log.e("JSON Data", "Didn't receive any data from server!");
		}
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date now = new Date();
        // Stored as yyyy-MM-dd HH:mm:ss text in the device's default locale.
        editor.putString("key_last_sync", sdf.format(now));
        editor.commit();
		isWorking = false;
        mContext.switchLoadingIcon(false);
        // Reselects the drawer's current position once the database writes above are done.
        mNavigationDrawerFragment.selectItem(mNavigationDrawerFragment.mCurrentSelectedPosition);
	}
	@Override
	protected void onCancelled()
	{
		// Also runs after a cancel in onPreExecute, including the offline case, where the icon was
		// never switched on.
		mContext.switchLoadingIcon(false);
		super.onCancelled();
	}

}
