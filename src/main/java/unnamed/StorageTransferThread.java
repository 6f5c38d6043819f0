/*
 * Performs one local storage operation per thread and reports its outcome to an Android Handler.
 * Each public start method stores its arguments in instance fields, records an operation id and a
 * message what code, then calls Thread.start. The fields are therefore set before run() reads them
 * on the worker thread, and one instance serves a single request. run() dispatches on the
 * operation id to a private worker that validates its inputs, works on files directly or through
 * StorageIndex, and replies through sendResult with a result code in arg1 and the caller's request
 * argument in arg2. Static helpers keep per-fid meta files, the serialized upload queue and
 * resumable download streams, and provide the rename-then-delete and move routines the workers
 * share.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.UploadQueueData;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StorageTransferThread extends Thread {
    /**
     * Name given to the meta file inside each per-fid working folder. It is built once from
     * WorkFolder.startsWith and stays null if that call throws StorageException.
     */
    private static final String META_FILE_NAME;
    /**
     * Operation ids. A start method stores one in operation and the switch in run() matches it.
     * The ids are separate from the message what codes sent back, which each start method sets on
     * its own.
     */
    private static final int OP_LIST_FOLDER = 1;
    private static final int OP_UPDATE_FILES = 2;
    private static final int OP_DELETE_PREPARE = 3;
    private static final int OP_MOVE_INTO = 4;
    private static final int OP_LIST_DOWNLOADED = 5;
    private static final int OP_VERIFY_PATHS = 6;
    private static final int OP_RETURN_SELECTION = 7;
    private static final int OP_TRANSFER_FILE = 8;
    private static final int OP_RETURN_TARGETS = 9;
    private static final int OP_RENAME_FILE = 10;
    private static final int OP_GET_STATUSES = 30;
    private static final int OP_START_UPLOAD = 31;
    private static final int OP_LIST_CHILDREN = 32;
    private static final int OP_GET_DATA_INFOS = 33;
    private static final int OP_GET_DETAILS = 34;
    private static final int OP_GET_ROOT_INFO = 35;
    private static final int OP_GET_HASH_INFO = 36;
    /**
     * Receives every result message. Each start method refuses a null handler, and sendResult
     * posts to it without checking again.
     */
    private Handler handler;
    /**
     * Copied into Message.what for every reply, so the receiver can tell which operation answered.
     * startReturnTargets lets the caller choose this value.
     */
    private int messageWhat;
    /**
     * Echoed unchanged in Message.arg2 on every reply, so the caller can match replies to its
     * request.
     */
    private int requestArg;
    private boolean recursive;
    private boolean overwriteFlag;
    /**
     * Selects the slot or variant a worker handles. runListFolder and runListChildren accept 1 or
     * 2, runTransferFile accepts 1 or 4, and runListDownloaded accepts only 2.
     */
    private int mode;
    private int operation;
    private StorageData target;
    /**
     * Largest number of entries runListFolder puts in one reply. runListFolder rejects zero or
     * negative values with -1.
     */
    private int pageSize;
    /**
     * Batch input for multi-item operations. Every worker that reads it, other than
     * runReturnTargets and runReturnSelection, rejects a null or empty array and any null element
     * before touching files.
     */
    private StorageData[] targets;

    static {
        String metaFileName = null;
        try {
            metaFileName = new String(WorkFolder.startsWith(4, ""));
        } catch (StorageException unused) {
        }
        META_FILE_NAME = metaFileName;
    }

    /**
     * Only sets the interrupt flag. Workers notice it at their isInterrupted checkpoints and reply
     * -5; operations without checkpoints, such as runGetStatuses, run to completion.
     */
    public final void cancel() {
        interrupt();
    }

    /**
     * Starts runGetHashInfo, which replies with what 1006. When handler2 is null it returns false
     * without starting the thread, so no reply will ever arrive.
     */
    public final boolean startGetHashInfo(Handler handler2, int requestArg2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(Const.substring("", 6));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.operation = OP_GET_HASH_INFO;
                this.messageWhat = 1006;
                // Thread.start may run only once per instance, so every request needs a new
                // StorageTransferThread. A second start call on the same object throws
                // IllegalThreadStateException.
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runListFolder, which may send several messages with what 100: one per page of
     * pageSize2 entries, then a final code 0. mode2 and pageSize2 are checked only on the worker
     * thread, so invalid values still return true here and produce a -1 reply.
     */
    public final boolean startListFolder(Handler handler2, int requestArg2, int mode2, StorageData target2, int pageSize2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(WorkFolder.startsWith(-20, ""));
            } else {
                this.requestArg = requestArg2;
                this.mode = mode2;
                this.pageSize = pageSize2;
                this.handler = handler2;
                this.target = target2;
                this.operation = OP_LIST_FOLDER;
                this.messageWhat = 100;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Stores OP_TRANSFER_FILE, so run() executes runTransferFile with mode2 and target2 and
     * replies with what 1008.
     */
    public final boolean startRenameFile(Handler handler2, int requestArg2, int mode2, StorageData target2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(Const.substring("", 5));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.mode = mode2;
                this.target = target2;
                this.operation = OP_TRANSFER_FILE;
                this.messageWhat = 1008;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Stores OP_RENAME_FILE, so run() executes runRenameFile on target2, applying the name and fid
     * recorded in it, and replies with what 1010.
     */
    public final boolean startTransferFile(Handler handler2, int requestArg2, StorageData target2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(Const.substring("", -64));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.target = target2;
                this.operation = OP_RENAME_FILE;
                this.messageWhat = 1010;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runGetStatuses for targets2. It replies with what 1000 and, on success, an int array
     * holding one code per target.
     */
    public final boolean startGetStatuses(Handler handler2, int requestArg2, StorageData[] targets2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(Const.substring("", 5));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.targets = targets2;
                this.operation = OP_GET_STATUSES;
                this.messageWhat = 1000;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runGetRootInfo, whose reply (what 1005) carries only the code returned by
     * StorageIndex.commit.
     */
    public final boolean startGetRootInfo(Handler handler2, int requestArg2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(Const.substring("", 3233));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.operation = OP_GET_ROOT_INFO;
                this.messageWhat = 1005;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runVerifyPaths, which deletes the working folders and replies with what 105.
     */
    public final boolean startVerifyPaths(Handler handler2, int requestArg2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(WorkFolder.startsWith(99, ""));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.operation = OP_VERIFY_PATHS;
                this.messageWhat = 105;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runListDownloaded with mode2 and replies with what 104. The worker accepts only mode
     * 2.
     */
    public final boolean startListDownloaded(Handler handler2, int requestArg2, int mode2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(WorkFolder.startsWith(6, ""));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.mode = mode2;
                this.operation = OP_LIST_DOWNLOADED;
                this.messageWhat = 104;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runListChildren, which asks StorageIndex for the children of target2 and replies with
     * what 1002.
     */
    public final boolean startListChildren(Handler handler2, int requestArg2, int mode2, StorageData target2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(WorkFolder.startsWith(46, ""));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.mode = mode2;
                this.target = target2;
                this.operation = OP_LIST_CHILDREN;
                this.messageWhat = 1002;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runReturnSelection, which hands targets2 straight back with what 1007. The overwrite
     * argument is stored in overwriteFlag.
     */
    public final boolean startReturnSelection(Handler handler2, int requestArg2, StorageData[] targets2, boolean overwrite) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(WorkFolder.startsWith(3, ""));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.targets = targets2;
                this.overwriteFlag = overwrite;
                this.operation = OP_RETURN_SELECTION;
                this.messageWhat = 1007;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runUpdateFiles, which refreshes slot 4 of each element of targets2 from disk and
     * replies with what 101.
     */
    public final boolean startUpdateFiles(Handler handler2, int requestArg2, StorageData[] targets2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(Const.substring("", 59));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.targets = targets2;
                this.operation = OP_UPDATE_FILES;
                this.messageWhat = 101;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runPrepareDelete, which deletes the slot 4 paths of targets2 and replies with what
     * 102 and one code per target.
     */
    public final boolean startPrepareDelete(Handler handler2, int requestArg2, StorageData[] targets2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(WorkFolder.startsWith(2091, ""));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.targets = targets2;
                this.operation = OP_DELETE_PREPARE;
                this.messageWhat = 102;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Runs on the worker thread after start. Each case delegates to one worker and returns. Any
     * Throwable escaping a worker is logged and answered with -2 and no payload, so the caller
     * still hears about such failures.
     */
    public void run() {
        try {
            switch (this.operation) {
                case OP_GET_HASH_INFO:
                    runGetHashInfo();
                    return;
                case OP_GET_ROOT_INFO:
                    runGetRootInfo();
                    return;
                case OP_GET_DETAILS:
                    runGetDetails();
                    return;
                case OP_GET_DATA_INFOS:
                    runGetDataInfos();
                    return;
                case OP_LIST_CHILDREN:
                    runListChildren();
                    return;
                case OP_START_UPLOAD:
                    runUploadTargets();
                    return;
                case OP_GET_STATUSES:
                    runGetStatuses();
                    return;
                case OP_RENAME_FILE:
                    runRenameFile();
                    return;
                case OP_RETURN_TARGETS:
                    runReturnTargets();
                    return;
                case OP_TRANSFER_FILE:
                    runTransferFile();
                    return;
                case OP_RETURN_SELECTION:
                    runReturnSelection();
                    return;
                case OP_VERIFY_PATHS:
                    runVerifyPaths();
                    return;
                case OP_LIST_DOWNLOADED:
                    runListDownloaded();
                    return;
                case OP_MOVE_INTO:
                    runMoveIntoFolder();
                    return;
                case OP_DELETE_PREPARE:
                    runPrepareDelete();
                    return;
                case OP_UPDATE_FILES:
                    runUpdateFiles();
                    return;
                case OP_LIST_FOLDER:
                    runListFolder();
                    return;
                // An unknown id is only logged and no message is sent. For example, operation
                // stays 0 when run() is called directly rather than through a start method.
                default:
                    Logger.error(WorkFolder.startsWith(4, "") + this.operation);
                    return;
            }
        } catch (Throwable e) {
            Logger.error("", e);
            sendResult(-2, null);
        }
    }

    /**
     * Starts runGetDataInfos for targets2 and replies with what 1003.
     */
    public final boolean startGetDataInfos(Handler handler2, int requestArg2, StorageData[] targets2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(Const.substring("", 765));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.targets = targets2;
                this.operation = OP_GET_DATA_INFOS;
                this.messageWhat = 1003;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runGetDetails for target2. The reply (what 1004) carries the code from
     * StorageIndex.detach.
     */
    public final boolean startGetDetails(Handler handler2, int requestArg2, StorageData target2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(Const.substring("", 999));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.target = target2;
                this.operation = OP_GET_DETAILS;
                this.messageWhat = 1004;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runMoveIntoFolder, which moves every element of targets2 into the folder described by
     * target2 and replies with what 103.
     */
    public final boolean startMoveIntoFolder(Handler handler2, int requestArg2, StorageData[] targets2, StorageData target2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(Const.substring("", 385));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.targets = targets2;
                this.target = target2;
                this.operation = OP_MOVE_INTO;
                this.messageWhat = 103;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runReturnTargets. Unlike the other start methods, the reply's what code is the
     * caller's own value.
     */
    public final boolean startReturnTargets(Handler handler2, int requestArg2, StorageData[] targets2, int what) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(WorkFolder.startsWith(4, ""));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.targets = targets2;
                this.operation = OP_RETURN_TARGETS;
                this.messageWhat = what;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Starts runUploadTargets, which passes recursive2, target2 and targets2 to
     * StorageIndex.update and replies with what 1001.
     */
    public final boolean startUploadTargets(Handler handler2, int requestArg2, boolean recursive2, StorageData target2, StorageData[] targets2) {
        boolean started = false;
        try {
            if (handler2 == null) {
                Logger.warn(WorkFolder.startsWith(6, ""));
            } else {
                this.handler = handler2;
                this.requestArg = requestArg2;
                this.recursive = recursive2;
                this.target = target2;
                this.targets = targets2;
                this.operation = OP_START_UPLOAD;
                this.messageWhat = 1001;
                start();
                started = true;
            }
        } catch (StorageException unused) {
        }
        return started;
    }

    /**
     * Applies the changes recorded in target through fillFileInfoCheck. It reports 0 with the
     * updated target, or -14 for any nonzero check result, so the distinct -4 and -9 codes of the
     * check are not passed on.
     */
    private final void runRenameFile() {
        try {
            if (this.target == null) {
                Logger.warn(WorkFolder.startsWith(5, ""));
                sendResult(-1, null);
                return;
            }
            int renameResult = fillFileInfoCheck(this.target);
            if (renameResult != 0) {
                sendResult(-14, null);
            } else {
                sendResult(0, this.target);
            }
        } catch (StorageException unused) {
        }
    }

    /**
     * Copies sourceFile into destinationFile with FileChannel.transferTo, looping because one call
     * may move fewer bytes than asked. It returns true only when the copied count equals the
     * source size, so an empty source gives 0 == 0 and succeeds. Open and copy errors are logged
     * and yield false. The four closes are attempted separately so one failed close does not skip
     * the others, and close errors do not change the result.
     */
    private static boolean copyFile(File sourceFile, File destinationFile) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        boolean result = false;
        try {
            fileInputStream = new FileInputStream(sourceFile);
            sourceChannel = fileInputStream.getChannel();
            fileOutputStream = new FileOutputStream(destinationFile);
            destinationChannel = fileOutputStream.getChannel();
            long sourceLength = sourceChannel.size();
            long position = 0;
            while (position < sourceLength) {
                long transferred = sourceChannel.transferTo(position, sourceLength, destinationChannel);
                if (transferred < 0) {
                    break;
                }
                position += transferred;
            }
            if (position == sourceLength) {
                result = true;
            }
        } catch (FileNotFoundException e) {
            Logger.warn(Const.substring("", -48) + e);
        } catch (IOException e2) {
            Logger.error(Const.substring("", 133) + e2);
        }
        if (sourceChannel != null) {
            try {
                sourceChannel.close();
            } catch (IOException e3) {
                Logger.error(Const.substring("", -20) + e3);
            }
        }
        if (destinationChannel != null) {
            try {
                destinationChannel.close();
            } catch (IOException e4) {
                Logger.error(Const.substring("", 133) + e4);
            }
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e5) {
                Logger.error(WorkFolder.startsWith(78, "") + e5);
            }
        }
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e6) {
                Logger.error(WorkFolder.startsWith(231, "") + e6);
            }
        }
        return result;
    }

    /**
     * Moves a file or folder tree to destination and returns 0 or a negative code. The codes are:
     * -404 when source is missing, -27 when a destination file already exists, -19 when free space
     * is short, -5 when a copy fails after an interrupt, and -14 for other failures. A failure
     * inside a folder stops at that child and returns its code, leaving children already moved at
     * the destination.
     */
    private final int moveRecursive(File source, File destination) {
        try {
            if (!source.exists()) {
                return -404;
            }
            if (source.isFile()) {
                if (source.getAbsolutePath().equals(destination.getAbsolutePath())) {
                    return 0;
                }
            } else if (source.getAbsolutePath().equals(destination.getParent()) || source.getAbsolutePath().equals(destination.getAbsolutePath())) {
                return 0;
            }
            if (source.isFile()) {
                if (destination.exists()) {
                    return -27;
                }
                // Missing parent folders of the destination are created first. If they cannot be
                // created, the move ends with -14.
                File parent = new File(destination.getParent());
                if (parent.exists() || parent.mkdirs()) {
                    // Falls back to copy and delete when a plain rename is not possible
                    if (!source.renameTo(destination)) {
                        // Free space on the destination's parent is checked only when renameTo
                        // fails. A negative value ends the move with -14, and fewer free bytes
                        // than source.length() gives -19.
                        long available = StorageUtils2.getAvailableBytes(destination.getParent());
                        if (available < 0) {
                            return -14;
                        }
                        if (available < source.length()) {
                            return -19;
                        }
                        if (!copyFile(source, destination)) {
                            Logger.warn(Const.substring("", 455));
                            // a partial copy would make every retry fail as a duplicate
                            destination.delete();
                            if (isInterrupted()) {
                                return -5;
                            }
                            return -14;
                        } else if (deleteRecursive(source) == -14) {
                            Logger.warn(WorkFolder.startsWith(5, ""));
                            return -14;
                        }
                    }
                    return 0;
                }
                Logger.warn(WorkFolder.startsWith(3, ""));
                return -14;
            } else if (destination.exists() || destination.mkdirs()) {
                File[] subFiles = source.listFiles();
                if (subFiles == null) {
                    Logger.warn(WorkFolder.startsWith(1071, ""));
                    return -14;
                }
                int i = 0;
                // Each child moves to a same-named entry under destination. The loop advances only
                // on 0; any other code is returned at once.
                while (i < subFiles.length) {
                    File targetSub = new File(destination.getPath(), subFiles[i].getName());
                    int mr = moveRecursive(subFiles[i], targetSub);
                    if (mr == 0) {
                        i++;
                    } else {
                        return mr;
                    }
                }
                // The emptied source folder is removed last. deleteRecursive reports -404 for an
                // already missing folder, and that counts as success here.
                if (deleteRecursive(source) != -14) {
                    return 0;
                }
                Logger.warn(Const.substring("", 130));
                return -14;
            } else {
                Logger.warn(WorkFolder.startsWith(595, ""));
                return -14;
            }
        } catch (StorageException unused) {
            return 0;
        }
    }

    /**
     * Builds a new StorageData describing file in slot mode2: folder flag, last-modified time,
     * absolute path and, for regular files only, the size.
     */
    private static StorageData createStorageData(int mode2, File file) {
        StorageData storageData = new StorageData();
        storageData.addStorage(mode2);
        storageData.setFolder(mode2, file.isDirectory());
        if (file.isFile()) {
            storageData.setFileSize(mode2, file.length());
        }
        storageData.setLastModified(mode2, file.lastModified());
        storageData.setPath(mode2, file.getAbsolutePath());
        return storageData;
    }

    /**
     * Lists the children of target through StorageIndex for mode 1 or 2. A null array becomes -2;
     * otherwise every child is stamped with UploadQueueManager.apCode as owner in the mode slot
     * and the array is sent with 0. Any other mode gets -1.
     */
    private final void runListChildren() {
        if (this.mode == 1 || this.mode == 2) {
            if (this.target == null) {
                Logger.warn(Const.substring("", 969));
                sendResult(-1, null);
                return;
            }
            StorageData[] children = new StorageIndex().listChildren(this.mode, this.target);
            if (children == null) {
                Logger.warn(Const.substring("", -27));
                sendResult(-2, null);
                return;
            }
            for (int i = 0; i < children.length; i++) {
                children[i].setOwnerApCode(this.mode, UploadQueueManager.apCode);
            }
            sendResult(0, children);
            return;
        }
        Logger.warn(WorkFolder.startsWith(4, ""));
        sendResult(-1, null);
    }

    /**
     * Moves each target's slot 4 path into the folder at target's slot 4 path under the same name.
     * All inputs are validated before anything moves. Missing input, null elements, elements
     * without slot 4 data, or a destination not marked as a folder give -1. A destination path
     * that is null or equal to Const.s2 gives -14.
     */
    private final void runMoveIntoFolder() {
        if (this.targets == null || this.targets.length == 0 || this.target == null) {
            Logger.warn(WorkFolder.startsWith(25, ""));
            sendResult(-1, null);
        } else if (!this.target.isFolder(4)) {
            Logger.warn(Const.substring("", -115));
            sendResult(-1, null);
        } else if (this.target.getPath(4) == null || this.target.getPath(4).equals(Const.s2)) {
            Logger.warn(Const.substring("", -64));
            sendResult(-14, null);
        } else {
            for (int i = 0; i < this.targets.length; i++) {
                if (this.targets[i] == null) {
                    Logger.warn(Const.substring("", 1219));
                    sendResult(-1, null);
                    return;
                }
            }
            for (int i2 = 0; i2 < this.targets.length; i2++) {
                if (!this.targets[i2].isDataInfo(4)) {
                    Logger.warn(WorkFolder.startsWith(48, ""));
                    sendResult(-1, null);
                    return;
                }
            }
            // The folder flag in target is not relied on alone: a destination that is a file on
            // disk is rejected. A path that does not exist yet passes, because moveRecursive
            // creates missing folders.
            if (new File(this.target.getPath(4)).isFile()) {
                Logger.warn(WorkFolder.startsWith(91, ""));
                sendResult(-1, null);
                return;
            }
            // result holds one move code per target, in order. The array travels with the final
            // reply, including early stops, so the receiver can see how far the batch got.
            int[] result = new int[this.targets.length];
            int ret = 0;
            for (int i3 = 0; i3 < this.targets.length; i3++) {
                // An interrupt between items answers -5 without the result array, even though
                // earlier items have already moved.
                if (isInterrupted()) {
                    sendResult(-5, null);
                    return;
                } else if (this.targets[i3].getPath(4) == null || this.targets[i3].getPath(4).equals(Const.s2)) {
                    // A target without a usable path does not stop the batch: ret becomes -14 and
                    // later items still move. For example, three targets where only the second has
                    // a null path end with a reply code of -14.
                    ret = -14;
                } else {
                    File srcFile = new File(this.targets[i3].getPath(4));
                    int rc = moveRecursive(srcFile, new File(this.target.getPath(4), srcFile.getName()));
                    // A -5 from moveRecursive is kept out of result, but it still ends the batch
                    // below with code -5.
                    if (rc != -5) {
                        result[i3] = rc;
                        Logger.info(WorkFolder.startsWith(87, "") + i3 + WorkFolder.startsWith(3, "") + result[i3]);
                    }
                    // The first failing move stops the batch, so later targets are not attempted.
                    if (rc != 0) {
                        sendResult(rc, result);
                        return;
                    }
                }
            }
            sendResult(ret, result);
        }
    }

    /**
     * Applies the file name and fid in slot 1 to the file at slot 4's path, comparing them with
     * slot 2. It returns 0 at once when the revisions in slots 1 and 2 already match. It returns
     * -4 for a missing path, name, fid or file, -9 for a non-plain name or fid or a name over 255
     * bytes, and -14 when a rename or the meta write fails.
     */
    private static int fillFileInfoCheck(StorageData data) {
        int ret = -4;
        if (data.getRevision(1) == data.getRevision(2)) {
            ret = 0;
        } else if (data.getPath(4) == null) {
            Logger.warn(WorkFolder.startsWith(665, ""));
        } else {
            File targetFile = new File(data.getPath(4));
            // A vanished file is marked -404 in slot 4 of data, while the return value stays -4.
            if (!targetFile.exists()) {
                data.setControlType(4, -404);
                Logger.warn(Const.substring("", -31));
            } else {
                String postName = data.getFileName(1);
                String preName = data.getFileName(2);
                if (postName == null || preName == null || data.getFid(1) == null || data.getFid(2) == null) {
                    Logger.warn(WorkFolder.startsWith(87, ""));
                } else if (!isPlainName(postName) || !isPlainName(data.getFid(1))) {
                    Logger.warn(WorkFolder.startsWith(6, ""));
                    return -9;
                } else {
                    // The 255-byte limit counts bytes in the platform's default encoding. For
                    // example, a name of 100 three-byte characters is 300 bytes and is refused.
                    if (!postName.equals(preName)) {
                        if (postName.getBytes().length > 255) {
                            Logger.warn(WorkFolder.startsWith(6, ""));
                            return -9;
                        }
                        // The file is renamed first, inside its current folder, because the folder
                        // rename below rebuilds the path from the final file name.
                        File newFile = new File(targetFile.getParent() + File.separator + postName);
                        if (!targetFile.renameTo(newFile)) {
                            Logger.warn(WorkFolder.startsWith(99, ""));
                            return -14;
                        }
                        targetFile = newFile;
                    }
                    if (!data.getFid(1).equals(data.getFid(2))) {
                        // The containing folder is renamed to a sibling named by the new fid. For
                        // example, /up/F1/a.txt with fid F1 to F2 and name a.txt to b.txt becomes
                        // /up/F1/b.txt, then /up/F2/b.txt, and the meta file is written in /up/F2.
                        File newFile2 = new File(targetFile.getParentFile().getParent() + File.separator + data.getFid(1));
                        if (!targetFile.getParentFile().renameTo(newFile2)) {
                            Logger.warn(Const.substring("", -77));
                            return -14;
                        }
                        targetFile = new File(newFile2.getAbsolutePath() + File.separator + postName);
                    }
                    // Slot 4 is refreshed from the moved file before the meta file is written,
                    // because writeMetaFile stores slot 4's size, time and path.
                    fillFileInfo(data, targetFile.getAbsolutePath());
                    if (!writeMetaFile(data, targetFile.getParent() + File.separator + META_FILE_NAME)) {
                        Logger.warn(Const.substring("", 3));
                        ret = -14;
                    } else {
                        // Slots 1 and 4 are copied to 2 and 8 only after the meta file is saved,
                        // so a failed write leaves slots 2 and 8 as they were.
                        data.copySlot(1, 2);
                        data.copySlot(4, 8);
                        ret = 0;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Echoes targets back with code 0, an empty array included. Only null is refused, with -1.
     */
    private final void runReturnTargets() {
        if (this.targets == null) {
            Logger.warn(Const.substring("", 1591));
            sendResult(-1, null);
            return;
        }
        sendResult(0, this.targets);
    }

    /**
     * Lists the entries of the upload folder for mode 2, giving an empty array when the folder
     * does not exist. File.listFiles itself returns null on an I/O error, and any other mode also
     * returns null.
     */
    private static File[] listUploadFiles(int mode2) {
        if (mode2 == 2) {
            File uploadPath = new File(WorkFolder.getUploadPath());
            if (!uploadPath.exists()) {
                return new File[0];
            }
            return uploadPath.listFiles();
        }
        Logger.warn(WorkFolder.startsWith(212, ""));
        return null;
    }

    /**
     * Reads the upload queue written by saveUploadQueue as one serialized UploadQueueData array. A
     * missing or zero-length file means an empty queue. Any read or close failure deletes the file
     * and returns null, so callers must tell null (read failed, queue discarded) from an empty
     * array (nothing queued).
     */
    public static UploadQueueData[] loadUploadQueue() {
        boolean failed = false;
        File listFile = null;
        UploadQueueData[] queueData = null;
        ObjectInputStream objectInputStream = null;
        try {
            listFile = new File(WorkFolder.getUploadListPath() + File.separator + WorkFolder.UPLOAD_QUEUE_FILE_NAME);
            if (!listFile.exists()) {
                return new UploadQueueData[0];
            } else if (listFile.length() == 0) {
                return new UploadQueueData[0];
            } else {
                // The whole queue is one object, so the file is either read completely or treated
                // as unreadable.
                objectInputStream = new ObjectInputStream(new FileInputStream(listFile));
                queueData = (UploadQueueData[]) objectInputStream.readObject();
            }
        } catch (FileNotFoundException e) {
            Logger.error("", e);
            failed = true;
        } catch (StreamCorruptedException e2) {
            Logger.error("", e2);
            failed = true;
        } catch (IOException e3) {
            Logger.error("", e3);
            failed = true;
        } catch (ClassNotFoundException e4) {
            Logger.error("", e4);
            failed = true;
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e5) {
                    Logger.error("", e5);
                    failed = true;
                }
            }
        }
        // An unreadable queue file is discarded
        if (failed) {
            // The file is deleted only if it still exists. A failed deletion is only logged, and
            // null is returned either way.
            if (listFile != null && listFile.exists() && deleteRecursive(listFile) == -14) {
                Logger.warn(Const.substring("", 2255));
            }
            return null;
        }
        return queueData;
    }

    /**
     * Deletes the download, upload, upload list and meta folders. It replies -14 if any deletion
     * failed, otherwise 0, and a failure does not stop the remaining deletions. The interrupt flag
     * is checked only before the first deletion.
     */
    private final void runVerifyPaths() {
        if (isInterrupted()) {
            sendResult(-5, null);
            return;
        }
        int rc = 0;
        // The download folder is deleted here only when it differs from the upload folder and is
        // not Const.s2. When it shares the upload path, the upload-folder step below removes it.
        if (!WorkFolder.getUploadPath().equals(WorkFolder.getDownloadPath()) && !WorkFolder.getDownloadPath().equals(Const.s2)) {
            File path1 = new File(WorkFolder.getDownloadPath());
            if (path1.exists() && deleteRecursive(path1) == -14) {
                Logger.warn(Const.substring("", 3));
                rc = -14;
            }
        }
        File path2 = new File(WorkFolder.getUploadPath());
        if (path2.exists() && deleteRecursive(path2) == -14) {
            Logger.warn(Const.substring("", 25));
            rc = -14;
        }
        // The same rule applies to the upload list folder, which may share the meta folder's path.
        if (!WorkFolder.getMetaPath().equals(WorkFolder.getUploadListPath()) && !WorkFolder.getUploadListPath().equals(Const.s2)) {
            File path3 = new File(WorkFolder.getUploadListPath());
            if (path3.exists() && deleteRecursive(path3) == -14) {
                Logger.warn(Const.substring("", 159));
                rc = -14;
            }
        }
        File path4 = new File(WorkFolder.getMetaPath());
        if (path4.exists() && deleteRecursive(path4) == -14) {
            Logger.warn(WorkFolder.startsWith(43, ""));
            rc = -14;
        }
        sendResult(rc, null);
    }

    /**
     * Places a file in its per-fid working folder and writes its meta file there. Mode 1 moves
     * target's slot 4 file to uploadPath/fid/fileName. Mode 4 leaves the file in place and writes
     * the meta file into downloadPath/fid. In both modes slot 4 is then refreshed, slots 1 and 4
     * are copied to 2 and 8, and the updated target is sent with 0.
     */
    private final void runTransferFile() {
        try {
            if (this.mode == 1 || this.mode == 4) {
                if (this.target == null) {
                    Logger.warn(WorkFolder.startsWith(86, ""));
                    sendResult(-1, null);
                } else if (this.target.getPath(4) == null || this.target.getPath(4).equals(Const.s2)) {
                    Logger.warn(WorkFolder.startsWith(87, ""));
                    sendResult(-14, null);
                } else if (isInterrupted()) {
                    sendResult(-5, null);
                } else if (this.target.getParentInfo(4) == null) {
                    Logger.warn(Const.substring("", 14));
                    sendResult(-14, null);
                } else if (!isPlainName(this.target.getFid(1)) || (this.mode == 1 && !isPlainName(this.target.getFileName(1)))) {
                    Logger.warn(WorkFolder.startsWith(87, ""));
                    sendResult(-14, null);
                } else {
                    // A meta file must already exist in the folder named by target's parent info.
                    // If it does not, that folder is deleted and -404 is sent.
                    File metaFile = new File(this.target.getParentInfo(4).getPath(4), META_FILE_NAME);
                    if (!metaFile.exists()) {
                        Logger.warn(Const.substring("", 33));
                        int rc = deleteRecursive(metaFile.getParentFile());
                        if (rc == -14) {
                            Logger.warn(WorkFolder.startsWith(5, ""));
                        }
                        sendResult(-404, null);
                        return;
                    }
                    String dstPath = null;
                    File srcFile = null;
                    File dstFile = null;
                    if (this.mode == 1) {
                        srcFile = new File(this.target.getPath(4));
                        // A missing source likewise removes its containing folder before replying
                        // -404.
                        if (!srcFile.exists()) {
                            Logger.warn(WorkFolder.startsWith(175, ""));
                            int rc2 = deleteRecursive(srcFile.getParentFile());
                            if (rc2 == -14) {
                                Logger.warn(Const.substring("", 3));
                            }
                            sendResult(-404, null);
                            return;
                        }
                        dstPath = WorkFolder.getUploadPath() + File.separator + this.target.getFid(1);
                        dstFile = new File(dstPath + File.separator + this.target.getFileName(1));
                        File dstParent = new File(dstPath);
                        // An existing destination folder is emptied except for its meta file, so
                        // leftovers from an earlier transfer under the same fid cannot make
                        // moveRecursive fail with -27.
                        if (dstParent.exists()) {
                            File[] children = dstParent.listFiles();
                            if (children == null) {
                                Logger.warn(Const.substring("", 6));
                                sendResult(-2, null);
                                return;
                            }
                            for (int i = 0; i < children.length; i++) {
                                if (!children[i].getName().equals(META_FILE_NAME)) {
                                    int rc3 = deleteRecursive(children[i]);
                                    if (rc3 == -14) {
                                        Logger.warn(WorkFolder.startsWith(2, ""));
                                        sendResult(rc3, null);
                                        return;
                                    }
                                }
                            }
                        }
                        int moveResult = moveRecursive(srcFile, dstFile);
                        // Both 0 and -404 from the move count as done, and the source's folder is
                        // then removed. Other codes reply -5 if the thread was interrupted,
                        // otherwise the move code itself.
                        if (moveResult == 0 || moveResult == -404) {
                            int rc4 = deleteRecursive(srcFile.getParentFile());
                            if (rc4 == -14) {
                                Logger.warn(WorkFolder.startsWith(735, ""));
                                sendResult(rc4, null);
                                return;
                            }
                        } else if (isInterrupted()) {
                            sendResult(-5, null);
                            return;
                        } else {
                            Logger.warn(WorkFolder.startsWith(65, ""));
                            sendResult(moveResult, null);
                            return;
                        }
                    } else {
                        // In mode 4 nothing is moved. The file at slot 4 must exist, and a missing
                        // one replies -2.
                        dstPath = WorkFolder.getDownloadPath() + File.separator + this.target.getFid(1);
                        dstFile = new File(this.target.getPath(4));
                        if (!dstFile.exists()) {
                            Logger.warn(WorkFolder.startsWith(-34, ""));
                            sendResult(-2, null);
                            return;
                        }
                    }
                    // The slots are updated before the meta write and are not restored when the
                    // write fails.
                    fillFileInfo(this.target, dstFile.getAbsolutePath());
                    this.target.copySlot(1, 2);
                    this.target.copySlot(4, 8);
                    String metaPath = dstPath + File.separator + META_FILE_NAME;
                    if (!writeMetaFile(this.target, metaPath)) {
                        if (isInterrupted()) {
                            sendResult(-5, null);
                            return;
                        } else {
                            Logger.warn(WorkFolder.startsWith(1767, ""));
                            sendResult(-14, null);
                            return;
                        }
                    }
                    sendResult(0, this.target);
                }
            } else {
                Logger.warn(WorkFolder.startsWith(465, ""));
                sendResult(-1, null);
            }
        } catch (StorageException unused) {
        }
    }

    /**
     * Validates targets, then lets StorageIndex.getSizes fill one int per target. The array is
     * sent only when getSizes returns 0; otherwise only its code is sent.
     */
    private final void runGetStatuses() {
        try {
            if (this.targets == null || this.targets.length == 0) {
                Logger.warn(Const.substring("", 2491));
                sendResult(-1, null);
                return;
            }
            for (int i = 0; i < this.targets.length; i++) {
                if (this.targets[i] == null) {
                    Logger.warn(WorkFolder.startsWith(102, ""));
                    sendResult(-1, null);
                    return;
                }
            }
            StorageIndex storageIndex = new StorageIndex();
            int[] resultCodes = new int[this.targets.length];
            int result = storageIndex.getSizes(this.targets, resultCodes);
            if (result == 0) {
                sendResult(0, resultCodes);
            } else {
                sendResult(result, null);
            }
        } catch (StorageException unused) {
        }
    }

    private final void runGetRootInfo() {
        try {
            // The code returned by StorageIndex.commit is sent as the result, with no payload.
            sendResult(new StorageIndex().commit(), null);
        } catch (StorageException unused) {
        }
    }

    /**
     * Reads a meta file written by writeMetaFile, putting the slot 1 fields into slot 2 and the
     * slot 4 fields into slot 8. The layout is a 10-byte fid, a 10-byte parent fid, int revision,
     * long size, long time, UTF path, 32-byte hash and int control type, then long size, long
     * time, UTF path and int control type. Any short read, over-long path, I/O error or close
     * failure gives null, never a partly filled object.
     */
    private static StorageData readMetaData(String fileName) {
        StorageData data = new StorageData();
        data.addStorage(10);
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(new FileInputStream(fileName));
            // The fixed-size fields total 96 bytes. Each UTF path adds a 2-byte length plus its
            // encoded bytes, so a record with two 20-byte paths is 140 bytes long.
            byte[] bytes = new byte[10];
            int readNumber = inputStream.read(bytes);
            if (readNumber != 10) {
                Logger.warn(WorkFolder.startsWith(12, "") + readNumber);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.warn("" + e);
                    }
                }
                return null;
            }
            data.setFid(2, new String(bytes));
            int readNumber2 = inputStream.read(bytes);
            if (readNumber2 == 10) {
                data.setParentFid(2, new String(bytes));
            } else {
                Logger.warn(Const.substring("", 20) + readNumber2);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.warn("" + e);
                    }
                }
                return null;
            }
        } catch (FileNotFoundException e2) {
            Logger.warn("" + e2);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    Logger.warn("" + e3);
                }
            }
            return null;
        } catch (IOException e4) {
            Logger.warn("" + e4);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                    Logger.warn("" + e5);
                }
            }
            return null;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e6) {
                    Logger.warn("" + e6);
                }
            }
            throw th;
        }
        try {
            data.setRevision(2, inputStream.readInt());
            data.setFileSize(2, inputStream.readLong());
            data.setLastModified(2, inputStream.readLong());
            String path = inputStream.readUTF();
            // The first path is limited to 159 characters and the second, below, to 4095 bytes in
            // the default encoding. Longer values make the read return null.
            if (path.length() > 159) {
                Logger.warn(Const.substring("", 513) + path.length());
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e7) {
                        Logger.warn("" + e7);
                    }
                }
                return null;
            }
            data.setPath(2, path);
            byte[] bytes2 = new byte[32];
            int readNumber3 = inputStream.read(bytes2);
            if (readNumber3 != 32) {
                Logger.warn(Const.substring("", 153) + readNumber3);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e8) {
                        Logger.warn("" + e8);
                    }
                }
                return null;
            }
            data.setHash(2, new String(bytes2));
            data.setControlType(2, inputStream.readInt());
            data.setFileSize(8, inputStream.readLong());
            data.setLastModified(8, inputStream.readLong());
            String path2 = inputStream.readUTF();
            if (path2.getBytes().length > 4095) {
                Logger.warn(Const.substring("", 1891) + path2.getBytes().length);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e9) {
                        Logger.warn("" + e9);
                    }
                }
                return null;
            }
            data.setPath(8, path2);
            data.setControlType(8, inputStream.readInt());
            // A close failure after a complete read still discards the data.
            boolean closeFailed = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e10) {
                    Logger.warn("" + e10);
                    closeFailed = true;
                }
            }
            if (closeFailed) {
                return null;
            }
            return data;
        } catch (FileNotFoundException e11) {
            Logger.warn("" + e11);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e12) {
                    Logger.warn("" + e12);
                }
            }
            return null;
        } catch (IOException e13) {
            Logger.warn("" + e13);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e14) {
                    Logger.warn("" + e14);
                }
            }
            return null;
        } catch (Throwable th2) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e15) {
                    Logger.warn("" + e15);
                }
            }
            throw th2;
        }
    }

    private final void runGetHashInfo() {
        try {
            // The code returned by StorageIndex.clearFolderSizes is sent as the result, with no
            // payload.
            sendResult(new StorageIndex().clearFolderSizes(), null);
        } catch (StorageException unused) {
        }
    }

    /**
     * Replaces the saved upload queue with data, serialized as one object. It returns true only
     * when both the write and the close succeed, creating the list folder on demand. For an empty
     * array it returns true when the file was already absent or deleteRecursive did not report
     * -14.
     */
    public static boolean saveUploadQueue(UploadQueueData[] data) {
        boolean result = false;
        ObjectOutputStream objectOutputStream = null;
        try {
            String uploadListPath = WorkFolder.getUploadListPath();
            File listFile = new File(uploadListPath + File.separator + WorkFolder.UPLOAD_QUEUE_FILE_NAME);
            // An empty queue is stored by removing the list file
            if (data.length == 0) {
                return !listFile.exists() || deleteRecursive(listFile) != -14;
            }
            File parentFile = new File(uploadListPath);
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                Logger.warn(Const.substring("", 1431));
                return false;
            }
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(listFile));
            objectOutputStream.writeObject(data);
            result = true;
        } catch (SecurityException e2) {
            Logger.error("", e2);
        } catch (FileNotFoundException e3) {
            Logger.error("", e3);
        } catch (IOException e4) {
            Logger.error("", e4);
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e5) {
                    Logger.error("", e5);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Opens a stream on the file at src's slot 4 path. It returns null after logging when src or
     * the path is missing or the file cannot be opened. The caller owns the stream and must close
     * it.
     */
    public static InputStream openInputStream(StorageData src) {
        FileInputStream fileInputStream = null;
        if (src == null) {
            Logger.warn(WorkFolder.startsWith(4, ""));
        } else if (src.getPath(4) == null || src.getPath(4).equals(Const.s2)) {
            Logger.warn(Const.substring("", 371));
        } else {
            File srcFile = new File(src.getPath(4));
            try {
                fileInputStream = new FileInputStream(srcFile);
            } catch (FileNotFoundException e) {
                Logger.error(Const.substring("", 3), e);
            }
        }
        return fileInputStream;
    }

    /**
     * Reads metadata for all targets through StorageIndex.readMetadata. It sends the result with 0
     * only when exactly one entry comes back per target; null or a count mismatch gives -2.
     */
    private final void runGetDataInfos() {
        try {
            if (this.targets == null || this.targets.length == 0) {
                Logger.warn(WorkFolder.startsWith(-22, ""));
                sendResult(-1, null);
                return;
            }
            for (int i = 0; i < this.targets.length; i++) {
                if (this.targets[i] == null) {
                    Logger.warn(WorkFolder.startsWith(3, ""));
                    sendResult(-1, null);
                    return;
                }
            }
            StorageData[] result = new StorageIndex().readMetadata(this.targets);
            if (result == null) {
                Logger.warn(Const.substring("", 1665));
                sendResult(-2, null);
            } else if (result.length != this.targets.length) {
                Logger.warn(Const.substring("", 65));
                sendResult(-2, null);
            } else {
                sendResult(0, result);
            }
        } catch (StorageException unused) {
        }
    }

    /**
     * Echoes targets with code 0 and refuses null or empty input with -1. The elements themselves
     * are not checked.
     */
    private final void runReturnSelection() {
        try {
            if (this.targets == null || this.targets.length == 0) {
                Logger.warn(WorkFolder.startsWith(243, ""));
                sendResult(-1, null);
            } else {
                sendResult(0, this.targets);
            }
        } catch (StorageException unused) {
        }
    }

    /**
     * Posts one Message to handler. what comes from messageWhat, arg1 is the result code (or, for
     * list pages, a total), arg2 is the caller's requestArg and obj is the payload. A new Message
     * is built per call, so several replies from one run arrive as separate messages in send
     * order.
     */
    private final void sendResult(int result, Object param) {
        try {
            Message msg = new Message();
            msg.arg1 = result;
            msg.arg2 = this.requestArg;
            msg.obj = param;
            msg.what = this.messageWhat;
            this.handler.sendMessage(msg);
        } catch (StorageException unused) {
        }
    }

    /**
     * Rewrites slot 4 of data from the file at fullpath: control type -21, size, last-modified
     * time and absolute path. A missing file gives a size and time of 0 from File.
     */
    private static void fillFileInfo(StorageData data, String fullpath) {
        try {
            File file = new File(fullpath);
            data.addStorage(4);
            data.setControlType(4, -21);
            data.setFileSize(4, file.length());
            data.setLastModified(4, file.lastModified());
            data.setPath(4, file.getAbsolutePath());
        } catch (StorageException unused) {
        }
    }

    /**
     * Deletes each target's slot 4 path and replies with per-target deleteRecursive codes. Every
     * target is marked -21 in slot 4 before any deletion, and each deleted one then gets its
     * actual code. A target already missing on disk yields -404, which does not stop the batch.
     */
    private final void runPrepareDelete() {
        try {
            if (this.targets == null || this.targets.length == 0) {
                Logger.warn(WorkFolder.startsWith(6, ""));
                sendResult(-1, null);
                return;
            }
            for (int i = 0; i < this.targets.length; i++) {
                if (this.targets[i] == null) {
                    Logger.warn(WorkFolder.startsWith(19, ""));
                    sendResult(-1, null);
                    return;
                }
            }
            for (int i2 = 0; i2 < this.targets.length; i2++) {
                if (!this.targets[i2].isDataInfo(4)) {
                    Logger.warn(WorkFolder.startsWith(285, ""));
                    sendResult(-1, null);
                    return;
                }
            }
            for (int i3 = 0; i3 < this.targets.length; i3++) {
                this.targets[i3].setControlType(4, -21);
            }
            int[] result = new int[this.targets.length];
            int ret = 0;
            for (int i4 = 0; i4 < this.targets.length; i4++) {
                if (isInterrupted()) {
                    sendResult(-5, null);
                    return;
                }
                // The entry starts at -14, so a target skipped for a missing path shows -14 in the
                // array as well as in ret.
                result[i4] = -14;
                if (this.targets[i4].getPath(4) == null || this.targets[i4].getPath(4).equals(Const.s2)) {
                    ret = -14;
                } else {
                    result[i4] = deleteRecursive(new File(this.targets[i4].getPath(4)));
                    // A -14 stops the batch at once and sends the partial array. Later targets
                    // stay marked -21.
                    if (result[i4] == -14) {
                        sendResult(-14, result);
                        return;
                    }
                    this.targets[i4].setControlType(4, result[i4]);
                }
            }
            sendResult(ret, result);
        } catch (StorageException unused) {
        }
    }

    /**
     * Checks that target and every element of targets are present, then replies with
     * StorageIndex.update's code and the targets array, whatever the code.
     */
    private final void runUploadTargets() {
        if (this.target == null || this.targets == null || this.targets.length == 0) {
            Logger.warn(WorkFolder.startsWith(2173, ""));
            sendResult(-1, null);
            return;
        }
        for (int i = 0; i < this.targets.length; i++) {
            if (this.targets[i] == null) {
                Logger.warn(WorkFolder.startsWith(1155, ""));
                sendResult(-1, null);
                return;
            }
        }
        int result = new StorageIndex().update(this.recursive, this.target, this.targets);
        sendResult(result, this.targets);
    }

    // Each entry is renamed to a timestamped name before it is deleted
    private static int deleteRecursive(File targetDir) {
        if (!targetDir.exists()) {
            return -404;
        }
        if (targetDir.isFile()) {
            String bakName = createBackupName(targetDir.getName());
            File newFileName = new File(targetDir.getParent() + File.separator + bakName);
            if (!targetDir.renameTo(newFileName)) {
                return targetDir.delete() ? 0 : -14;
            } else if (newFileName.delete()) {
                return 0;
            } else {
                return -14;
            }
        } else {
            // listFiles gives null when the folder cannot be read. That is reported as -14 without
            // deleting anything.
            File[] subFiles = targetDir.listFiles();
            if (subFiles == null) {
                Logger.warn(Const.substring("", 6));
                return -14;
            }
            for (int i = 0; i < subFiles.length; i++) {
                deleteRecursive(subFiles[i]);
            }
            String bakName2 = createBackupName(targetDir.getName());
            File newFileName2 = new File(targetDir.getParent() + File.separator + bakName2);
            if (!targetDir.renameTo(newFileName2)) {
                return targetDir.delete() ? 0 : -14;
            } else {
                return newFileName2.delete() ? 0 : -14;
            }
        }
    }

    /**
     * Refreshes slot 4 of each target from the file at its path and, for targets with download
     * info, loads slots 2 and 8 from the meta file in the same folder. A null or Const.s2 path
     * stops the batch with -14. A missing file marks that target -404 and makes the final code -13
     * while the others continue. For example, three targets with only the second missing reply -13
     * with all three, the first and third marked 0.
     */
    private final void runUpdateFiles() {
        try {
            if (this.targets == null || this.targets.length == 0) {
                Logger.warn(WorkFolder.startsWith(363, ""));
                sendResult(-1, null);
                return;
            }
            for (int i = 0; i < this.targets.length; i++) {
                if (this.targets[i] == null) {
                    Logger.warn(WorkFolder.startsWith(1225, ""));
                    sendResult(-1, null);
                    return;
                }
            }
            for (int i2 = 0; i2 < this.targets.length; i2++) {
                if (!this.targets[i2].isDataInfo(4)) {
                    Logger.warn(Const.substring("", 153));
                    sendResult(-1, null);
                    return;
                }
            }
            // All targets are marked -21 first, so any not reached before an interrupt keep that
            // mark.
            for (int i3 = 0; i3 < this.targets.length; i3++) {
                this.targets[i3].setControlType(4, -21);
            }
            int ret = 0;
            for (int i4 = 0; i4 < this.targets.length; i4++) {
                if (isInterrupted()) {
                    sendResult(-5, null);
                    return;
                } else if (this.targets[i4].getPath(4) == null || this.targets[i4].getPath(4).equals(Const.s2)) {
                    sendResult(-14, null);
                    return;
                } else {
                    File file = new File(this.targets[i4].getPath(4));
                    if (!file.exists()) {
                        ret = -13;
                        this.targets[i4].setControlType(4, -404);
                    } else {
                        if (this.targets[i4].hasDownloadInfo()) {
                            File meta = new File(file.getParent(), META_FILE_NAME);
                            if (meta.exists()) {
                                // An unreadable meta file is skipped, leaving slots 1 and 2 as
                                // they were. Otherwise slot 2 is loaded from the meta file and
                                // then copied to slot 1.
                                StorageData metaData = readMetaData(meta.getAbsolutePath());
                                if (metaData != null) {
                                    copyMetadata(this.targets[i4], metaData);
                                    this.targets[i4].copySlot(2, 1);
                                }
                            }
                        }
                        this.targets[i4].setFolder(4, file.isDirectory());
                        if (file.isFile()) {
                            this.targets[i4].setFileSize(4, file.length());
                        }
                        this.targets[i4].setLastModified(4, file.lastModified());
                        this.targets[i4].setPath(4, file.getAbsolutePath());
                        this.targets[i4].setControlType(4, 0);
                    }
                }
            }
            sendResult(ret, this.targets);
        } catch (StorageException unused) {
        }
    }

    /**
     * Writes the binary record that readMetaData reads back. It holds slot 1's fid, its parent's
     * fid, revision, size, time, path, hash and control type, then slot 4's size, time, path and
     * control type. Fids are padded or cut to 10 bytes and the hash to 32 bytes; for example, a
     * 3-byte fid is followed by 7 zero bytes. The file is created before the fields are checked,
     * so a missing fid, parent fid or path leaves a truncated file and returns false.
     */
    private static boolean writeMetaFile(StorageData data, String fullPath) {
        boolean result = false;
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(new FileOutputStream(fullPath));
            byte[] fid = new byte[10];
            if (data.getFid(1) != null) {
                byte[] tmp = data.getFid(1).getBytes();
                System.arraycopy(tmp, 0, fid, 0, tmp.length < fid.length ? tmp.length : fid.length);
                dataOutputStream.write(fid);
                byte[] fid3 = new byte[10];
                if (data.getParentInfo(1) == null || data.getParentInfo(1).getFid(1) == null) {
                    Logger.warn(Const.substring("", 154));
                } else {
                    byte[] tmp2 = data.getParentInfo(1).getFid(1).getBytes();
                    System.arraycopy(tmp2, 0, fid3, 0, tmp2.length < fid3.length ? tmp2.length : fid3.length);
                    dataOutputStream.write(fid3);
                    dataOutputStream.writeInt(data.getRevision(1));
                    dataOutputStream.writeLong(data.getFileSize(1));
                    dataOutputStream.writeLong(data.getLastModified(1));
                    if (data.getPath(1) == null) {
                        Logger.warn(Const.substring("", -54));
                    } else {
                        dataOutputStream.writeUTF(data.getPath(1));
                        byte[] hash = new byte[32];
                        String hashStr = data.getHash(1);
                        if (hashStr != null) {
                            byte[] tmp3 = hashStr.getBytes();
                            System.arraycopy(tmp3, 0, hash, 0, tmp3.length < hash.length ? tmp3.length : hash.length);
                        }
                        dataOutputStream.write(hash);
                        dataOutputStream.writeInt(data.getControlType(1));
                        dataOutputStream.writeLong(data.getFileSize(4));
                        dataOutputStream.writeLong(data.getLastModified(4));
                        if (data.getPath(4) == null) {
                            Logger.warn(WorkFolder.startsWith(4, ""));
                        } else {
                            dataOutputStream.writeUTF(data.getPath(4));
                            dataOutputStream.writeInt(data.getControlType(4));
                            // true is returned only when every field was written and the close
                            // below also succeeds.
                            result = true;
                        }
                    }
                }
            } else {
                Logger.warn(WorkFolder.startsWith(703, ""));
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e2) {
                    Logger.warn("" + e2);
                    result = false;
                }
            }
        } catch (FileNotFoundException e3) {
            Logger.warn("" + e3);
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e4) {
                    Logger.warn("" + e4);
                }
            }
        } catch (IOException e5) {
            Logger.warn("" + e5);
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e6) {
                    Logger.warn("" + e6);
                }
            }
        } catch (Throwable th) {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e7) {
                    Logger.warn("" + e7);
                }
            }
            throw th;
        }
        return result;
    }

    private final void runGetDetails() {
        try {
            if (this.target == null) {
                Logger.warn(WorkFolder.startsWith(92, ""));
                sendResult(-1, null);
            } else {
                // The code from StorageIndex.detach(target) is sent as the result, with no
                // payload. A null target gets -1 instead.
                sendResult(new StorageIndex().detach(this.target), null);
            }
        } catch (StorageException unused) {
        }
    }

    /**
     * Copies the slot 2 and slot 8 fields produced by readMetaData from src into data, after
     * adding storage with addStorage(14). The parent fid is taken from src's slot 2 parent info,
     * which readMetaData sets.
     */
    private static void copyMetadata(StorageData data, StorageData src) {
        try {
            data.addStorage(14);
            data.setFid(2, src.getFid(2));
            data.setParentFid(2, src.getParentInfo(2).getFid(2));
            data.setRevision(2, src.getRevision(2));
            data.setFileSize(2, src.getFileSize(2));
            data.setLastModified(2, src.getLastModified(2));
            data.setPath(2, src.getPath(2));
            data.setHash(2, src.getHash(2));
            data.setControlType(2, src.getControlType(2));
            data.setFileSize(8, src.getFileSize(8));
            data.setLastModified(8, src.getLastModified(8));
            data.setPath(8, src.getPath(8));
            data.setControlType(8, src.getControlType(8));
        } catch (StorageException unused) {
        }
    }

    /**
     * Opens a stream for downloading data's file into downloadPath/fid/fileName, resuming a
     * partial file when the folder's meta file matches data's revision. It returns null after
     * logging on invalid names, failed cleanup or creation errors. The caller owns the stream; on
     * success, slot 4 of data describes the file being written.
     */
    public static OutputStream openOutputStream(StorageData data) {
        if (data == null) {
            Logger.warn(WorkFolder.startsWith(87, ""));
        } else if (data.getFid(1) == null || data.getFid(1).equals(Const.s2)) {
            Logger.warn(Const.substring("", 1769));
        } else {
            String fileName = data.getFileName(1);
            if (fileName == null || fileName.equals(Const.s2)) {
                Logger.warn(Const.substring("", 1763));
            } else if (fileName.getBytes().length > 255) {
                Logger.warn(Const.substring("", 1));
            } else if (!isPlainName(fileName) || !isPlainName(data.getFid(1))) {
                Logger.warn(Const.substring("", 1763));
            } else {
                String hitFile = null;
                boolean searchResult = false;
                String tmpDownload = WorkFolder.getDownloadPath();
                File rootFile = new File(tmpDownload);
                File newDownloadFile = new File(tmpDownload, data.getFid(1));
                long skipPos = -1;
                // Only one fid folder is kept under the download root. When the root exists but
                // has no folder for this fid, the whole root is deleted before the new folder is
                // made.
                if (rootFile.exists()) {
                    if (!newDownloadFile.exists()) {
                        if (deleteRecursive(rootFile) == -14) {
                            Logger.warn(WorkFolder.startsWith(2065, ""));
                            return null;
                        }
                    } else {
                        File metaFile = new File(newDownloadFile, META_FILE_NAME);
                        if (metaFile.exists()) {
                            StorageData metaData = readMetaData(metaFile.getAbsolutePath());
                            // The folder is kept for resuming only when its meta file reads back,
                            // names this folder's fid and records the same revision as data. In
                            // every other case the folder is deleted.
                            if (metaData == null || !newDownloadFile.getName().equals(metaData.getFid(2))) {
                                Logger.warn(Const.substring("", 30) + newDownloadFile.getName() + WorkFolder.startsWith(19, "") + (metaData == null ? Const.substring("", 172) : metaData.getFid(1)));
                                if (deleteRecursive(newDownloadFile) == -14) {
                                    Logger.warn(Const.substring("", 41));
                                    return null;
                                }
                            } else if (data.getRevision(1) == metaData.getRevision(2)) {
                                searchResult = true;
                                // The recorded file path and the size stored in the meta file's
                                // slot 2 become the resume candidate and the size it is compared
                                // with.
                                hitFile = metaData.getPath(8);
                                skipPos = metaData.getFileSize(2);
                            } else if (deleteRecursive(newDownloadFile) == -14) {
                                Logger.warn(WorkFolder.startsWith(135, ""));
                                return null;
                            }
                        } else if (deleteRecursive(newDownloadFile) == -14) {
                            Logger.warn(WorkFolder.startsWith(73, ""));
                            return null;
                        }
                    }
                }
                if (!newDownloadFile.exists() && !newDownloadFile.mkdirs()) {
                    Logger.warn(Const.substring("", 12));
                } else {
                    // Resuming also needs the recorded file to still exist. For example, a
                    // recorded size of 1000 and a partial file of 400 bytes give an append stream
                    // with slot 4 size 400. A file of exactly 1000 bytes is deleted and written
                    // anew.
                    if (searchResult && hitFile != null && !hitFile.equals(Const.s2)) {
                        File partialFile = new File(hitFile);
                        searchResult = partialFile.exists();
                        // A file already at the recorded size is not appended to
                        if (partialFile.length() == skipPos) {
                            if (deleteRecursive(partialFile) == -14) {
                                Logger.warn(WorkFolder.startsWith(779, ""));
                                return null;
                            }
                            searchResult = false;
                        }
                    } else {
                        searchResult = false;
                    }
                    try {
                        if (searchResult) {
                            // The append stream writes after the existing bytes, and the meta file
                            // is left unchanged.
                            FileOutputStream appendStream = new FileOutputStream(hitFile, true);
                            fillFileInfo(data, hitFile);
                            return appendStream;
                        }
                        String newFileName = newDownloadFile.getAbsolutePath() + File.separator + data.getFileName(1);
                        FileOutputStream outputStream2 = new FileOutputStream(newFileName);
                        fillFileInfo(data, newFileName);
                        // A new file gets a fresh meta file. If writing it fails, the folder is
                        // removed and the stream closed, so no file is left without its record.
                        if (!writeMetaFile(data, newDownloadFile.getAbsolutePath() + File.separator + META_FILE_NAME)) {
                            Logger.warn(Const.substring("", 4));
                            if (deleteRecursive(newDownloadFile) == -14) {
                                Logger.warn(WorkFolder.startsWith(76, ""));
                            }
                            try {
                                outputStream2.close();
                            } catch (IOException e2) {
                                Logger.error(WorkFolder.startsWith(-89, ""), e2);
                            }
                            return null;
                        }
                        return outputStream2;
                    } catch (FileNotFoundException e) {
                        Logger.error(Const.substring("", 13), e);
                        if (deleteRecursive(newDownloadFile) == -14) {
                            Logger.warn(Const.substring("", 2457));
                        }
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lists the folder at target's slot 4 path page by page. Mode 1 includes every visible entry
     * and mode 2 only visible entries that are not regular files; hidden entries are left out in
     * both. Validation failures reply -1 or -14, and a missing folder replies -404 with target
     * marked -404. An interrupt replies -5, possibly after some pages were already sent.
     */
    private final void runListFolder() {
        if (this.target == null) {
            Logger.warn(WorkFolder.startsWith(3, ""));
            sendResult(-1, null);
        } else if ((this.mode != 1 && this.mode != 2) || this.pageSize <= 0) {
            Logger.warn(WorkFolder.startsWith(99, ""));
            sendResult(-1, null);
        } else if (this.target.getPath(4) == null || this.target.getPath(4).equals(Const.s2)) {
            Logger.warn(WorkFolder.startsWith(112, ""));
            sendResult(-14, null);
        } else if (!this.target.isFolder(4)) {
            Logger.warn(WorkFolder.startsWith(429, ""));
            sendResult(-14, null);
        } else {
            File folder = new File(this.target.getPath(4));
            if (!folder.exists()) {
                Logger.warn(Const.substring("", 693));
                this.target.setControlType(4, -404);
                sendResult(-404, null);
            } else if (folder.isFile()) {
                Logger.warn(Const.substring("", 94));
                sendResult(-14, null);
            } else {
                File[] children = folder.listFiles();
                if (isInterrupted()) {
                    sendResult(-5, null);
                } else if (children == null) {
                    Logger.warn(WorkFolder.startsWith(1275, ""));
                    sendResult(-14, null);
                } else {
                    for (int i = 0; i < children.length; i++) {
                        // Before anything is sent, a visible child that no longer exists, or a
                        // folder whose absolute path exceeds 1206 characters, aborts the listing
                        // with -28.
                        if (!children[i].isHidden() && (!children[i].exists()
                                || children[i].isDirectory() && children[i].getAbsolutePath().length() > 1206)) {
                            Logger.warn(Const.substring("", -21));
                            sendResult(-28, null);
                            return;
                        }
                    }
                    // The folder itself is counted as the first entry
                    int total;
                    // Mode 2 counts only visible folders, while mode 1 counts every visible entry.
                    // For example, 2 visible folders and 3 visible files give total 3 in mode 2
                    // and 6 in mode 1.
                    if (this.mode == 2) {
                        total = 1;
                        for (int i = 0; i < children.length; i++) {
                            if (children[i].isDirectory() && !children[i].isHidden()) {
                                total++;
                            }
                        }
                    } else {
                        total = 1;
                        for (int i = 0; i < children.length; i++) {
                            if (!children[i].isHidden()) {
                                total++;
                            }
                        }
                    }
                    // The capacity is the smaller of pageSize and total, which is the most one
                    // page can hold.
                    ArrayList<StorageData> page = new ArrayList<>(this.pageSize < total ? this.pageSize : total);
                    StorageData folderData = createStorageData(4, folder);
                    // With pageSize 1 the folder entry is sent on its own at once; otherwise it
                    // leads the first page.
                    if (this.pageSize == 1) {
                        sendResult(total, new StorageData[]{folderData});
                    } else {
                        page.add(folderData);
                    }
                    ArrayList<StorageData> entries = new ArrayList<>();
                    for (File child : children) {
                        if (isInterrupted()) {
                            sendResult(-5, null);
                            return;
                        }
                        if ((this.mode == 1 || this.mode == 2 && !child.isFile()) && !child.isHidden()) {
                            entries.add(createStorageData(4, child));
                        }
                    }
                    // Entries are sorted on slot 4 by StorageManager.sortFiles before paging, so
                    // pages arrive in that order.
                    new StorageManager().sortFiles(4, entries, 1);
                    // Entries are delivered in pages of pageSize, then an empty array marks the end
                    for (StorageData entry : entries) {
                        if (isInterrupted()) {
                            sendResult(-5, null);
                            return;
                        }
                        page.add(entry);
                        // Every full page is sent with arg1 equal to total. For example, mode 1
                        // with pageSize 3 and four visible files gives total 5 and the replies
                        // [folder, f1, f2], then [f3, f4], then 0 with an empty array.
                        if (page.size() >= this.pageSize) {
                            sendResult(total, page.toArray(new StorageData[page.size()]));
                            page.clear();
                        }
                    }
                    if (page.size() > 0) {
                        sendResult(total, page.toArray(new StorageData[page.size()]));
                    }
                    sendResult(0, new StorageData[0]);
                }
            }
        }
    }

    /**
     * Scans the per-fid folders under the upload path. It reports one StorageData for each folder
     * whose meta file is readable, names that folder and points to a file that still exists.
     * Folders failing a check are deleted, loose files and unlistable folders are skipped, and the
     * list is sent with 0.
     */
    private final void runListDownloaded() {
        try {
            if (this.mode != 2) {
                Logger.warn(Const.substring("", 2));
                sendResult(-1, null);
                return;
            }
            File[] folders = listUploadFiles(this.mode);
            if (folders == null) {
                Logger.warn(WorkFolder.startsWith(3, ""));
                sendResult(-14, null);
                return;
            }
            ArrayList<StorageData> list = new ArrayList<>();
            for (int i = 0; i < folders.length; i++) {
                if (isInterrupted()) {
                    sendResult(-5, null);
                    return;
                }
                if (folders[i].isFile()) {
                    continue;
                }
                File[] entries = folders[i].listFiles();
                if (entries == null) {
                    continue;
                }
                StorageData metaData = null;
                String metaPath = null;
                for (int j = 0; j < entries.length; j++) {
                    if (entries[j].getName() != null && entries[j].getName().equals(META_FILE_NAME)) {
                        metaPath = entries[j].getAbsolutePath();
                        if (metaPath != null) {
                            metaData = readMetaData(metaPath);
                        }
                        break;
                    }
                }
                // A folder is accepted only when its name equals the fid stored in its meta file.
                // Any other folder, including one without a meta file, is deleted below.
                if (metaPath != null && metaData != null && folders[i].getName().equals(metaData.getFid(2))) {
                    String path = metaData.getPath(8);
                    File file;
                    if (path != null && !path.equals(Const.s2)) {
                        file = new File(path);
                        if (!file.exists()) {
                            file = null;
                        }
                    } else {
                        file = null;
                    }
                    // In mode 2, a recorded file that no longer exists causes its folder to be
                    // deleted and skipped.
                    if (this.mode == 2 && file == null) {
                        if (deleteRecursive(folders[i]) == -14) {
                            Logger.warn(WorkFolder.startsWith(-4, ""));
                        }
                        continue;
                    }
                    if (file != null) {
                        // Slot 4 is refreshed from the existing file. Slot 2, read from the meta
                        // file, is then copied to slot 1 before the entry is listed.
                        fillFileInfo(metaData, path);
                    } else {
                        metaData.copySlot(8, 4);
                        metaData.setControlType(4, -404);
                    }
                    metaData.copySlot(2, 1);
                    list.add(metaData);
                } else {
                    Logger.warn(Const.substring("", 4) + folders[i].getName() + WorkFolder.startsWith(3213, "")
                            + (metaData == null ? Const.substring("", 4) : metaData.getFid(2)));
                    if (deleteRecursive(folders[i]) == -14) {
                        Logger.warn(WorkFolder.startsWith(4, ""));
                    }
                }
            }
            sendResult(0, list.toArray(new StorageData[list.size()]));
        } catch (StorageException unused) {
        }
    }

    /**
     * Accepts a name usable as a single path component: no '/', no platform separator, and not '.'
     * or '..'. For example, a.txt and a..b pass, while x/y and .. fail. null passes, so callers
     * check for null separately.
     */
    private static boolean isPlainName(String name) {
        if (name == null) {
            return true;
        }
        return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && !name.equals(".") && !name.equals("..");
    }

    /**
     * Builds the temporary name that deleteRecursive renames an entry to, from preName and the
     * current time formatted with a pattern from WorkFolder. It returns null if a StorageException
     * is raised.
     */
    private static String createBackupName(String preName) {
        try {
            Date now = new Date();
            String postFix = new SimpleDateFormat(WorkFolder.startsWith(235, "")).format(now);
            int dotPos = preName.lastIndexOf(46);
            if (dotPos <= 0 || preName.endsWith("")) {
                return preName + postFix;
            }
            return preName.substring(0, dotPos) + postFix + preName.substring(dotPos);
        } catch (StorageException unused) {
            return null;
        }
    }
}
