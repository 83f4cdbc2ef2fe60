/*
 * Binds Record items to rows that show the title and a locale date-time. The row's play button
 * turns the recording's file into a content URI through MyFileProvider and opens a chooser of apps
 * that view audio with read access granted.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.solteria.R;
import com.solteria.activities.ActivityMain;
import com.solteria.model.Record;
import com.solteria.provider.MyFileProvider;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

/**
 * Rows of the Records tab: title and date of each recording; its play button opens the file in a
 * player app through MyFileProvider.
 */
public class RecordsAdapter extends ArrayAdapter<Record> {

    private final int resource;
    private final ActivityMain activity;

    public RecordsAdapter(Context context, int resource, List<Record> records, Dao<Record, Integer> recordDao, ActivityMain activity) {
        super(context, resource, records);
        this.resource = resource;
        // The activity serves both as the context for building the URI and as the launcher of the
        // chooser.
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final Record record = getItem(position);
        ((TextView) view.findViewById(R.id.record_title)).setText(record.getTitle());
        ((TextView) view.findViewById(R.id.record_date)).setText(DateFormat.getDateTimeInstance().format(record.getDate()));
        // Each bind sets a new listener that captures this row's record, so a recycled row never
        // plays the record it showed before.
        view.findViewById(R.id.record_play).setOnClickListener(v -> open(record));
        return view;
    }

    private void open(Record record) {
        // The stored file path becomes a content URI under MyFileProvider.AUTHORITY, which is what
        // the other app receives instead of the path.
        Uri uri = MyFileProvider.getUriForFile(activity, MyFileProvider.AUTHORITY, new File(record.getFilePath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "audio/*");
        // Without this flag the chosen player app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is titled with the recording's title and lets the user pick the player each
        // time.
        activity.startActivity(Intent.createChooser(intent, record.getTitle()));
    }
}
