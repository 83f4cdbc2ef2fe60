/*
 * Downloads category data from every stored RemoteCategory source and merges it into the local
 * database. doInBackground first records which stations are favourites. For each source it then
 * fetches and decrypts the URL through downloadData and writes the categories, stations and
 * streams with a create-then-update pattern, restoring the favourite flag on stations it updates.
 * onPreExecute and onPostExecute show and hide the notifier with start and stop toasts, and
 * onPostExecute releases the database helper taken at the start of doInBackground. Failures of
 * single rows or sources are logged and skipped, and a finished doInBackground returns true.
 */
package com.solteria.synchronization;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.api.ApiClient;
import com.solteria.model.Category;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.RemoteCategory;
import com.solteria.model.Response;
import com.solteria.model.Station;
import com.solteria.model.Stream;

import net.droidlabs.security.Crypto;
import net.droidlabs.security.SecuredPreferences;

import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Logger;
import unnamed.Notifier;

public class CategorySyncTask extends AsyncTask<String, Integer, Boolean> {

  private final Notifier notifier;
  private static String TAG = CategorySyncTask.class.getSimpleName();
  private Context context;
  private Dao<RemoteCategory, Integer> remoteCategoryDao;
  private Dao<Category, Integer> categoryDao;
  private Dao<Station, Integer> stationDao;
  private Dao<Stream, Integer> streamDao;
  /**
   * Snapshot of favourite station ids taken before any write, so it reflects the state before this
   * sync.
   */
  private ArrayList<Integer> favouriteStationIds;
  private DatabaseHelper databaseHelper;

  public CategorySyncTask(Context context) {
    this.context = context;
    notifier = new Notifier(context);
  }

  @Override
  protected Boolean doInBackground(String... params) {
    // ORMLite counts helper acquisitions; this one is matched by releaseHelper in onPostExecute.
    databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    categoryDao = databaseHelper.getCategoryDao();
    streamDao = databaseHelper.getStreamDao();
    remoteCategoryDao = databaseHelper.getRemoteCategoryDao();
    stationDao = databaseHelper.getStationDao();
    favouriteStationIds = new ArrayList<>();
    new Settings(context);

    try {
      QueryBuilder<Station, Integer> qb = stationDao.queryBuilder();
      qb.where().eq("is_favourite", true);
      PreparedQuery<Station> preparedQuery = qb.prepare();
      for (Station station : stationDao.query(preparedQuery)) {
        favouriteStationIds.add(station.getId());
      }
    }
    catch (Exception e) {
      Logger.error(TAG, "Error during Synchronization", e);
    }

    try {
      List<RemoteCategory> remoteCategories = remoteCategoryDao.queryForAll();
      Gson gson = new Gson();
      for (RemoteCategory remoteCategory : remoteCategories) {
        String json = downloadData(remoteCategory.getUrl());
        // A null result counts as nothing new for this source, and the error sentinel as a failed
        // download. Both move on to the next source without touching its categories.
        if (json == null) {
          Logger.info(TAG, "Already synchronized");
          continue;
        }
        else if (json.equals("error")) {
          continue;
        }

        Response response = gson.fromJson(json, Response.class);

        for (Category category : response.categories) {

          // The new category id reaches the RemoteCategory row only through the update after a
          // successful create. When create throws, the catch updates the category, and this row is
          // not written.
          remoteCategory.setCategoryId(category.getId());

          try {
            // When create throws, for example because a row with that id already exists, the catch
            // updates instead, which gives an insert-or-update for each category.
            categoryDao.create(category);
            remoteCategoryDao.update(remoteCategory);
          }
          catch (Exception ex) {
            try {
              categoryDao.update(category);
            }
            catch (Exception ex2) {
              Logger.info(TAG, "Error saving category");
            }
          }

          for (final Station station : category.stations) {
            // The parent is set before saving so the station's stored category reference points at
            // this category.
            station.setCategory(category);
            try {
              stationDao.create(station);
            }
            catch (Exception ex) {
              try {
                // Copies the favourite flag from the snapshot onto the downloaded station before
                // the update, so a station that was a favourite stays one. A newly created station
                // is stored as downloaded.
                if (favouriteStationIds.contains(station.getId())) {
                  station.setFavourite(true);
                }
                stationDao.update(station);
              }
              catch (SQLException ex2) {
                Logger.info(TAG, "Error station");
              }
            }

            for (Stream stream : station.streams) {
              stream.setStation(station);
              try {
                streamDao.create(stream);
              }
              catch (Exception ex) {
                try {
                  streamDao.update(stream);
                }
                catch (SQLException ex3) {
                  Logger.info(TAG, "Error station");
                }
              }
            }
          }
        }
      }
    }
    catch (SQLException e) {
      Logger.error(TAG, "Error during Synchronization", e);
    }

    return true;
  }

  /**
   * Fetches the URL through Settings.url and ApiClient, splits the body at '@', and passes the
   * first two parts together with the SecuredPreferences key to Crypto.decrypt. Any exception,
   * including a body with no '@', returns the string error, which doInBackground treats as a
   * failed source.
   */
  public String downloadData(String urlText) {
    try {
      // throws on a malformed URL
      URI uri = new URI(urlText);

      Map<String, String> headers = new HashMap<>();
      String body = ApiClient.get(Settings.url(urlText), headers);

       String[] updateData = body.split("@");


      SecuredPreferences securedPreferences = new SecuredPreferences(context);
      byte[] key = securedPreferences.getKey();
      return Crypto.decrypt(updateData[0], updateData[1], key);
    }
    catch (Exception e) {
      Logger.error(TAG, "Error during downloading sync data", e);
      return "error";
    }
  }

  @Override
  protected void onPostExecute(Boolean success) {


    super.onPostExecute(success);
    // onPostExecute runs on the main thread, which releases the helper acquired in doInBackground
    // and can show the toast.
    OpenHelperManager.releaseHelper();
    notifier.hide();
    Toast.makeText(context, context.getString(R.string.synchronization_remote_categories_stop), Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    notifier.show();

    Toast.makeText(context, context.getString(R.string.synchronization_remote_categories_start), Toast.LENGTH_SHORT).show();
  }

}
