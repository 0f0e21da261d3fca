/*
 * Keeps a per-profile images folder and a JSON export of the database in step with a Dropbox
 * account. File sync is a state machine. chain() reads the pending action, state, substate and
 * revision and runs one step; that step's result handler sets the next action and calls chain()
 * again, so a whole pass runs as nested calls on the calling thread. A pass fetches a server
 * timestamp, lists the server folder, waits while a lock file is there, uploads its own lock,
 * downloads or uploads changed files, records modification times in a serialized map and removes
 * its lock. start() then runs syncDatabase(), which compares the exported dump and a stored server
 * time with the server copy to choose import, upload or nothing. The syncActive flag stops start()
 * and the retry timer from running passes at once, and a single shared instance is replaced when
 * the current profile changes.
 */
package com.soldaria.caloriecounter.common.dropbox;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.Session;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.fatsecret.FatSecretAPI;
import com.soldaria.caloriecounter.common.fatsecret.FatSecretException;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.util.FileUtils;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.caloriecounter.util.file.PathUtils;
import com.soldaria.caloriecounter.util.file.StringUtil;
import com.soldaria.caloriecounter.util.sync.export.DataExporter;
import com.soldaria.caloriecounter.util.sync.export.DocumentBuilderException;
import com.soldaria.caloriecounter.util.sync.export.JSONBuilder;
import com.soldaria.caloriecounter.util.sync.imprt.DataImporter;
import com.soldaria.caloriecounter.util.sync.imprt.DocumentParserException;
import com.soldaria.caloriecounter.util.sync.imprt.JSONParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DropBoxManager {

    /**
     * Prefix handed to DataExporter.exportData for the dump and hash files it writes into the
     * profile's temp directory.
     */
    private static final String DB_DUMP_PREFIX = "db_dump";

    // ACTIONS

    enum VMSCManagerAction {
        /**
         * The next step chain() must dispatch. chain() resets it to None after the dispatched step
         * returns, and each step's result handler sets the following one before re-entering
         * chain().
         */
        VMSCManagerActionNone,
        VMSCManagerActionNeedsRefresh,
        VMSCManagerActionNeedsCreateDropBoxDirectory,
        VMSCManagerActionNeedsDeleteStateFile,
        VMSCManagerActionNeedsUploadFile,
        VMSCManagerActionNeedsLoadFile,
        VMSCManagerActionNeedsComplete
    }

    /**
     * Progress or failure of the current step. chain() treats the error values as the end of a
     * pass and TimestampUpdated as the cue to continue after a timestamp fetch.
     */
    enum VMSCManagerSubstate {
        VMSCManagerSubstateNone,
        VMSCManagerAuthorizationError,
        VMSCManagerSubstateRefreshError,
        VMSCManagerSubstateCreatingDropBoxDirectory,
        VMSCManagerSubstateCreatingDropBoxDirectoryError,
        VMSCManagerSubstateStateFileUploading,
        VMSCManagerSubstateStateFileUploadingError,
        VMSCManagerSubstateStateFileDeleting,
        VMSCManagerSubstateStateFileDeletingError,
        VMSCManagerSubstateFileUploading,
        VMSCManagerSubstateFileUploadingError,
        VMSCManagerSubstateFileLoading,
        VMSCManagerSubstateFileLoadingError,
        VMSCManagerSubstateTimestampUpdating,
        VMSCManagerSubstateTimestampUpdated,
        VMSCManagerSubstateTimestampUpdateError,
        VMSCManagerSubstateCompleting,
    }

    /**
     * Phase of the pass. Refreshing, Updating and Commiting each begin with a timestamp fetch, and
     * the phase decides what chain() does after that fetch and what processLoadMetadata does with
     * a listing.
     */
    enum VMSCManagerState {
        VMSCManagerStateWaitingForRefresh,
        VMSCManagerStateRefreshed,
        VMSCManagerStateRefreshing,
        VMSCManagerStateUpdating,
        VMSCManagerStateCommiting,
        VMSCManagerStateStopped,
    }

    /**
     * Outcome of comparing local files with a server listing: NeedsUpdate when something must be
     * downloaded, NeedsCommit when only uploads are due, Last when nothing differs.
     */
    enum VMSCManagerRevision {
        VMSCManagerRevisionLast,
        VMSCManagerRevisionNeedsCheck,
        VMSCManagerRevisionNeedsUpdate,
        VMSCManagerRevisionNeedsCommit,
    }

    /**
     * Refreshed from the session by updateAuthorization at the start of every chain() call;
     * chain() does nothing unless it is Linked.
     */
    private enum VMSCManagerAuthorization {
        VMSCManagerAuthorizationNotAuthorized,
        VMSCManagerAuthorizationLinked,
        VMSCManagerAuthorizationUnlinked,
    }

    /**
     * Shared instance, read and replaced only under the class lock taken by getInstanceForProfile.
     */
    static private DropBoxManager instance;

    /**
     * Replaced on every getInstanceForProfile call for the same profile, so toasts use the latest
     * caller's context.
     */
    private Context context;
    /**
     * The clock-error toast is posted through this handler to its thread.
     */
    private Handler handler;
    private VMSCManagerAction action;
    private VMSCManagerState state;
    private VMSCManagerSubstate substate;
    private VMSCManagerRevision revision;
    private VMSCManagerAuthorization autorization;
    /**
     * Server time in seconds from the last updateTimestamp, or 0 when that fetch failed. It names
     * this device's lock file and is the reference for aging other lock files.
     */
    private long timestamp;
    /**
     * While set, the next metadata result or error only clears it and does not move the state
     * machine.
     */
    private boolean _isCheckingAccount;
    /**
     * Position in changedFilenames of the file being loaded or uploaded. It is set to 0 when a new
     * list is chosen and when a list is finished.
     */
    private int currentFilenameIndex;
    /**
     * Holds either the download list or the upload list from the last comparison, never both.
     * Names are the local ones; sqlite files go to and from the server under a .zip name.
     */
    private List<String> changedFilenames;
    /**
     * Non-hidden, non-archive files with an extension in the images directory, rebuilt before each
     * refresh listing.
     */
    private List<String> localFilenames;
    /**
     * Lock file to remove on the server. This is either this device's own lock after its upload,
     * or an expired lock found in a listing.
     */
    private String stateFilenameToDelete;
    /**
     * Set only when a comparison finds nothing to transfer, and cleared when a file list finishes
     * and by stop().
     */
    private DropboxAPI.Entry serverMetadata;
    /**
     * One-shot retry timer. startTimerWithInterval makes a new one and stopTimer cancels and nulls
     * it, because a cancelled Timer cannot schedule again.
     */
    private Timer _refreshTimer = new Timer();
    /**
     * Profile's images directory, set in updateSessionWithUUID.
     */
    private String localPath;

    /**
     * Server paths are built from these folders with a leading separator. The first holds synced
     * files and lock files; the second holds the database dump and its hash.
     */
    private String dropBoxDirectory = "CalorieCounterFree_Android" + File.separator + "images";
    private String dropBoxDBDirectory = "CalorieCounterFree_Android" + File.separator + "db";

    private Profile profile;
    private DropboxAPI<AndroidAuthSession> restClient;
    /**
     * True while start() or a timer run is inside a pass; compareAndSet lets only one caller in at
     * a time.
     */
    private AtomicBoolean syncActive = new AtomicBoolean(false);

    private DatabaseHelper helper;

    /**
     * Set only for the span of one export in createDBDump, then cleared.
     */
    private DataExporter dbExporter;

    /**
     * Set only for the span of one import in restoreDBFromDump, then cleared.
     */
    private DataImporter dbImporter;

    private static final String TAG = DropBoxManager.class.getSimpleName();

    // keys for VMSCManagerFileDictionary
    private static final String VMSCManagerFileServerModifiedKey = "server_modified_date";
    /**
     * Each per-file entry stores the server's modified time and the local lastModified, both in
     * milliseconds, as recorded at the end of a completed pass.
     */
    private static final String VMSCManagerFileLocalModifiedDateKey = "local_modified_date";

    /**
     * The same name serves two files: a serialized per-file map in the images directory, and an
     * 8-byte server time in the DB dump directory. Its leading dot keeps it out of localFilenames.
     */
    private static final String HASH_FILENAME = ".hash";

    /**
     * A lock named with time T counts as expired once T + 120 <= timestamp. For example, a lock
     * from 1000 is deleted by a pass whose server time is 1120 or later.
     */
    private static final int STATE_FILE_LIVE_TIME = 120; // seconds
    /**
     * Largest allowed gap in seconds between server and device clocks; beyond it updateTimestamp
     * warns and aborts the pass.
     */
    private static final int ALLOWABLE_TIMESTAMP_ERROR = 600; // 10 min

    /**
     * Delay before retrying when another lock file is present or another pass holds syncActive.
     */
    private static final int TIMER_INTERVAL_IF_BUSY = 3 * 1000; // milliseconds

    /**
     * Starts Stopped, with a refresh pending and the revision unknown. updateSessionWithUUID must
     * run before reloadLocalFilenames, because it sets localPath and profile.
     */
    private DropBoxManager(Context context, DatabaseHelper helper, Handler handler) {
        this.context = context;

        this.handler = handler;

        restClient = null;

        serverMetadata = null;
        stateFilenameToDelete = null;
        localFilenames = new ArrayList<String>();

        {
            state = VMSCManagerState.VMSCManagerStateStopped;
            action = VMSCManagerAction.VMSCManagerActionNeedsRefresh;
        }


        {
            substate = VMSCManagerSubstate.VMSCManagerSubstateNone;
            revision = VMSCManagerRevision.VMSCManagerRevisionNeedsCheck;
        }

        autorization = VMSCManagerAuthorization.VMSCManagerAuthorizationNotAuthorized;

        this.helper = helper;
        updateSessionWithUUID(helper.getCurrentProfile());
        reloadLocalFilenames();
    }

    /**
     * Returns the shared DropBoxManager, recreating it when the helper's
     * current profile differs from the one the instance was made for.
     */
    synchronized public static DropBoxManager getInstanceForProfile(Context context, DatabaseHelper helper, Handler handler) {
        if (instance == null) {
            instance = new DropBoxManager(context, helper, handler);
        } else if (instance.profile.id != helper.getCurrentProfile().id) {
            // A change of profile stops the old instance, which also cancels its timer.
            instance.stop();
            instance = null;
            instance = new DropBoxManager(context, helper, handler);
        } else {
            // The same profile: the latest caller's screen shows the messages.
            instance.context = context;
            instance.helper = helper;
            instance.handler = handler;
        }

        return instance;
    }

    /**
     * Single dispatcher for file sync. A pending action runs first. Otherwise a finished timestamp
     * fetch leads to listing (when Refreshing) or to uploading the lock. Otherwise a Refreshed
     * state starts an update or commit or ends the pass, an error substate ends the pass, and
     * WaitingForRefresh schedules a retry.
     */
    private void chain() {
        updateAuthorization();

        Log.d(TAG, "---------------------------------------------------");
        Log.d(TAG, String.format("action: %s", action));
        Log.d(TAG, String.format("state: %s", state));
        Log.d(TAG, String.format("substate: %s", substate));
        Log.d(TAG, String.format("revison: %s", revision));
        Log.d(TAG, "---------------------------------------------------");

        // Any pending retry is cancelled because this call now drives the pass; a new one is
        // scheduled only in the last branch.
        if (autorization == VMSCManagerAuthorization.VMSCManagerAuthorizationLinked) {
            stopTimer();

            if (action != VMSCManagerAction.VMSCManagerActionNone) {
                if (action == VMSCManagerAction.VMSCManagerActionNeedsRefresh) refreshRevision();
                else if (action == VMSCManagerAction.VMSCManagerActionNeedsCreateDropBoxDirectory)
                    createDropBoxDirectory();
                else if (action == VMSCManagerAction.VMSCManagerActionNeedsUploadFile)
                    uploadFile();
                else if (action == VMSCManagerAction.VMSCManagerActionNeedsLoadFile)
                    loadFile();
                else if (action == VMSCManagerAction.VMSCManagerActionNeedsComplete)
                    complete();
                else if (action == VMSCManagerAction.VMSCManagerActionNeedsDeleteStateFile)
                    deleteStateFile();

                // This runs only after the dispatched step and every chain() nested inside it have
                // returned, so the action is None once the outermost call finishes.
                action = VMSCManagerAction.VMSCManagerActionNone;

            } else if (substate == VMSCManagerSubstate.VMSCManagerSubstateTimestampUpdated) {
                // The substate is cleared so the next chain() does not take this branch again. A
                // refresh goes on to list the server; an update or commit first places this
                // device's lock file.
                substate = VMSCManagerSubstate.VMSCManagerSubstateNone;

                if (state == VMSCManagerState.VMSCManagerStateRefreshing) loadMetadata();
                else uploadStateFile();

            } else {
                // Refreshed is set only by compareFilesWithServerMetadata, so the revision here is
                // the result of the latest comparison.
                if (state == VMSCManagerState.VMSCManagerStateRefreshed) {

                    if (revision == VMSCManagerRevision.VMSCManagerRevisionNeedsUpdate) {
                        updateToLastRevision();
                    } else if (revision == VMSCManagerRevision.VMSCManagerRevisionNeedsCommit) {
                        commitToServer();
                    } else if (state != VMSCManagerState.VMSCManagerStateStopped) {
                        state = VMSCManagerState.VMSCManagerStateWaitingForRefresh;
                        substate = VMSCManagerSubstate.VMSCManagerSubstateNone;
                    }

                    // check for error
                } else if (substate == VMSCManagerSubstate.VMSCManagerSubstateRefreshError ||
                        substate == VMSCManagerSubstate.VMSCManagerSubstateCreatingDropBoxDirectoryError ||
                        substate == VMSCManagerSubstate.VMSCManagerSubstateStateFileUploading ||
                        substate == VMSCManagerSubstate.VMSCManagerSubstateFileUploadingError ||
                        substate == VMSCManagerSubstate.VMSCManagerSubstateFileLoadingError ||
                        substate == VMSCManagerSubstate.VMSCManagerSubstateStateFileDeletingError ||
                        substate == VMSCManagerSubstate.VMSCManagerSubstateTimestampUpdateError ||
                        substate == VMSCManagerSubstate.VMSCManagerSubstateCreatingDropBoxDirectoryError) {
                    // An error ends the pass, and no timer is started from this branch because
                    // stopTimer ran above.
                    state = VMSCManagerState.VMSCManagerStateWaitingForRefresh;
                } else if (state == VMSCManagerState.VMSCManagerStateWaitingForRefresh) {
                    // Waiting with no error, for example after another device's lock file was
                    // seen, retries through refreshTimerFire in 3 seconds.
                    startTimerWithInterval(TIMER_INTERVAL_IF_BUSY);
                }
            }
        }
    }

    /**
     * session() goes through restClient(), which restores the stored session whenever none is
     * linked, so this turns Linked as soon as a stored session becomes available.
     */
    private void updateAuthorization() {
        Log.d(TAG, "updateAuthorization");
        if (session().isLinked()) {
            autorization = VMSCManagerAuthorization.VMSCManagerAuthorizationLinked;
        } else {
            autorization = VMSCManagerAuthorization.VMSCManagerAuthorizationNotAuthorized;
        }
    }

    private Session session() {
        return restClient().getSession();
    }

    /**
     * Restores the current profile's stored session when there is no client or its session is not
     * linked; otherwise it reuses the same client.
     */
    public DropboxAPI<AndroidAuthSession> restClient() {
        if (restClient == null || !restClient.getSession().isLinked()) {
            restClient = DropBoxSessionStore.restore(context, profile.id);
        }

        return restClient;
    }

    /**
     * Lists regular files that have an extension. Leftover archives are deleted rather than
     * listed, and dot-files are skipped; for example, a.jpg is listed and b.sqlite.zip is removed.
     */
    private void reloadLocalFilenames() {
        localFilenames.clear();

        File[] items = new File(localPath()).listFiles();

        // listFiles returns null when the path is not a readable directory; localPath() creates
        // the directory first.
        if (items != null) {
            for (File item : items) {
                if (item.exists() && !item.isDirectory() && StringUtil.getFileExtension(item.getName()).length() > 0) {
                    if (filenameIsArchive(item.getName())) {
                        item.delete();
                    } else {
                        if (!item.getName().startsWith(".")) {
                            localFilenames.add(StringUtil.getFileName(item.getAbsolutePath()));
                        }
                    }
                }
            }
        }

        Log.d(TAG, String.format("localFilenames: %s", localFilenames));
    }

    /**
     * The extension is compared without a dot and case-sensitively, so only a lowercase zip
     * counts.
     */
    private boolean filenameIsArchive(String filename) {
        return "zip".equals(StringUtil.getFileExtension(filename));
    }

    /**
     * Runs after the last file of a list. The state is still Updating or Commiting and the
     * substate is Completing, so processLoadMetadata records modification times and queues the
     * removal of this device's lock.
     */
    private void complete() {
        Log.d(TAG, "complete");
        substate = VMSCManagerSubstate.VMSCManagerSubstateCompleting;

        try {
            DropboxAPI.Entry metadata = restClient().metadata(serverPath(), 0,
                    (serverMetadata != null) ? serverMetadata.hash : null, true, null);
            processLoadMetadata(metadata);
        } catch (DropboxException e) {
            Log.e(TAG, e.getMessage(), e);
            processLoadMetadataError(e);
        }
    }

    /**
     * Starts a pass; the Refreshing state makes chain() list the server once the timestamp fetch
     * succeeds.
     */
    private void refreshRevision() {
        state = VMSCManagerState.VMSCManagerStateRefreshing;
        updateTimestamp();
    }

    /**
     * Rebuilds the local list first, so the comparison sees files added or removed since the last
     * pass.
     */
    private void loadMetadata() {
        Log.d(TAG, "refreshRevision");

        reloadLocalFilenames();

        try {
            final DropboxAPI.Entry metadata = restClient().metadata(
                    serverPath(), 0, null, true, null);
            processLoadMetadata(metadata);
        } catch (DropboxException e) {
            Log.e(TAG, "loadMetadata() ERROR!");
            processLoadMetadataError(e);
        }
    }

    /**
     * Each phase change goes through a fresh timestamp fetch; after it, chain() uploads this
     * device's lock file, and the lock upload handler then starts downloads for Updating or
     * uploads for Commiting.
     */
    private void updateToLastRevision() {
        Log.d(TAG, "updateToLastRevision");
        state = VMSCManagerState.VMSCManagerStateUpdating;
        updateTimestamp();
    }

    private void commitToServer() {
        Log.d(TAG, "commitToServer");
        state = VMSCManagerState.VMSCManagerStateCommiting;
        updateTimestamp();
    }

    /**
     * Fetches server time in seconds. A failed fetch leaves 0 and an error substate, which chain()
     * turns into WaitingForRefresh. A clock gap over the limit posts a toast and throws, which
     * refreshTimerFire or start() catches; start() then returns false and skips the database sync.
     */
    private void updateTimestamp() {
        Log.d(TAG, "updateTimestamp");
        substate = VMSCManagerSubstate.VMSCManagerSubstateTimestampUpdating;

        // Reset first, so a failed fetch can never leave an older value to name a lock file.
        timestamp = 0;
        try {
            timestamp = new FatSecretAPI().getYahooTimeStamp();
        } catch (FatSecretException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        Log.d(TAG, String.format("timestamp: %s", timestamp));

        if (timestamp == 0) {
            substate = VMSCManagerSubstate.VMSCManagerSubstateTimestampUpdateError;
        } else {
            // Worked example: server 1,000,000 and device 1,000,700 differ by 700, which is over
            // 600, so sync is refused; a gap of 500 passes.
            int deviceTimestamp = (int) (System.currentTimeMillis() / 1000);

            if (Math.abs(timestamp - deviceTimestamp) > ALLOWABLE_TIMESTAMP_ERROR) {
                // The timestamp is in seconds while Date takes milliseconds.
                final Date currentDate = new Date(timestamp * 1000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                context,
                                String.format(context.getString(R.string.warning_sync_denied_due_wrong_time), currentDate.toLocaleString()),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });

                substate = VMSCManagerSubstate.VMSCManagerSubstateTimestampUpdateError;
                throw new RuntimeException();
            }

            substate = VMSCManagerSubstate.VMSCManagerSubstateTimestampUpdated;
        }

        // The refresh action is cleared before re-entering chain(), so the dispatcher moves on by
        // substate instead of starting the refresh again.
        action = VMSCManagerAction.VMSCManagerActionNone;
        chain();
    }

    /**
     * Creates an empty local file named with the lock prefix and the current timestamp, and
     * uploads it as this device's lock. Both upload result handlers delete the local copy.
     */
    private void uploadStateFile() {
        Log.d(TAG, "uploadStateFile");
        substate = VMSCManagerSubstate.VMSCManagerSubstateStateFileUploading;

        String serverStateFilename = serverStateFilename();
        File fileLocal = new File(fileLocalPath(serverStateFilename));

        // createNewFile failure is only logged; opening the stream below then fails and leads to
        // processUploadFileFailed.
        if (!fileLocal.exists()) {
            try {
                fileLocal.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        // Set before the upload so the result handlers can delete the local copy and
        // deleteStateFile can later remove the server copy.
        stateFilenameToDelete = serverStateFilename;

        try {
            InputStream is = new FileInputStream(fileLocal);
            try {
                restClient().putFileOverwrite(serverPath() + File.separator + fileLocal.getName(),
                        is, fileLocal.length(), null);
            } finally {
                is.close();
            }

            processUploadedFile();
        } catch (DropboxException e) {
            Log.e(TAG, e.getMessage(), e);
            processUploadFileFailed();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            processUploadFileFailed();
        }
    }

    /**
     * Uploads changedFilenames[currentFilenameIndex]; processUploadedFile then advances the index
     * and calls back here through chain(). Past the end it clears the list and queues complete().
     */
    private void uploadFile() {
        Log.d(TAG, "uploadFile");

        // An empty upload list goes straight to the else branch, so complete() still runs.
        if (currentFilenameIndex < changedFilenames.size()) {
            substate = VMSCManagerSubstate.VMSCManagerSubstateFileUploading;
            String filename = changedFilenames.get(currentFilenameIndex);

            // sqlite files use a .zip name on the server; any existing archive at that local path
            // is removed first.
            if (filenameNeedsArchive(filename)) {
                String archiveFilename = archiveFilename(filename);
                String archiveFilePath = fileLocalPath(archiveFilename);
                File archiveFile = new File(archiveFilePath);

                if (archiveFile.exists()) {
                    archiveFile.delete();
                }

                filename = archiveFilename;
            }

            try {
                File file = new File(fileLocalPath(filename));
                InputStream is = new FileInputStream(file);
                try {
                    restClient().putFileOverwrite(serverPath() + File.separator + filename, is, file.length(), null);
                } finally {
                    is.close();
                }
                processUploadedFile();
            } catch (DropboxException e) {
                Log.e(TAG, e.getMessage(), e);
                processUploadFileFailed();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                processUploadFileFailed();
            }

        } else {
            // serverMetadata is cleared together with the list, so complete() lists without a
            // previous hash.
            changedFilenames.clear();
            currentFilenameIndex = 0;
            serverMetadata = null;

            substate = VMSCManagerSubstate.VMSCManagerSubstateNone;
            action = VMSCManagerAction.VMSCManagerActionNeedsComplete;
            chain();
        }
    }

    /**
     * Downloads changedFilenames[currentFilenameIndex] into the temp directory and then copies it
     * over the local path. A failed download therefore leaves the local file as it was. Past the
     * end it queues complete(), like uploadFile.
     */
    private void loadFile() {
        Log.d(TAG, "loadFile");

        if (currentFilenameIndex < changedFilenames.size()) {
            substate = VMSCManagerSubstate.VMSCManagerSubstateFileLoading;
            String filename = changedFilenames.get(currentFilenameIndex);

            if (filenameNeedsArchive(filename)) {
                filename = archiveFilename(filename);
            }

            try {
                // The temp directory belongs to the profile and is created on demand by
                // localTmpPath().
                File tmpFile = new File(tmpFileLocalPath(filename));
                OutputStream os = new FileOutputStream(tmpFile);
                restClient().getFile(fileServerPath(filename), null, os, null);
                os.flush();
                os.close();
                // The copy is written only after the download finished, so a partly downloaded
                // file never replaces the local one.
                FileUtils.copyFile(tmpFile, new File(fileLocalPath(filename)));
                tmpFile.delete();
                processLoadedFile();
            } catch (DropboxException e) {
                Log.e(TAG, e.getMessage(), e);
                processLoadedFileError();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                processLoadedFileError();
            }
        } else {
            changedFilenames.clear();
            currentFilenameIndex = 0;
            serverMetadata = null;

            substate = VMSCManagerSubstate.VMSCManagerSubstateNone;
            action = VMSCManagerAction.VMSCManagerActionNeedsComplete;
            chain();
        }
    }

    /**
     * Removes the lock named by stateFilenameToDelete. On success processDeletedPath starts a new
     * refresh, so a pass re-lists both after deleting an expired foreign lock and after removing
     * its own lock.
     */
    private void deleteStateFile() {
        Log.d(TAG, "deleteStateFile");
        substate = VMSCManagerSubstate.VMSCManagerSubstateStateFileDeleting;

        try {
            restClient().delete(fileServerPath(stateFilenameToDelete));
            processDeletedPath();
        } catch (DropboxException e) {
            Log.e(TAG, e.getMessage(), e);
            processDeletePathFailed();
        }
    }

    /**
     * Reached after a listing answered 404. It creates the files folder and then the DB folder,
     * and success starts the refresh over.
     */
    private void createDropBoxDirectory() {
        Log.d(TAG, "createDropBoxDirectory");
        substate = VMSCManagerSubstate.VMSCManagerSubstateCreatingDropBoxDirectory;

        try {
            restClient().createFolder(serverPath());
            restClient().createFolder(serverPathForDBDump());
            processCreateFolder();
        } catch (DropboxException e) {
            Log.e(TAG, e.getMessage(), e);
            processCreateFolderFailed();
        }
    }

    /**
     * Creates the images directory on demand; fileLocalPath reads the field directly and does not
     * create anything.
     */
    private String localPath() {
        File localDir = new File(localPath);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        return localPath;
    }

    /**
     * Same on-demand creation, for the profile's temp directory, which also receives the database
     * export.
     */
    private String localTmpPath() {
        String tmpPath = PathUtils.getTempDirectory(profile).getAbsolutePath();
        File localDir = new File(tmpPath);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        return tmpPath;
    }

    /**
     * Joins the images directory and a bare file name, for example images/a.jpg.
     */
    private String fileLocalPath(String filename) {
        return String.format("%s%s%s", localPath, File.separator, filename);
    }

    private String tmpFileLocalPath(String filename) {
        return String.format("%s%s%s", localTmpPath(), File.separator, filename);
    }

    /**
     * Removes the extension when it is zip and returns null for any other name; callers only pass
     * names that filenameIsArchive accepted.
     */
    private String filenameWithArchiveFilename(String archiveFilename) {
        return "zip".equals(StringUtil.getFileExtension(archiveFilename)) ? StringUtil.getFileNameWithoutExtension(archiveFilename) : null;
    }

    private String archiveFilename(String filename) {
        return String.format("%s.zip", filename);
    }

    private String fileServerPath(String filename) {
        return String.format("%s%s%s", serverPath(), File.separator, filename);
    }

    /**
     * On Android File.separator is '/', so this yields the absolute server path
     * /CalorieCounterFree_Android/images.
     */
    private String serverPath() {
        return String.format("%s%s", File.separator, dropBoxDirectory);
    }

    private String serverPathForDBDump() {
        return String.format("%s%s", File.separator, dropBoxDBDirectory);
    }

    /**
     * For example, timestamp 1700 gives .lock_state_1700. processLoadMetadata parses the part
     * after the prefix back with Integer.parseInt.
     */
    private String serverStateFilename() {
        return String.format("%s%s", serverStateFilenamePrefix(), timestamp);
    }

    private String serverStateFilenamePrefix() {
        return ".lock_state_";
    }

    /**
     * Cancels any pending timer and schedules a single refreshTimerFire after the given
     * milliseconds, on a new Timer thread.
     */
    private void startTimerWithInterval(int interval) {
        stopTimer();

        _refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                refreshTimerFire();
            }
        };

        _refreshTimer.schedule(task, interval);

    }

    /**
     * Nulling the field after cancel lets the next start make a new Timer.
     */
    private void stopTimer() {
        if (_refreshTimer != null) {
            _refreshTimer.cancel();
            _refreshTimer = null;
        }
    }

    /**
     * A missing file has lastModified 0, which gives the epoch date.
     */
    private Date fileModifiedDate(String filename) {
        String fileLocalPath = fileLocalPath(filename);
        File file = new File(fileLocalPath);
        return new Date(file.lastModified());
    }

    private void updateFileWithName(String filename, Date date) {
        String fileLocalPath = fileLocalPath(filename);
        File file = new File(fileLocalPath);
        file.setLastModified(date.getTime());
    }

    /**
     * Picks the transfer direction from a server listing and the recorded map. It starts by
     * assuming every local file needs uploading. A server file with a local copy is downloaded
     * when there is no record or the server time changed; it stays queued for upload only if the
     * local time is newer than the record. A server file without a local copy is downloaded.
     */
    private void compareFilesWithServerMetadata(DropboxAPI.Entry metadata) {
        // This is a copy, so removing entries does not touch localFilenames.
        List<String> filenamesToUpload = new ArrayList<String>(localFilenames);
        List<String> filenamesToDownload = new ArrayList<String>();

        // readHash returns an empty map when the file is missing or unreadable, so every server
        // file then counts as unrecorded.
        Map<String, Map<String, Long>> hashDictionary
                = (Map<String, Map<String, Long>>) readHash(fileLocalPath(HASH_FILENAME));

        if (metadata.contents != null) {
            for (DropboxAPI.Entry child : metadata.contents) {
                if (!child.isDeleted && !child.isDir) {

                    String filename = StringUtil.getFileName(child.path);

                    // Archive names map back to the local name, so a.sqlite on disk is matched
                    // against a.sqlite.zip on the server.
                    if (filenameIsArchive(filename)) {
                        filename = filenameWithArchiveFilename(filename);
                    }

                    Map<String, Long> fileDictionary = hashDictionary.get(filename);

                    if (filename != null && !child.isDeleted && !child.isDir) {
                        if (localFilenames.contains(filename)) {
                            long localFileDateModified = new File(fileLocalPath(filename)).lastModified();
                            long serverFileDateModified = RESTUtility.parseDate(child.modified).getTime();


                            // Example: recorded server time 5000 and listing 6000 means another
                            // device changed the file, so it is downloaded and any local edit is
                            // dropped from uploading.
                            if (fileDictionary == null || serverFileDateModified != fileDictionary.get(VMSCManagerFileServerModifiedKey)) {
                                filenamesToDownload.add(filename);
                                filenamesToUpload.remove(filename);
                            } else {
                                // Server unchanged, so upload only if edited locally. With 7000
                                // recorded, a local 8000 keeps it queued and a local 7000 removes
                                // it.
                                if (localFileDateModified <= fileDictionary.get(VMSCManagerFileLocalModifiedDateKey)) {
                                    filenamesToUpload.remove(filename);
                                }
                            }

                        } else if (!localFilenames.contains(filename) && StringUtil.getFileExtension(filename).length() > 0) {
                            // A server file with no local copy is downloaded, so deleting a file
                            // locally does not remove it from the server.
                            filenamesToDownload.add(filename);
                            filenamesToUpload.remove(filename);
                        }
                    }
                }
            }
        }

        Log.d(TAG, String.format("filenamesToDownload: %s", filenamesToDownload));
        Log.d(TAG, String.format("filenamesToUpload: %s", filenamesToUpload));


        // Downloads take precedence. Pending uploads are not kept; the comparison on a later pass
        // finds them again.
        if (filenamesToDownload.size() > 0) {
            currentFilenameIndex = 0;
            changedFilenames = filenamesToDownload;
            revision = VMSCManagerRevision.VMSCManagerRevisionNeedsUpdate;
            state = VMSCManagerState.VMSCManagerStateRefreshed;

        } else if (filenamesToUpload.size() > 0) {
            currentFilenameIndex = 0;
            changedFilenames = filenamesToUpload;
            revision = VMSCManagerRevision.VMSCManagerRevisionNeedsCommit;
            state = VMSCManagerState.VMSCManagerStateRefreshed;

        } else {
            // Only this branch keeps the listing; the revision becomes Last, so chain() ends the
            // pass.
            serverMetadata = metadata;
            revision = VMSCManagerRevision.VMSCManagerRevisionLast;
            state = VMSCManagerState.VMSCManagerStateRefreshed;
        }
    }

    /**
     * Java-serializes the map over the previous file. A write error is only logged, and the next
     * comparison then treats the files as unrecorded.
     */
    private void writeHash(Object hash, String filePath) {
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(hash);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Deserializes the per-file map. Read and class errors are logged and fall through to the
     * empty map.
     */
    private Object readHash(String filePath) {
        Object object = null;
        if (new File(filePath).exists()) {
            try {
                FileInputStream fis = new FileInputStream(filePath);
                ObjectInputStream ois = new ObjectInputStream(fis);
                try {
                    object = ois.readObject();
                } finally {
                    ois.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            } catch (ClassNotFoundException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }


        // Callers always get a map, never null.
        return object == null ? new HashMap<String, Map<String, Long>>() : object;
    }


    // --------------------------------------------------------------
    // Timer
    // --------------------------------------------------------------

    private void refreshTimerFire() {
        // Another pass is running, so this tries again in 3 seconds instead of waiting for the
        // flag.
        if (!syncActive.compareAndSet(false, true)) {
            startTimerWithInterval(TIMER_INTERVAL_IF_BUSY);
            return;
        }
        // The RuntimeException thrown on a clock mismatch lands in the catch below; the finally
        // releases the flag so later passes can start.
        try {
            stopTimer();
            action = VMSCManagerAction.VMSCManagerActionNeedsRefresh;

            chain();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            syncActive.set(false);
        }
    }

    // --------------------------------------------------------------
    // Queries
    // --------------------------------------------------------------

    private VMSCManagerState state() {
        return state;
    }

    private VMSCManagerSubstate substate() {
        return substate;
    }

    /**
     * Unlike the other getters, this refreshes the value from the session before returning it.
     */
    private VMSCManagerAuthorization autorization() {
        updateAuthorization();
        return autorization;
    }

    private VMSCManagerRevision revision() {
        return revision;
    }

    // --------------------------------------------------------------
    // Private
    // --------------------------------------------------------------

    private void refresh() {
        // Starts a pass on the caller's thread without taking syncActive.
        Log.d(TAG, "refresh");
        action = VMSCManagerAction.VMSCManagerActionNeedsRefresh;

        chain();
    }

    // --------------------------------------------------------------
    // Public
    // --------------------------------------------------------------

    public void stop() {
        // Cancels any retry and marks the machine Stopped. The pending action is left as it is,
        // and start() resets it anyway.
        stopTimer();
        serverMetadata = null;
        state = VMSCManagerState.VMSCManagerStateStopped;
        substate = VMSCManagerSubstate.VMSCManagerSubstateNone;
    }

    /**
     * Runs one file pass and then the database sync, both blocking on network calls on the calling
     * thread. It returns true also when nothing ran because no profile is set or a pass is already
     * active; it returns false only when the pass or the sync threw.
     */
    public boolean start() {
        boolean result = true;

        // compareAndSet claims the flag atomically, so a timer run that fires meanwhile backs off
        // and retries.
        if (profile != null && syncActive.compareAndSet(false, true)) {

            {
                action = VMSCManagerAction.VMSCManagerActionNeedsRefresh;
                state = VMSCManagerState.VMSCManagerStateWaitingForRefresh;
            }

            substate = VMSCManagerSubstate.VMSCManagerSubstateNone;

            try {
                {
                    chain();
                }

                // Runs after chain() returns, so an exception thrown in the file pass skips the
                // database sync.
                syncDatabase();


            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                result = false;
            }
            syncActive.set(false);
        }
        return result;
    }

    /**
     * True when the DB folder lists at least two entries, the same count syncDatabase uses to
     * decide that a dump and its hash are on the server. Any Dropbox error reads as false.
     */
    public boolean isDropboxDirExists() {
        boolean result = false;
        try {
            DropboxAPI.Entry dir = restClient().metadata(serverPathForDBDump(),
                    0, null, true, null);
            // Counts entries of any kind.
            result = dir.contents.size() >= 2;
        } catch (DropboxException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Reports whether a pass is running right now; a timer retry still pending does not count.
     */
    public boolean isSyncActive() {
        return syncActive.get();
    }

    /**
     * Exports the database, then compares the server dump's modified time with the time stored
     * after the last exchange. If the server is newer, its dump is downloaded and imported. If
     * older, the local dump is uploaded. If equal, the local dump is uploaded only when its hash
     * now differs from the server's.
     */
    private void syncDatabase() throws DocumentBuilderException, IOException, DropboxException, DocumentParserException {
        // The export writes a dump file and a hash file into the temp directory; both are deleted
        // at the end of a sync that completes.
        DataExporter.DataFiles files = createDBDump();

        File tmpDBDumpFile = new File(files.dbDump);
        File tmpHashFile = new File(files.hash);
        String dbDumpFileName = StringUtil.getFileName(files.dbDump);
        String hashFileName = StringUtil.getFileName(files.hash);

        File hashFile = new File(PathUtils.getDBDumpDirectory(profile), hashFileName);

        // The dump directory's hash copy is rewritten only when the new export's hash differs from
        // it.
        if (!hashFile.exists() || !isEqualDBHashes(tmpHashFile, hashFile)) {
            FileUtils.copyFile(tmpHashFile, hashFile);
        }

        DropboxAPI.Entry metadata = null;


        // A 404 creates the folder, and the returned entry then takes the upload branch below.
        try {
            metadata = restClient().metadata(serverPathForDBDump(), 0, null, true, null);
        } catch (DropboxServerException ex) {
            // Only a 404 is handled here. Any other server error is passed on to the caller.
            if (ex.error == DropboxServerException._404_NOT_FOUND) {
                metadata = restClient().createFolder(serverPathForDBDump());
            } else {
                throw ex;
            }
        }

        // Two or more entries are taken to mean both dump and hash are present. Fewer, including a
        // freshly created folder, uploads the local dump.
        if (metadata != null && metadata.contents != null && metadata.contents.size() >= 2) {

            DropboxAPI.Entry dbDumpServerMetadata = restClient().metadata(serverPathForDBDump() + File.separator + dbDumpFileName, 1, null, false, null);

            // Both values are epoch milliseconds, and readDBServerModified gives 0 when nothing is
            // stored.
            long serverModified = RESTUtility.parseDate(dbDumpServerMetadata.modified).getTime();
            long serverModifiedFromHash = readDBServerModified();

            // Example: stored 1000 and server 2000 means another device uploaded since this one's
            // last exchange, so the server copy is imported.
            if (serverModified > serverModifiedFromHash) {
                File tmpServerHashFile = new File(PathUtils.getTempDirectory(profile), "server_" + hashFileName);
                File tmpServerDBDumpFile = new File(PathUtils.getTempDirectory(profile), "server_" + dbDumpFileName);
                // Both files are downloaded under a server_ prefix, so the local export in the
                // same temp directory is not overwritten.
                FileOutputStream fos1 = new FileOutputStream(tmpServerHashFile);
                FileOutputStream fos2 = new FileOutputStream(tmpServerDBDumpFile);
                try {
                    restClient().getFile(serverPathForDBDump() + File.separator + hashFileName, null, fos1, null);
                    restClient().getFile(serverPathForDBDump() + File.separator + dbDumpFileName, null, fos2, null);
                } finally {
                    fos1.flush();
                    fos1.close();
                    fos2.flush();
                    fos2.close();
                }

                // The server time is recorded after importing, so the same server dump compares
                // equal on the next sync.
                restoreDBFromDump(tmpServerDBDumpFile);
                writeDBSeverModified(serverModified);
                FileUtils.copyFile(tmpServerHashFile, hashFile);

                tmpServerDBDumpFile.delete();
                tmpServerHashFile.delete();

            } else if (serverModified < serverModifiedFromHash) {
                // The server dump is older than the stored time, so the local dump is uploaded.
                FileInputStream fis = new FileInputStream(tmpDBDumpFile);
                FileInputStream fis2 = new FileInputStream(hashFile);

                try {
                    // The hash goes up before the dump, and the dump's returned modified time is
                    // stored, so the next sync compares equal unless another device uploads.
                    restClient().putFileOverwrite(serverPathForDBDump() + File.separator + StringUtil.getFileName(hashFile.getAbsolutePath()), fis2, hashFile.length(), null);
                    DropboxAPI.Entry dumpMetadata = restClient().putFileOverwrite(serverPathForDBDump() + File.separator + StringUtil.getFileName(tmpDBDumpFile.getAbsolutePath()), fis, tmpDBDumpFile.length(), null);

                    writeDBSeverModified(RESTUtility.parseDate(dumpMetadata.modified).getTime());
                } finally {
                    fis.close();
                    fis2.close();
                }

            } else {
                // The server is unchanged since the last exchange; only its hash is fetched to see
                // whether local data changed.
                File tmpServerHashFile = new File(PathUtils.getTempDirectory(profile), "server_" + hashFileName);
                FileOutputStream fos = new FileOutputStream(tmpServerHashFile);
                try {
                    restClient().getFile(serverPathForDBDump() + File.separator + hashFileName, null, fos, null);
                } finally {
                    fos.flush();
                    fos.close();
                }

                // Differing hashes mean the local database changed since the last exchange, so it
                // is uploaded; equal hashes leave the server alone.
                if (!isEqualDBHashes(hashFile, tmpServerHashFile)) {

                    FileInputStream fis = new FileInputStream(tmpDBDumpFile);
                    FileInputStream fis2 = new FileInputStream(hashFile);

                    try {
                        restClient().putFileOverwrite(serverPathForDBDump() + File.separator + StringUtil.getFileName(hashFile.getAbsolutePath()), fis2, hashFile.length(), null);
                        DropboxAPI.Entry dumpMetadata = restClient().putFileOverwrite(serverPathForDBDump() + File.separator + StringUtil.getFileName(tmpDBDumpFile.getAbsolutePath()), fis, tmpDBDumpFile.length(), null);

                        writeDBSeverModified(RESTUtility.parseDate(dumpMetadata.modified).getTime());
                    } finally {
                        fis.close();
                        fis2.close();
                    }

                }

                tmpServerHashFile.delete();
            }
        } else {
            // No dump on the server yet: upload hash, then dump, and remember the server time.
            FileInputStream fis = new FileInputStream(tmpDBDumpFile);
            FileInputStream fis2 = new FileInputStream(hashFile);

            try {
                restClient().putFileOverwrite(serverPathForDBDump() + File.separator + StringUtil.getFileName(hashFile.getAbsolutePath()), fis2, hashFile.length(), null);
                DropboxAPI.Entry dumpMetadata = restClient().putFileOverwrite(serverPathForDBDump() + File.separator + StringUtil.getFileName(tmpDBDumpFile.getAbsolutePath()), fis, tmpDBDumpFile.length(), null);

                writeDBSeverModified(RESTUtility.parseDate(dumpMetadata.modified).getTime());
            } finally {
                fis.close();
                fis2.close();
            }

        }

        // The temp export is needed until this point because every branch may upload it.
        tmpDBDumpFile.delete();
        tmpHashFile.delete();
    }

    private void restoreDBFromDump(File dbDumpFile) throws IOException, DocumentParserException {
        // A new importer per call, using a JSON parser to match the JSONBuilder used for export.
        dbImporter = new com.soldaria.caloriecounter.util.sync.imprt.DataImporter(helper, new JSONParser());
        dbImporter.importData(dbDumpFile.getAbsolutePath());
        PreferenceUtils.saveProfile(PreferenceManager.getDefaultSharedPreferences(context), profile);
        helper.refreshCurrentProfile();
        dbImporter = null;
    }

    private boolean isEqualDBHashes(File hashFile1, File hashFile2) throws IOException {
        // Byte-by-byte comparison after a size check. For example, files of 32 and 33 bytes are
        // unequal without reading; two 32-byte files are read whole into heap buffers and compared
        // at each index.
        boolean result = true;

        FileInputStream is1 = new FileInputStream(hashFile1);
        FileInputStream is2 = new FileInputStream(hashFile2);
        try {

            FileChannel channel1 = is1.getChannel();
            FileChannel channel2 = is2.getChannel();

            // Both channels are at position 0, so each read starts at the beginning of its file.
            if (channel1.size() == channel2.size()) {
                ByteBuffer buffer1 = ByteBuffer.allocate((int) channel1.size());
                ByteBuffer buffer2 = ByteBuffer.allocate((int) channel2.size());

                channel1.read(buffer1);
                channel2.read(buffer2);

                for (int i = 0; i < channel1.size(); i++)
                    if (buffer1.get(i) != buffer2.get(i)) return false;
            } else return false;
        } finally {
            is1.close();
            is2.close();
        }

        return result;
    }

    private DataExporter.DataFiles createDBDump() throws DocumentBuilderException, IOException {
        // Exports the current database through a JSON builder into the profile's temp directory.
        dbExporter = new DataExporter(context, helper, new JSONBuilder());
        DataExporter.DataFiles dataFiles = dbExporter.exportData(PathUtils.getTempDirectory(profile).getAbsolutePath(), DB_DUMP_PREFIX);
        dbExporter = null;
        return dataFiles;
    }

    private long readDBServerModified() {
        // Reads the 8-byte big-endian long written by writeDBSeverModified. It gives 0 when the
        // file is missing or unreadable, so any server dump then counts as newer.
        long result = 0;

        File hashFile = new File(PathUtils.getDBDumpDirectory(profile), HASH_FILENAME);

        if (hashFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(hashFile);
                DataInputStream ois = new DataInputStream(fis);
                try {
                    // A file shorter than 8 bytes makes readLong throw, which is logged and leaves
                    // 0.
                    result = ois.readLong();
                } finally {
                    ois.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return result;
    }

    private void writeDBSeverModified(long date) {
        // Deletes, then rewrites the file. If writing fails the file may be gone, and the next
        // read then gives 0.
        File hashFile = new File(PathUtils.getDBDumpDirectory(profile), HASH_FILENAME);
        if (hashFile.exists()) {
            hashFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(hashFile);
            DataOutputStream dos = new DataOutputStream(fos);
            try {
                dos.writeLong(date);
            } finally {
                dos.flush();
                dos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    private void updateSessionWithUUID(Profile profile) {
        // stop() cancels any retry before the profile and paths change underneath it.
        stop();

        this.profile = profile;
        localPath = PathUtils.getImagesDirectory(profile).getAbsolutePath();
        // Dropping the client makes the next restClient() call restore the new profile's stored
        // session.
        restClient = null;
    }

    private void checkAccount() {
        // Lists the server folder with the flag set, so the result handlers only clear the flag
        // and do not advance the machine.
        _isCheckingAccount = true;

        try {
            final DropboxAPI.Entry metadata = restClient().metadata(serverPath(), 0, null, true, null);
            processLoadMetadata(metadata);
        } catch (DropboxException e) {
            Log.e(TAG, e.getMessage(), e);
            processLoadMetadataError(e);
        }
    }


    /* --------------------------------------------------------------
     * Request results
     * -------------------------------------------------------------- */
    // LOAD METADATA

    private void processLoadMetadata(DropboxAPI.Entry metadata) {
        // Handles every listing. During a refresh it looks for a lock file. At the end of an
        // update or commit it records modification times and queues lock removal. Otherwise it
        // compares files. Each path ends in chain().
        if (_isCheckingAccount) {
            _isCheckingAccount = false;
        } else {
            Log.d(TAG, "metadataChanged");

            boolean isServerStateFileExists = false;

            // Only a refresh checks for locks; in the Completing phase this device's own lock is
            // listed but ignored here.
            if (state == VMSCManagerState.VMSCManagerStateRefreshing && metadata.contents != null) {
                for (DropboxAPI.Entry child : metadata.contents) {
                    if (!child.isDeleted && !child.isDir) {

                        String filename = StringUtil.getFileName(child.path);

                        // indexOf 0 means the name begins with the lock prefix.
                        int serverStateFilenamePrefixRange = filename.indexOf(serverStateFilenamePrefix());
                        if (serverStateFilenamePrefixRange == 0) {
                            // An unparsable suffix leaves 0, which counts as expired. Example: a
                            // lock at 1000 with server time 1100 is kept (1120 > 1100) and this
                            // pass waits.
                            int stateTimestamp = 0;
                            try {
                                stateTimestamp =
                                        Integer.parseInt(filename.substring(serverStateFilenamePrefix().length()));
                            } catch (NumberFormatException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }

                            // Either the suffix did not parse or the lock's age reached the
                            // 120-second lifetime.
                            if (stateTimestamp <= 0 || stateTimestamp + STATE_FILE_LIVE_TIME <= timestamp) {
                                stateFilenameToDelete = filename;
                                substate = VMSCManagerSubstate.VMSCManagerSubstateNone;
                                action = VMSCManagerAction.VMSCManagerActionNeedsDeleteStateFile;
                            }

                            // Only the first lock file in the listing is examined.
                            isServerStateFileExists = true;
                            break;
                        }
                    }
                }
            }

			/*
             * check for state file
			 */

            if (state == VMSCManagerState.VMSCManagerStateRefreshing && isServerStateFileExists) {
                // Any lock, expired or not, makes this pass wait; an expired one is deleted first
                // through the queued action, whose handler starts a new refresh.
                state = VMSCManagerState.VMSCManagerStateWaitingForRefresh;
            } else {
                /*
                 * check for hash
				 */

                if ((state == VMSCManagerState.VMSCManagerStateCommiting ||
                        state == VMSCManagerState.VMSCManagerStateUpdating) &&
                        substate == VMSCManagerSubstate.VMSCManagerSubstateCompleting) {
                    // Read fresh so entries for files outside this pass's list are kept.
                    Map<String, Map<String, Long>> hashDictionary
                            = (Map<String, Map<String, Long>>) readHash(fileLocalPath(HASH_FILENAME));

                    if (hashDictionary == null) hashDictionary = new HashMap<String, Map<String, Long>>();

                    for (DropboxAPI.Entry child : metadata.contents) {
                        if (!child.isDeleted && !child.isDir) {
                            String filename = StringUtil.getFileName(child.path);
                            // Dot-files, such as lock files, get no entry.
                            if (filename.length() > 0 && filename.charAt(0) == '.') continue;


                            // Archive names are stored under the local name, so the comparison
                            // finds them with the same key.
                            if (filenameIsArchive(filename)) {
                                filename = filenameWithArchiveFilename(filename);
                            }

                            Map<String, Long> fileDictionary = hashDictionary.get(filename);

                            if (fileDictionary == null) {
                                fileDictionary = new HashMap<String, Long>();
                                hashDictionary.put(filename, fileDictionary);
                            }

                            // Recorded after the transfers, so the next comparison sees these
                            // files as unchanged on both sides.
                            fileDictionary.put(VMSCManagerFileServerModifiedKey, RESTUtility.parseDate(child.modified).getTime());
                            fileDictionary.put(VMSCManagerFileLocalModifiedDateKey, fileModifiedDate(filename).getTime());
                        }
                    }

                    writeHash(hashDictionary, fileLocalPath(HASH_FILENAME));

                    // The pass ends by removing this device's lock; processDeletedPath then starts
                    // a refresh that normally finds nothing to do.
                    revision = VMSCManagerRevision.VMSCManagerRevisionLast;
                    action = VMSCManagerAction.VMSCManagerActionNeedsDeleteStateFile;
                } else {
                    // A refresh without a lock reaches here, and so does one whose expired lock
                    // was just queued for deletion; the queued action still runs first in chain().
                    compareFilesWithServerMetadata(metadata);
                }
            }

            chain();
        }
    }

    // LOAD METADATA ERROR

    private void processLoadMetadataError(DropboxException e) {
        // A 404 means the server folder is missing, so its creation is queued. Other server errors
        // end the pass with RefreshError in the three active states. Non-server errors, such as
        // network failures, do so in any state.
        if (_isCheckingAccount) {
            _isCheckingAccount = false;
        } else {

            /*
             * check for no path
			 */

            if (e instanceof DropboxServerException) {
                // Creating the folder leads to processCreateFolder, which starts the refresh
                // again.
                if (((DropboxServerException) e).error == DropboxServerException._404_NOT_FOUND) {
                    state = VMSCManagerState.VMSCManagerStateWaitingForRefresh;
                    action = VMSCManagerAction.VMSCManagerActionNeedsCreateDropBoxDirectory;
                } else {
                    // Clearing the action keeps chain() from re-dispatching a step, so it reaches
                    // the error branch.
                    if (state == VMSCManagerState.VMSCManagerStateRefreshing) {
                        state = VMSCManagerState.VMSCManagerStateWaitingForRefresh;
                        substate = VMSCManagerSubstate.VMSCManagerSubstateRefreshError;
                    } else if (state == VMSCManagerState.VMSCManagerStateUpdating) {
                        action = VMSCManagerAction.VMSCManagerActionNone;
                        state = VMSCManagerState.VMSCManagerStateWaitingForRefresh;
                        substate = VMSCManagerSubstate.VMSCManagerSubstateRefreshError;
                    } else if (state == VMSCManagerState.VMSCManagerStateCommiting) {
                        action = VMSCManagerAction.VMSCManagerActionNone;
                        state = VMSCManagerState.VMSCManagerStateWaitingForRefresh;
                        substate = VMSCManagerSubstate.VMSCManagerSubstateRefreshError;
                    }
                }
            } else {
                // Client-side failures always end the pass, whatever the state.
                state = VMSCManagerState.VMSCManagerStateWaitingForRefresh;
                substate = VMSCManagerSubstate.VMSCManagerSubstateRefreshError;
            }

            chain();
        }
    }

    // LOAD FILE

    private void processLoadedFile() {
        // Runs after loadFile has copied the download into place. It advances the index and loops
        // back into loadFile through chain().
        String filename = changedFilenames.get(currentFilenameIndex);
        Log.d(TAG, "fileDidLoad: " + filename);

        // A temp file under the local .sqlite name is removed here if one exists.
        if (filenameNeedsArchive(filename)) {
            String tmpFilePath = tmpFileLocalPath(filename);
            File tmpFile = new File(tmpFilePath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }

        // The index advances only on success, so on an error the remaining names stay unloaded
        // until a later pass rebuilds the list.
        currentFilenameIndex++;
        action = VMSCManagerAction.VMSCManagerActionNeedsLoadFile;
        chain();
    }

    // LOAD FILE ERROR

    private void processLoadedFileError() {
        // The error substate makes chain() end the pass.
        substate = VMSCManagerSubstate.VMSCManagerSubstateFileLoadingError;
        chain();
    }

    // CREATE FOLDER

    private void processCreateFolder() {
        // A new refresh now finds the folder and lists it.
        action = VMSCManagerAction.VMSCManagerActionNeedsRefresh;
        chain();
    }

    // CREATE FOLDER ERROR

    private void processCreateFolderFailed() {
        // The error substate makes chain() end the pass.
        substate = VMSCManagerSubstate.VMSCManagerSubstateCreatingDropBoxDirectoryError;
        chain();
    }

    // UPLOAD FILE

    private void processUploadedFile() {

		/*
         * update lock state file
		 */

        if (substate == VMSCManagerSubstate.VMSCManagerSubstateStateFileUploading) {
            // This device's lock is now on the server; the state picks the next step. Updating
            // starts downloads and Commiting starts uploads.
            Log.d(TAG, "stateFileDidUpload:");

            File fileLocal =
                    new File(fileLocalPath(stateFilenameToDelete));
            fileLocal.delete();

            // The local lock copy was deleted just above, and only the server copy remains until
            // deleteStateFile.
            if (state == VMSCManagerState.VMSCManagerStateUpdating) {
                substate = VMSCManagerSubstate.VMSCManagerSubstateNone;
                action = VMSCManagerAction.VMSCManagerActionNeedsLoadFile;
            } else if (state == VMSCManagerState.VMSCManagerStateCommiting) {
                substate = VMSCManagerSubstate.VMSCManagerSubstateNone;
                action = VMSCManagerAction.VMSCManagerActionNeedsUploadFile;
            }
        } else if (substate == VMSCManagerSubstate.VMSCManagerSubstateFileUploading) {
            // For a file upload the index advances, and any local archive made for a sqlite file
            // is deleted.
            String filename = changedFilenames.get(currentFilenameIndex);

            if (filenameNeedsArchive(filename)) {
                File localFile = new File(fileLocalPath(archiveFilename(filename)));
                localFile.delete();
            }

            Log.d(TAG, "fileDidUpload: " + filename);
            // The next uploadFile call takes the following name, or completes when the list is
            // done.
            currentFilenameIndex++;
            action = VMSCManagerAction.VMSCManagerActionNeedsUploadFile;
        }

        chain();
    }

    // UPLOAD FILE ERROR

    private void processUploadFileFailed() {
        // A failed lock upload deletes the local lock copy; then the error substate makes chain()
        // end the pass.
        if (substate == VMSCManagerSubstate.VMSCManagerSubstateStateFileUploading) {
            new File(fileLocalPath(stateFilenameToDelete)).delete();
            substate = VMSCManagerSubstate.VMSCManagerSubstateStateFileUploadingError;
        } else if (substate == VMSCManagerSubstate.VMSCManagerSubstateFileUploading) {
            // For a failed file upload the index is not advanced, so the remaining files wait for
            // a later pass.
            String filename = changedFilenames.get(currentFilenameIndex);
            if (filenameIsArchive(filename)) {
                new File(fileLocalPath(filename)).delete();
            }

            substate = VMSCManagerSubstate.VMSCManagerSubstateFileUploadingError;
        }

        chain();
    }

    // DELETE PATH

    private void processDeletedPath() {
        // Both an expired foreign lock and this device's own lock lead here, and either way a new
        // refresh starts.
        action = VMSCManagerAction.VMSCManagerActionNeedsRefresh;
        chain();
    }

    // DELETE PATH ERROR

    private void processDeletePathFailed() {
        // The error substate makes chain() end the pass, and the lock stays on the server until it
        // expires.
        substate = VMSCManagerSubstate.VMSCManagerSubstateStateFileDeletingError;
        chain();
    }


    private boolean filenameNeedsArchive(String filename) {
        // Only lowercase .sqlite files are sent under a .zip name; every other file keeps its own
        // name on the server.
        return "sqlite".equals(StringUtil.getFileExtension(filename));
    }
}
