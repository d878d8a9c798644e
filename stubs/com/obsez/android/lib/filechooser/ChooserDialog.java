/*
 * Small working replacement for the file chooser library (not served here): a dialog that lists a
 * folder's sub-folders and the files with the filter's extensions, opens a folder when tapped and
 * hands a tapped file to the Result.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String dir, File dirFile);
    }

    private final Context context;
    private final List<File> entries = new ArrayList<>();
    private boolean dirOnly;
    private boolean allowHidden;
    private List<String> suffixes = new ArrayList<>();
    private File folder;
    private int titleRes;
    private int cancelRes;
    private Result result;
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.suffixes = Arrays.asList(suffixes);
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        folder = new File(path);
        return this;
    }

    /** The second id names an OK button, which a chooser of files has no use for. */
    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        this.titleRes = titleRes;
        this.cancelRes = cancelRes;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                open(file);
            } else {
                dialog.dismiss();
                if (result != null) result.onChoosePath(file.getAbsolutePath(), file);
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(list)
                .setNegativeButton(cancelRes, null)
                .create();
        open(folder);
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    /** Lists the parent first, then the sub-folders and the matching files, each by name. */
    private void open(File dir) {
        folder = dir;
        entries.clear();
        adapter.clear();
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            if (!allowHidden && file.getName().startsWith(".")) continue;
            if (file.isDirectory() || !dirOnly && matches(file.getName())) {
                entries.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }

    private boolean matches(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 && suffixes.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
