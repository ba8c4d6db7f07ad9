/*
 * Backs a RecyclerView with a list of path strings. Each row is inflated from the file item layout
 * and shows the last path segment above the whole path.
 */
package mbus.fastbattery.masterdoctor.cache;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.R;

/**
 * Lists file paths, one row each with the file name over its full path. The list is held by
 * reference, not copied.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    private Activity activity;
    private ArrayList<String> paths;

    public FileListAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for its layout parameters; RecyclerView attaches the row
        // itself, hence false.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_file, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        String path = paths.get(position);
        // File.getName keeps the part after the last separator, e.g. "/sdcard/Download/a.apk"
        // shows as "a.apk".
        holder.nameText.setText(new File(path).getName());
        holder.pathText.setText(path);
    }

    @Override
    public int getItemCount() {
        // Changes to the shared list show only after the owner calls one of RecyclerView's notify
        // methods.
        return paths.size();
    }

    /**
     * Views of one file row.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView pathText;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_file_name);
            pathText = (TextView) itemView.findViewById(R.id.tv_file_path);
        }
    }
}
