/*
 * Lists recordings stored through an ORMLite DAO in a MultiStateListView. Access is gated on the
 * storage-write permission. onCreateView acquires the database helper and DAO. It loads all
 * records if permission is held, or shows the empty view with a permission button if not. It then
 * builds the adapter and registers the fragment with the hosting ActivityMain. refresh reloads
 * from the DAO, and a context-menu item deletes a record's file and row. The helper acquired in
 * onCreateView is released in onDestroyView.
 */
package com.solteria.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.jensdriller.libs.multistatelistview.MultiStateListView;
import com.solteria.R;
import com.solteria.activities.ActivityMain;
import com.solteria.activities.Refreshable;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Record;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.RecordsAdapter;

public class RecordsFragment extends TrackingFragment implements Refreshable {

    private MultiStateListView listView;
    private List<Record> records;
    private RecordsAdapter recordsAdapter;
    private View rootView;
    private String savedContent = "?";
    private ActivityMain mainActivity;
    private DatabaseHelper databaseHelper;
    private Dao<Record, Integer> recordDao;

    /**
     * Registered in a field initializer because the launcher must exist before the fragment is
     * created. Results go to onPermissionResult.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onPermissionResult(isGranted));

    private void requestStoragePermission(View view) {
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void onPermissionResult(Boolean isGranted) {
        // On grant, the list is reloaded right away. On denial, a toast explains the missing
        // permission.
        if (isGranted) {
            refresh();
            listView.invalidateViews();
        } else {
            Toast.makeText(getActivity(), R.string.toast_missing_storage_permission, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does the same as requestStoragePermission. It is wired from onCreateView's empty state.
     */
    private void requestStoragePermissionFromEmpty(View view) {
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static RecordsFragment newInstance(String param1) {
        return new RecordsFragment();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("RecordsFragment:Content", savedContent);
    }

    @Override
    public void refresh() {
        // The permission is checked first. Without it, the empty view is shown and its button is
        // rewired to request the permission.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listView.showEmptyView();
            rootView.findViewById(R.id.btn_permission).setOnClickListener(view -> {
                requestStoragePermission(view);
            });
            return;
        }
        // Returns early when the fragment is detached or its view was never created.
        if (!isAdded()) return;
        if (listView == null) return;


        try {
            // A SQLException leaves the previous records list in place.
            records = recordDao.queryForAll();
        } catch (SQLException e) {
        }
        // The adapter is cleared and refilled from the fresh query, then the view is told to
        // redraw.
        recordsAdapter.clear();
        for (Record r : records) {
            recordsAdapter.add(r);
        }
        listView.invalidateViews();
        recordsAdapter.notifyDataSetChanged();
        // An empty result switches the list to its empty view.
        if (records.size() == 0) {
            listView.showEmptyView();
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is the long-pressed row's index in the adapter.
        Record entity = recordsAdapter.getItem(info.position);

        switch (item.getItemId()) {
            // Id 2 matches the item added in onCreateContextMenu.
            case 2:
                // The file is deleted first, then the row. A DAO failure is swallowed, and the
                // list is refreshed and the toast shown regardless.
                entity.deleteFile();
                try {
                    recordDao.delete(entity);
                } catch (Exception e) {}
                refresh();
                Toast.makeText(getActivity(), getString(R.string.record_deleted), Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.delete));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        rootView = inflater.inflate(R.layout.fragment_records, container, false);
        listView = rootView.findViewById(R.id.sfm_listview);

        // OpenHelperManager counts acquisitions, so this is balanced by releaseHelper in
        // onDestroyView.
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        recordDao = databaseHelper.getRecordDao();
        try {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // An empty list gives the adapter a non-null backing list while permission is
                // missing.
                records = new ArrayList<>();
                listView.showEmptyView();
                rootView.findViewById(R.id.btn_permission).setOnClickListener(view -> {
                    requestStoragePermissionFromEmpty(view);
                });
            } else {
                records = recordDao.queryForAll();
                if (records.size() == 0) {
                    listView.showEmptyView();
                }
            }
        } catch (SQLException e) {
        }
        // The host activity must be an ActivityMain; the casts here and below fail otherwise.
        recordsAdapter = new RecordsAdapter(getActivity(), R.layout.record_item, records, recordDao, (ActivityMain) getActivity());
        mainActivity = (ActivityMain)getActivity();
        // Exposes this fragment to the host activity through its recordsFragment field.
        mainActivity.recordsFragment = this;

        listView.setAdapter(recordsAdapter);
        listView.setCacheColorHint(Color.TRANSPARENT);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the getHelper call in onCreateView.
        OpenHelperManager.releaseHelper();
    }
}
