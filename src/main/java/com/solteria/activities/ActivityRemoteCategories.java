/*
 * Lists the user's remote categories, each a name and a URL stored through ORMLite, sorted by name
 * when the screen opens. The options menu adds a category through AddRemoteCategoryDialog, runs a
 * CategorySyncTask, or shows a help fragment. Adding stores the row, appends it to the adapter and
 * starts a sync. The delete icon on each row removes both the remote category and the local
 * category linked to it. onCreate takes the database helper and onDestroy releases it.
 */
package com.solteria.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solteria.R;
import com.solteria.fragments.HelpFragment;
import com.solteria.model.Category;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.RemoteCategory;
import com.solteria.synchronization.CategorySyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.Logger;

public class ActivityRemoteCategories extends CoreFragmentMenuActivity {

    private static final String TAG = ActivityRemoteCategories.class.getName();
    private DatabaseHelper databaseHelper;
    private Dao<RemoteCategory, Integer> remoteCategoryDao;
    private Dao<Category, Integer> categoryDao;
    private ArrayList<RemoteCategory> remoteCategories;
    private ListView listView;
    private RemoteCategoryAdapter adapter;

    private void showAddDialog() {
        AddRemoteCategoryDialog dialog = AddRemoteCategoryDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Deletes the linked local category by the id stored on the remote category, then the remote
     * category row, then the list entry. A SQLException at any step is only logged, and any rows
     * already deleted stay deleted.
     */
    private void deleteCategory(RemoteCategory category) {
        try {
            // The listed object may predate the sync that linked its category.
            remoteCategoryDao.refresh(category);
            categoryDao.deleteById(category.getCategoryId());
            remoteCategoryDao.delete(category);
            adapter.remove(category);
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
        } catch (SQLException e) {
            Logger.error(TAG, "Can't delete remote category", e);
        }
    }

    /**
     * Public so AddRemoteCategoryDialog can call it through its host activity. The new row is
     * appended at the end of the list, not at its sorted position. A sync starts at once so the
     * new entry gets its linked category. If the insert throws, no sync runs and an error toast
     * replaces the success toast.
     */
    public void addCategory(String name, String url) {
        final RemoteCategory remoteCategory = new RemoteCategory(name, url);
        try {
            this.remoteCategoryDao.create(remoteCategory);
            adapter.add(remoteCategory);
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
            CategorySyncTask syncTask = new CategorySyncTask(this);

            syncTask.execute();
        } catch (SQLException e) {
            Logger.warn(TAG, "Failed adding new remoteCagegory", e);
            Toast.makeText(this, getString(R.string.error_info), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, "Dodano dodatkową kategorię", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupToolbar();
        listView = (ListView) findViewById(R.id.sfm_listview);

        this.databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        this.remoteCategoryDao = databaseHelper.getRemoteCategoryDao();
        this.categoryDao = databaseHelper.getCategoryDao();

        this.remoteCategories = new ArrayList<>();
        try {
            for (RemoteCategory cat : this.remoteCategoryDao.queryForAll()) {
                this.remoteCategories.add(cat);
            }
            // Sorted with String.compareTo, which is case-sensitive, so names starting with an
            // uppercase letter come before those starting with a lowercase one.
            Collections.sort(remoteCategories, new Comparator<RemoteCategory>() {
                @Override
                public int compare(RemoteCategory c1, RemoteCategory c2) {
                    return c1.getName().compareTo(c2.getName());
                }
            });
        } catch (Exception e) {
            // If loading fails the screen still opens, showing whatever rows were read before the
            // error.
            Logger.error(TAG, "Cannot create ActivityRemoteCategory", e);
        }
        // The adapter is built over remoteCategories, so ArrayAdapter's add and remove change this
        // same list.
        adapter = new RemoteCategoryAdapter(this, this, R.layout.item_remotecategory, this.remoteCategories);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_remote_categories, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu items are matched by their displayed title rather than by id, so these strings must
        // equal the titles in menu_remote_categories.
        if (item.getTitle().equals(getString(R.string.remoteCategoryAdd))) {
            showAddDialog();
            return true;
        } else if (item.getTitle().equals(getString(R.string.synchronize))) {
            CategorySyncTask syncTask = new CategorySyncTask(this);
            syncTask.execute();
            return true;
        } else if (item.getTitle().equals(getString(R.string.help))) {
            // Help replaces the whole content view and goes on the back stack, so Back returns to
            // the list.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new HelpFragment()).addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must be hosted by ActivityRemoteCategories, since its button casts getActivity() to it. It
     * closes after addCategory returns, whatever the outcome.
     */
    public static class AddRemoteCategoryDialog extends DialogFragment {

        private EditText titleEdit;
        private EditText addressEdit;

        static AddRemoteCategoryDialog newInstance() {
            return new AddRemoteCategoryDialog();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_remotecategories, container, false);
            getDialog().setTitle("Add new remote category");

            Button addButton = (Button) v.findViewById(R.id.addRemoteCategoryButton);
            this.titleEdit = (EditText) v.findViewById(R.id.remoteCategoryTitle);
            this.addressEdit = (EditText) v.findViewById(R.id.remoteCategoryAddress);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityRemoteCategories) getActivity()).addCategory(titleEdit.getText().toString(), addressEdit.getText().toString());
                    dismiss();
                }
            });
            return v;
        }
    }

    /**
     * Holds the activity so each row's delete icon can call its private deleteCategory.
     */
    private static class RemoteCategoryAdapter extends ArrayAdapter<RemoteCategory> {

        private final ActivityRemoteCategories activity;
        private int layoutResId;

        public RemoteCategoryAdapter(Context context, ActivityRemoteCategories activity, int resource, List<RemoteCategory> objects) {
            super(context, resource, objects);
            this.activity = activity;
            this.layoutResId = resource;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            RelativeLayout v;
            final RemoteCategory category = getItem(position);
            // A new row is a RelativeLayout with the item layout inflated into it, and a recycled
            // row is reused as it is.
            if (convertView == null) {
                v = new RelativeLayout(getContext());
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi.inflate(layoutResId, v, true);
            } else {
                v = (RelativeLayout) convertView;
            }
            TextView title = (TextView) v.findViewById(R.id.remote_category_title);
            ImageView del = (ImageView) v.findViewById(R.id.remote_category_delet);
            // The listener is set on every bind, so a recycled row always deletes the category it
            // currently shows.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.deleteCategory(category);
                }
            });
            title.setText(category.getName());
            return v;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
    }
}
