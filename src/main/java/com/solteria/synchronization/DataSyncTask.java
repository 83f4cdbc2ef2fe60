/*
 * Downloads the whole catalogue of parsers, codecs, categories, stations and streams as one
 * encrypted payload, writes it into the local database and reports progress as broadcasts under
 * ACTION. doInBackground opens the DAOs and settings, records the favourite station ids, then
 * calls downloadData. downloadData compares the server's Last-Modified header with the stored
 * value and returns null when they match. Otherwise the decrypted JSON is parsed, and each record
 * is created or, if create throws, updated, with progress sent at fixed steps and then once per
 * station. The new Last-Modified value is stored only after everything is saved, so an interrupted
 * run downloads again next time.
 */
package com.solteria.synchronization;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solteria.App;
import com.solteria.Settings;
import com.solteria.model.Category;
import com.solteria.model.Codec;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Parser;
import com.solteria.model.Response;
import com.solteria.model.Station;
import com.solteria.model.Stream;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import net.droidlabs.security.Crypto;
import net.droidlabs.security.SecuredPreferences;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.Logger;
import unnamed.Notifier;

public class DataSyncTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Broadcast action that UpdateService's receiver filters on.
     */
    public static final String ACTION = DataSyncTask.class.getSimpleName();
    private static String TAG = DataSyncTask.class.getSimpleName();
    private final Notifier notifier;
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Captured by downloadData from the response header and saved at the end of doInBackground.
     */
    private String lastModified;
    private Context context;
    private Dao<Codec, Integer> codecDao;
    private Dao<Parser, Integer> parserDao;
    private Dao<Station, Integer> stationDao;
    private Dao<Category, Integer> categoryDao;
    private Dao<Stream, Integer> streamDao;
    private ArrayList<Integer> favouriteStationIds;
    private DatabaseHelper databaseHelper;
    /**
     * Assigned in doInBackground before downloadData runs. downloadData reads the stored
     * Last-Modified through this field, so it needs doInBackground to have set it.
     */
    private Settings preferences;
    private String storedLastModified;

    public DataSyncTask(Context context) {
        this.context = context;
        notifier = new Notifier(context);
    }

    /**
     * type tells the receiver how to react: 0 is a progress step, and 1, 2 and -1 mean finished,
     * already synchronized and failed. percentage is the 0-100 value to show.
     */
    private void sendProgress(int progress, String data, int type) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("type", type);
        intent.putExtra("percentage", progress);
        intent.putExtra("status", data);
        context.sendBroadcast(intent);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Acquired here and released in onPostExecute.
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        categoryDao = databaseHelper.getCategoryDao();
        streamDao = databaseHelper.getStreamDao();
        codecDao = databaseHelper.getCodecDao();
        stationDao = databaseHelper.getStationDao();
        parserDao = databaseHelper.getParserDao();
        favouriteStationIds = new ArrayList<>();
        preferences = new Settings(context);

        try {
            QueryBuilder<Station, Integer> qb = stationDao.queryBuilder();
            qb.where().eq("is_favourite", true);
            PreparedQuery<Station> preparedQuery = qb.prepare();
            for (Station station : stationDao.query(preparedQuery)) {
                favouriteStationIds.add(station.getId());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error during Synchronization", e);
        }
        String url = Settings.url("https://radio-sync.example/api/sync_tests2.data");

        String json = downloadData(url);
        // null means the Last-Modified header matched the stored value, so nothing is written and
        // the result is true. The error sentinel ends the run with false.
        if (json == null) {
            Logger.info(TAG, "Already synchronized");
            sendProgress(100, "Already synchronized", 2);
            return true;
        } else if (json.equals("error")) {
            sendProgress(100, "Error", -1);
            return false;
        }


        // Progress steps: 15 after the download, 25 after parsers, 35 after codecs, then 35 to 94
        // across the stations, and 100 at the end.
        sendProgress(15, "Downloading data...", 0);
        Gson gson = new Gson();

        Response response = gson.fromJson(json, Response.class);

        for (Parser parser : response.parsers) {
            try {
                parserDao.create(parser);
            } catch (Exception ex) {
                try {
                    parserDao.update(parser);
                } catch (Exception ex2) {
                    Logger.info(TAG, "Error during saving parser!");
                }
            }
        }

        sendProgress(25, "Saving data...", 0);

        for (Codec codec : response.codecs) {
            try {
                codecDao.create(codec);
            } catch (Exception ex) {
                try {
                    codecDao.update(codec);
                } catch (Exception ex2) {
                    Logger.info(TAG, "Error saving codec");
                }
            }
        }
        sendProgress(35, "Saving data...", 0);

        // Counted before saving so that per-station progress has a total to divide by.
        int stationsLength = 0;
        for (Category category : response.categories) {
            stationsLength += category.stations.length;
        }
        int stationsAdded = 0;

        for (Category category : response.categories) {
            try {
                categoryDao.create(category);
            } catch (Exception ex) {
                try {
                    categoryDao.update(category);
                } catch (Exception ex2) {
                    Logger.info(TAG, "Error saving category");
                }
            }

            for (final Station station : category.stations) {
                station.setCategory(category);
                try {
                    stationDao.create(station);
                } catch (Exception ex) {
                    try {
                        // Restores the favourite flag from the snapshot before overwriting an
                        // existing station, so a favourite stays a favourite.
                        if (favouriteStationIds.contains(station.getId())) {
                            station.setFavourite(true);
                        }
                        stationDao.update(station);
                    } catch (SQLException ex2) {
                        Logger.info(TAG, "Error station");
                    }
                }

                for (Stream stream : station.streams) {
                    stream.setStation(station);
                    try {
                        streamDao.create(stream);
                    } catch (Exception ex) {
                        try {
                            streamDao.update(stream);
                        } catch (SQLException ex3) {
                            Logger.info(TAG, "Error station");
                        }
                    }
                }

                // Stations fill the band from 35 to 95. With 120 stations, each one adds 0.5.
                // Because stationsAdded is incremented after sending, the first station reports 35
                // and the last reports 35 + (int)(0.5 * 119) = 94. With no stations the loop never
                // runs, so this line is never reached.
                double percentage = (60 / (double) stationsLength) * stationsAdded;
                sendProgress((int) percentage + 35, "Saving data...", 0);

                stationsAdded++;
            }
        }

        DatabaseHelper.remove(databaseHelper);
        // Type 1 makes UpdateService remove the notification and stop.
        sendProgress(100, "Saving data...", 1);
        preferences.putBoolean("synchronized", true);
        // Written last, so the next run skips the download only if this run got this far.
        preferences.putString("last-modified", lastModified);

        App.getInstance().sleepTimerActive = true;

        return true;
    }

    /**
     * Besides returning the decrypted text, null or error, this sets lastModified as a side effect
     * that doInBackground later persists.
     */
    public String downloadData(String urlText) {

        Request request = new Request.Builder()
                .url(urlText)
                .build();
        try {
            com.squareup.okhttp.Response response = httpClient.newCall(request).execute();
            // A non-success status is turned into an exception, so it ends in the error path
            // below.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);

            Headers responseHeaders = response.headers();
            for (int i = 0; i < responseHeaders.size(); i++) {
                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
            }


            lastModified = responseHeaders.get("last-modified");
            // Compares against the value saved by the last complete sync; when nothing is saved
            // yet, the getString fallback is used.
            storedLastModified = preferences.getString("last-modified", "Sun, 21 Jun 2020 15:58:59 GMT");

            // null signals that the data has not changed since the last sync
            if (lastModified.equals(storedLastModified)) {
                // The unread body is closed so the connection is released.
                response.body().close();
                return null;
            }

            // The body holds two '@'-separated parts that Crypto.decrypt takes along with the
            // SecuredPreferences key. A body without '@' throws here and returns error.
            String[] updateData = response.body().string().split("@");
            SecuredPreferences securedPreferences = new SecuredPreferences(context);
            byte[] key = securedPreferences.getKey();
            return Crypto.decrypt(updateData[0], updateData[1], key);
        } catch (Exception e) {
            Logger.error(TAG, "Error during downloading sync data", e);
            return "error";
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Every return of doInBackground, early ones included, ends here.
        OpenHelperManager.releaseHelper();
        notifier.hide();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notifier.show();
    }

}
