/*
 * Memoizes device lookups by manufacturer and device code in a static map and queries
 * DatabaseHelper on a miss. It can also build the helper on a background task so the asset copy
 * and open happen off the main thread.
 */
package cn.ixbenix.instrument.hart.database;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.ixbenix.instrument.hart.HartApplication;

import java.util.HashMap;

public class DeviceCache {

    public static HashMap<String, DeviceRecord> cache = new HashMap<String, DeviceRecord>();

    public static DeviceRecord getDevice(long mfrCode, long devCode) {
        // The key joins both codes with an underscore, so codes 26 and 5 give "26_5".
        String key = String.valueOf(mfrCode) + "_" + String.valueOf(devCode);
        if (cache.containsKey(key))
            return cache.get(key);
        DeviceRecord device = DatabaseHelper.getInstance(HartApplication.getInstance().getApplicationContext()).queryDevice(mfrCode, devCode);
        // Default records from an empty or failed query are cached too, so later calls for that
        // pair skip the database.
        cache.put(key, device);
        return device;
    }

    private class PrepareTask extends AsyncTask<String, Void, Void> {

        Context context;
        long startTime;

        public PrepareTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only builds the shared helper; the returned instance is discarded here.
            DatabaseHelper.getInstance(context);
            return null;
        }

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPostExecute(Void result) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            Log.i("DATABASE", "Prepare elapsedTime is " + elapsedTime + "");
        }
    }

    public void prepareDatabase(Context context) {
        new PrepareTask(context).execute("");
    }
}
