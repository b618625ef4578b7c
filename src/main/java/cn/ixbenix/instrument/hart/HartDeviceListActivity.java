/*
 * Shows stored device summaries in a paged list and exports them to a CSV file. A LoadMoreTask
 * reads up to pageSize rows from ParamDatabase, starting at pageOffset, off the main thread and
 * appends them to the HistoryAdapter. A page load starts once from onCreate, again when the list
 * stops scrolling with its last row visible, and when the footer row is tapped. The loading and
 * noMoreData flags stop later page loads from starting while one is running and after a page comes
 * back empty. Tapping a record row opens HartDeviceParamActivity for it, and the title bar's save
 * button asks for storage permission if needed and then runs ExportCsvTask, whose file is shown in
 * PreviewActivity.
 */
package cn.ixbenix.instrument.hart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.adapter.HistoryAdapter;
import cn.ixbenix.instrument.hart.database.DeviceSummary;
import cn.ixbenix.instrument.hart.database.ParamDatabase;
import cn.ixbenix.instrument.hart.device.CsvExporter;
import cn.ixbenix.instrument.hart.device.ShareUtils;
import cn.ixbenix.instrument.hart.ui.base.ProgressActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HartDeviceListActivity extends ProgressActivity implements EditTitleBar.TitleBarListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static String TAG = HartDeviceListActivity.class.getSimpleName();
    TextView statusText;
    View loadingView;
    View footerView;
    private ListView listView;
    private EditTitleBar titleBar;
    /**
     * True from the moment a LoadMoreTask is constructed until its onPostExecute runs;
     * checkLoadMore and onItemClick test it so that a second page load does not start meanwhile.
     */
    AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set when a page comes back empty and never cleared here, so no further page loads are
     * started after that.
     */
    AtomicBoolean noMoreData = new AtomicBoolean(false);
    HistoryAdapter adapter;
    int pendingIndex = -1;
    /**
     * True between the storage permission request in onSaveClick and its answer in
     * onRequestPermissionsResult.
     */
    protected boolean awaitingPermission = false;

    /**
     * Latest values reported by onScroll, read later by checkLoadMore.
     */
    int firstVisibleItem = 0;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int scrollState = SCROLL_STATE_IDLE;
    /**
     * Row offset of the next page in the database; it advances by each page's size and is not
     * reduced when old rows are trimmed from the adapter, so paging always continues after the
     * newest row loaded.
     */
    int pageOffset = 0;
    int pageSize = 10;
    /**
     * Upper bound on adapter rows; onPostExecute drops the oldest rows beyond it.
     */
    int maxItems = 40;

    // loads the next page once the list has come to rest at its end
    private void checkLoadMore() {
        Log.i(TAG, "isScrollCompleted currentVisibleItemCount: " + visibleItemCount
                + " currentFirstVisibleItem:"
                + firstVisibleItem);
        Log.i(TAG, "isScrollCompleted totalItemCount: " + totalItemCount);
        // The end is reached when the first visible index plus the visible count equals the total,
        // header and footer included; e.g. first 35 plus 7 visible equals a total of 42.
        if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE
                && totalItemCount == (firstVisibleItem + visibleItemCount)) {
            if (!loading.get()) {
                // The flag is set before noMoreData is tested, so after the last page it stays set
                // and later calls return without starting a task.
                loading.set(true);
                if (!noMoreData.get()) {
                    new LoadMoreTask(this).execute();
                }
            }
        }
    }

    @Override
    public void onSaveClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringRes.dialogTitle));
        builder.setMessage(getString(StringIds.exportConfirmMessage));
        builder.setCancelable(true);
        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int i) {
            }
        });
        builder.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int i) {
                // check permission
                if (android.support.v4.content.ContextCompat.checkSelfPermission(HartDeviceListActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // Request code 103 ties this request to onRequestPermissionsResult, which
                    // starts the export itself once the user answers.
                    android.support.v4.app.ActivityCompat.requestPermissions(HartDeviceListActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 103);

                    awaitingPermission = true;
                } else {
                    new ExportCsvTask().execute();
                }
                return;
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackClick() {
        finish();
        overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK closes this list too, whatever the request code, including the preview
        // started with request code 11.
        if (resultCode == RESULT_OK) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityList);

        listView = (ListView) findViewById(ViewIds.listView);
        titleBar = (EditTitleBar) findViewById(ViewIds.titleBar);
        titleBar.setListener(this);
        titleBar.setSaveButtonTitle(StringIds.exportButtonTitle);
        titleBar.setTitle(StringIds.deviceListTitle);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // The header takes position 0 and the footer the last position, shifting adapter indices
        // by one in onItemClick.
        View headerView = LayoutInflater.from(this).inflate(LayoutIds.listHeader, null);
        listView.addHeaderView(headerView);
        footerView = LayoutInflater.from(this).inflate(LayoutIds.listFooter, null);
        listView.addFooterView(footerView);

        adapter = new HistoryAdapter(this, 0, 0, new ArrayList<DeviceSummary>());
        listView.setAdapter(adapter);

        loadingView = footerView.findViewById(ViewIds.footerProgress);
        statusText = (TextView) footerView.findViewById(ViewIds.footerText);
        statusText.setText(StringIds.loadMore);
        loadingView.setVisibility(View.GONE);
        // Loads the first page; the task's constructor sets loading, so scroll events during this
        // load start nothing.
        new LoadMoreTask(this).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getCount() includes the header and footer, so the last position is the footer,
        // which acts as a load-more button.
        if (position == parent.getCount() - 1) {
            if (!loading.get()) {
                loading.set(true);
                if (!noMoreData.get()) {
                    new LoadMoreTask(this).execute();
                }
            }
        } else {
            if (position > 0) {
                // Subtracts one for the header: position 1 is adapter item 0, and position 0 (the
                // header) opens nothing.
                DeviceSummary summary = adapter.getItem(position - 1);
                Intent intent = new Intent(this, HartDeviceParamActivity.class);
                // HartDeviceParamActivity reads this key with getInt.
                intent.putExtra("recordId", summary.getId());
                startActivity(intent);
                // Animation
                overridePendingTransition(AnimRes.forwardEnterAnim, AnimRes.forwardExitAnim);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled the same way as onBackClick, with the back animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(AnimRes.backEnterAnim, AnimRes.backExitAnim);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103) {
            awaitingPermission = false;
            // Exports only when the permission was granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ExportCsvTask().execute();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only recorded here; the load check runs in onScrollStateChanged, so a page loads when
        // scrolling comes to rest rather than on every scroll frame.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        this.checkLoadMore();
    }

    public List<DeviceSummary> loadRecords(int offset, int limit) {
        // getSummaries receives the limit first and the offset second.
        return ParamDatabase.getInstance(this).getSummaries(limit, offset);
    }

    private class LoadMoreTask extends AsyncTask<Void, Void, List<DeviceSummary>> {

        private Activity context;

        private LoadMoreTask(Activity context) {
            super();
            this.context = context;
            // Also set here because the load from onCreate bypasses the guard in checkLoadMore.
            loading.set(true);
        }

        @Override
        protected List<DeviceSummary> doInBackground(Void... params) {
            // Reads pageOffset on the background thread; it is advanced only in onPostExecute,
            // after this page has returned.
            return loadRecords(pageOffset, pageSize);
        }

        @Override
        protected void onPostExecute(final List<DeviceSummary> data) {
            loading.set(false);
            statusText.setText(data.size() > 0 ? StringIds.loadMore : StringIds.noMoreData);
            // An empty page marks the end of the data and leaves the footer showing the
            // no-more-data text.
            if (data.size() <= 0) {
                noMoreData.set(true);
            }
            loadingView.setVisibility(View.GONE);
            Log.i(TAG, "LoadMoreItemsTask onPostExecute data list size is " + data.size());
            if (data.size() > 0) {
                Log.i(TAG, "data list size is " + data.size());
                // e.g. offset 30 and a page of 10 rows gives 40, so the next query starts at row
                // 40.
                pageOffset = pageOffset + data.size();
                adapter.addAll(data);
                Log.i(TAG, "whole list size is " + adapter.getCount());
                // keep at most maxItems entries, dropping the oldest
                while (adapter.getCount() > maxItems) {
                    // With 40 rows shown and a page of 10 added, ten removals from the front leave
                    // the newest 40.
                    adapter.remove(adapter.getItem(0));
                }
                Log.i(TAG, "finally whole list size is " + adapter.getCount());
                // Redraws once, after both the additions and the removals.
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(data);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the footer shows the spinner while
            // the query runs.
            statusText.setText(StringRes.loading);
            loadingView.setVisibility(View.VISIBLE);
            Log.i(TAG, "try to LoadMoreItemsTask ");
            super.onPreExecute();
        }

    }

    /**
     * Writes the CSV off the main thread between showProgressDialog and dismissProgress, then
     * passes the file path to PreviewActivity.
     */
    private class ExportCsvTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // save to file
            return CsvExporter.exportDevices(HartDeviceListActivity.this);
        }

        @Override
        protected void onPostExecute(String path) {
            // finish progress dialog
            dismissProgress();
            // A file that could not be written is reported instead of previewed.
            if (path == null) {
                ShareUtils.showAlertDialog(StringRes.alertTitle, StringIds.exportFailed, HartDeviceListActivity.this);
                return;
            }
            // open preview activity
            Intent intent = new Intent(HartDeviceListActivity.this, PreviewActivity.class);
            intent.putExtra("path", path);
            // Request code 11; a RESULT_OK from the preview closes this list in onActivityResult.
            startActivityForResult(intent, 11);

            // Animation
            overridePendingTransition(AnimRes.forwardEnterAnim, AnimRes.forwardExitAnim);
            super.onPostExecute(path);
        }

        @Override
        protected void onPreExecute() {
            // show progress dialog
            Log.i(TAG, "try to ExportToCSVTask ");
            showProgressDialog();
            super.onPreExecute();
        }

    }
}
