/*
 * Downloads a file from the URL in the "downloadurl" extra, which the user can edit in a text
 * field, through the app's DownloadManager wrapper. It shows the progress and opens the result as
 * an Android package once it is complete. The load button enqueues the request, keeps its id in
 * mFlag_id and opens a cursor over downloads visible in the downloads UI. Content and data-set
 * observers on that cursor call updateProgress, which runs a new query and acts only on the row
 * with the kept id. onResume and onPause attach and detach the observers while the cursor exists,
 * and the remove button deletes the kept download and closes the screen.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.downloads.DownloadManager;
import com.albevia.budiu.framework.downloads.MimeUtils;
import com.albevia.budiu.framework.downloads.UpdateUI;

public class UpdateDialogActivity extends Activity implements View.OnClickListener, UpdateUI {
    private Button btn_loadurl;
    private Button btn_loadremove;
    private EditText edt_loadurl;
    private ProgressBar download_progress;
    private String mLoadUrl;
    private String version;
    /**
     * The id returned by enqueue. It stays 0 until a download starts, so pressing remove earlier
     * passes 0.
     */
    private long mFlag_id;

    private Handler mHandler;
    /**
     * Null until the first download starts; haveCursors checks this before the lifecycle methods
     * touch the cursor.
     */
    private Cursor mDateSortedCursor;
    private MyContentObserver mContentObserver = new MyContentObserver();
    private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();
    private DownloadManager mDownloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        setContentView(R.layout.content_main);
        edt_loadurl = (EditText) findViewById(R.id.edt_loadurl);
        Intent mIntent = getIntent();
        mLoadUrl = mIntent.getStringExtra("downloadurl");
        version = mIntent.getStringExtra("version");
        edt_loadurl.setText(mLoadUrl);
        btn_loadurl = (Button) findViewById(R.id.btn_loadurl);
        btn_loadurl.setOnClickListener(this);
        btn_loadremove = (Button) findViewById(R.id.btn_loadremove);
        btn_loadremove.setOnClickListener(this);
        download_progress = (ProgressBar) findViewById(R.id.download_progress);
        download_progress.setProgress(0);
        mHandler = new Handler();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    private boolean haveCursors() {

        return mDateSortedCursor != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (haveCursors()) {
            mDateSortedCursor.registerContentObserver(mContentObserver);
            mDateSortedCursor.registerDataSetObserver(mDataSetObserver);
            // refresh requeries the cursor, which notifies the data-set observer and so triggers
            // updateProgress.
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (haveCursors()) {
            mDateSortedCursor.unregisterContentObserver(mContentObserver);
            mDateSortedCursor.unregisterDataSetObserver(mDataSetObserver);
        }
    }

    private void refresh() {
        mDateSortedCursor.requery();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public String getFileFormat(String fileName) {
        if (fileName.isEmpty()) {
            return "";
        }
        int point = fileName.lastIndexOf('.');
        return fileName.substring(point + 1);
    }


    private void startDownload() {
        String url = edt_loadurl.getText().toString();
        Uri srcUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(srcUri);
        // Saves to the public Downloads directory, with "/" as the subpath.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/");
        String MimeType = getFileFormat(url);
        request.setMimeType(MimeUtils.guessMimeTypeFromExtension(MimeType));
        mFlag_id = mDownloadManager.enqueue(request);

        // The cursor covers every visible download, not only this one; updateProgress picks out
        // the matching row.
        DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
        mDateSortedCursor = mDownloadManager.query(baseQuery);
        if (haveCursors()) {
            // Hands the cursor's lifecycle to the activity.
            startManagingCursor(mDateSortedCursor);
            mDateSortedCursor.registerContentObserver(mContentObserver);
            mDateSortedCursor.registerDataSetObserver(mDataSetObserver);
            refresh();
        }
        Log.e("devlog", "mFlag_id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_loadurl:
                startDownload();
                break;
            case R.id.btn_loadremove:
                // Removes the kept download id, then closes the screen.
                mDownloadManager.remove(mFlag_id);
                finish();
                break;
        }
    }

    private class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            // The Handler is created on the thread that builds the activity, and onChange is
            // delivered on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateProgress();
        }
    }

    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {

            updateProgress();
        }
    }

    @Override
    public void updateProgress() {
        DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
        // This local cursor hides the field. A new one is made on each call and closed at the end.
        Cursor mDateSortedCursor = mDownloadManager.query(baseQuery);
        mDateSortedCursor.moveToFirst();

        int mIdIndex = mDateSortedCursor.getColumnIndexOrThrow("_id");
        int totalSizeIndex = mDateSortedCursor.getColumnIndexOrThrow("total_size");
        int bytesSoFarIndex = mDateSortedCursor.getColumnIndexOrThrow("bytes_so_far");
        mDateSortedCursor.moveToFirst();
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        while (!mDateSortedCursor.isAfterLast()) {

            final long download_id = mDateSortedCursor.getLong(mIdIndex);
            final long totalBytes = mDateSortedCursor.getLong(totalSizeIndex);
            final long currentBytes = mDateSortedCursor.getLong(bytesSoFarIndex);
            Log.e("devlog", "totalBytes=" + totalBytes + ":currentBytes=" + currentBytes);
            if (download_id == mFlag_id) {
                // Progress and install are posted to the UI thread; the byte counts are captured
                // as final locals.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        download_progress.setProgress(getProgressValue(totalBytes, currentBytes));
                        // install only once the whole file has been downloaded
                        if (totalBytes > 0 && currentBytes >= totalBytes) {
                            Intent i = new Intent(
                                    Intent.ACTION_VIEW);
                            // The file to install comes from Constants under "download_filename",
                            // not from the cursor row. If it is null, nothing is launched and the
                            // screen stays open.
                            String filePath = Constants
                                    .getString("download_filename");
                            if (filePath != null) {
                                i.setDataAndType(Uri.parse("file://" + filePath),
                                        "application/vnd.android.package-archive");
                                startActivity(i);
                                finish();
                            }
                        }
                    }
                });
            }
            mDateSortedCursor.moveToNext();
        }
        mDateSortedCursor.close();
    }

    public int getProgressValue(long totalBytes, long currentBytes) {
        int mDlProgressValue;
        if (totalBytes > 0) {
            // Long arithmetic before the cast. For example, 512 of 2048 bytes gives 51200 / 2048 =
            // 25. A total of 0 or less, meaning an unknown size, gives 0.
            mDlProgressValue = (int) ((currentBytes * 100) / totalBytes);
        } else {
            mDlProgressValue = 0;
        }
        return mDlProgressValue;
    }

}
