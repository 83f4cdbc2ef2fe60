/*
 * Displays song lyrics in a single text view. onCreateView inflates the layout, restores content
 * from saved state and shows a loading text. onStart checks whether a companion package is
 * installed. If it is, onStart starts a LyricsLoadTask, which waits in the background until the
 * host's ServiceProvider returns a RadioService, then asks the host ActivityArtist's lyricsService
 * for lyrics using content[0] and content[1]. If it is not, onStart shows a no-data text and a
 * dialog offering the store listing. Content must be set through setContent, or restored, before
 * the fragment starts.
 */
package com.solteria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solteria.R;
import com.solteria.activities.ActivityArtist;

import unnamed.Logger;
import unnamed.RadioService;

public class LyricsFragment extends TrackingFragment {

    private static String logTag = LyricsFragment.class.getSimpleName();
    private TextView infoText;
    /**
     * Needs at least two entries: index 0 and index 1 become the two arguments of getLyrics. The
     * array is saved and restored under "LyricsFragment:Content" so it survives recreation.
     */
    private String content[];
    private RelativeLayout rootLayout;
    public RadioService service;


    /**
     * The hosting activity must implement this. onAttach casts the activity to it, and the load
     * task polls getService until it returns a non-null service.
     */
    public interface ServiceProvider {
        RadioService getService();
    }

    public static LyricsFragment newInstance() {
        return new LyricsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView reads this key back. If content was null, the key still exists and content
        // is restored as null.
        outState.putStringArray("LyricsFragment:Content", content);
    }

    private ServiceProvider listener;
    private LyricsLoadTask loadTask;
    @Override
    public void onStart() {
        super.onStart();

        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch keeps the flag false.
            PackageInfo info = pm.getPackageInfo("com.solteria.extra", 0);
            if(info != null) {
                app_installed = true;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        if(app_installed) {
            // A fresh task is created on every start because an AsyncTask can run only once.
            // onStop cancels the previous one.
            loadTask = new LyricsLoadTask();
            loadTask.execute();
        }
        else {
            // infoText was assigned in onCreateView, which runs before onStart.
            infoText.setText(getString(R.string.no_data));

            AlertDialog.Builder downloadDialog = new AlertDialog.Builder(getActivity());
            downloadDialog.setTitle(getString(R.string.title_lyrics))
                    .setIcon(android.R.drawable.ic_menu_info_details)
                    .setMessage(getString(R.string.lirycs_pro_info))
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        // Empty handler: choosing "no" only dismisses the dialog.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The market: scheme opens the store listing for the companion
                            // package.
                            intent.setData(Uri.parse("market://details?id=com.solteria.extra"));
                            getActivity().startActivity(intent);
                        }
                    })
                    .show();
        }

    }

    /** Ends the load task's wait for the service; onStart starts a new one. */
    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) interrupts the worker thread, which breaks it out of its Thread.sleep.
        if (loadTask != null) loadTask.cancel(true);
    }

    /**
     * Must be called before onStart. Otherwise content is null, the task's content[0] throws, the
     * catch returns null, and the no_lyrics text is shown.
     */
    public void setContent(String[] content) {
        this.content = content;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The rethrown exception carries the activity's string form so the failing host is
            // identifiable.
            listener = (ServiceProvider)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        // Saved state wins over anything passed to setContent before recreation.
        if(savedInstanceState != null && savedInstanceState.containsKey("LyricsFragment:Content")) {
            content = savedInstanceState.getStringArray("LyricsFragment:Content");
        }
        rootLayout = (RelativeLayout)inflater.
                inflate(R.layout.fragment_artist_info, container, false);

        infoText = (TextView)rootLayout.findViewById(R.id.activity_artist_info_text);
        infoText.setText(getString(R.string.loading));
        return rootLayout;
    }

    /**
     * The String parameters are not read; execute() is called with no arguments.
     */
    private class LyricsLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Polls every 100 ms until the provider returns a service or onStop cancels the
                // task. The cancel's interrupt ends up in the catch below and returns null.
                while(listener.getService() == null && !isCancelled()) {
                    Logger.info(logTag, "waiting for service");
                    Thread.sleep(100);
                }

                // The host must be an ActivityArtist. Any other activity raises a
                // ClassCastException, which is caught, and the task returns null.
                ActivityArtist activity = (ActivityArtist) LyricsFragment.this.getActivity();
                return activity.lyricsService.getLyrics(content[0], content[1]);
            } catch (Exception e) {
                Logger.error(logTag, "Error during loading getting info", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String lyrics) {
            // A detached fragment has no activity, and getString below would fail, so the update
            // is skipped.
            if (getActivity() == null) {
                return;
            }

            if (lyrics != null && infoText != null) {
                infoText.setText(lyrics);
                Logger.info(logTag, "onPostExecute");
            }

            // Null covers both a failed lookup and an exception in doInBackground. Either way the
            // user sees no_lyrics.
            if (lyrics == null) {
                if (infoText != null) {
                    infoText.setText(getString(R.string.no_lyrics));
                }
                Logger.info(logTag, "onPostExecute " + " o is null");
            }

            if (infoText == null) {
                Logger.error(logTag, "onPostExecute textView is null");
            }
        }
    }

}
