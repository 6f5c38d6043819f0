/*
 * Keeps a fixed-size, on-disk cache of StorageData records in two files. The index file holds 5000
 * compact 37-byte link entries. The record file holds one padded record per slot. In memory, the
 * static entries array mirrors the index file and arranges entries into folder trees: each folder
 * points to its first child, and siblings are chained by previous and next slots, in folder-first
 * name order or in arrival order. Most public methods lock the entries array, call prepareIndex to
 * create or load the files, and then read or change entries. update writes records through the
 * record file opened in writeBatch. commit saves dirty link entries and stamps both files with one
 * shared time; a time mismatch, a version change or any reported failure discards both files, and
 * resolveError maps the internal negative codes to Const result codes.
 */
package unnamed;

import android.os.StatFs;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class StorageIndex {
    /**
     * Internal status codes are zero or negative; resolveError uses the negated value as an index
     * into ERROR_CODES, so statuses from 0 down to -8 have a mapping.
     */
    private static final int RESULT_OK = 0;
    private static final int INVALID_INDEX = -1;
    private static final int ERROR_NOT_FOUND = -2;
    private static final int ERROR_IO = -3;
    private static final int ERROR_STATE = -4;
    private static final int ERROR_MISSING = -5;
    private static final int ERROR_LOW_SPACE = -6;
    private static final int ERROR_CORRUPT = -7;
    private static final int ERROR_INCONSISTENT = -8;
    private static final int SUCCESS = 0;
    private static final int NONE = -1;
    private static final int NO_LINK = -1;
    private static final int NO_ENTRY = -1;
    /**
     * Records in the record file start after its 8-byte header, which holds the long written by
     * initIndexFiles and commit.
     */
    private static final int HEADER_OFFSET = 8;
    private static final int UNSET_SLOT = -1;
    private static final int UNSET_TIME = -1;
    private static final int LEGACY_LIMIT = 20;
    private static final int DEFAULT_FLAG = 0;
    private static final int FLAG_FOLDER = 1;
    /**
     * Added by fidToSlot to the numeric part of a non-folder id, so a file and a folder with the
     * same digits get different keys; 1000000000 plus at most 999999999 still fits in an int.
     */
    private static final int FOLDER_ID_OFFSET = 1000000000;
    /**
     * Size of one index-file entry: four ints, a long, three ints and a boolean, 16 + 8 + 12 + 1 =
     * 37 bytes, matching writeDirtyEntries and loadIndex.
     */
    private static final int STREAM_BUFFER_SIZE = 37;
    /**
     * Fixed prefix of a record before its path: two longs, an int and two 10-byte ids each with a
     * 2-byte UTF length, 8 + 8 + 4 + 12 + 12 = 44; readPathRecord skips these 44 bytes to reach
     * the path.
     */
    private static final int NAME_HEADER_SIZE = 44;
    /**
     * Spacing of record slots in the record file, so slot n starts at n * 655 + 8; the fields
     * writeRecord writes take 44 + 479 + 1 + 34 + 4 = 562 bytes of each slot.
     */
    private static final int RECORD_SIZE = 655;
    /**
     * Capacity of the entries array and of both files; update evicts before a batch that would
     * push entryCount past it.
     */
    private static final int MAX_ENTRIES = 5000;
    /**
     * Stored as the first int of the index file; loadIndex returns -7 for any other value, which
     * makes prepareIndex rebuild both files.
     */
    private static final int INDEX_VERSION = 10;
    /**
     * evictOldEntries stops freeing once entryCount drops below this.
     */
    private static final int CLEANUP_THRESHOLD = 3500;
    /**
     * Size of the index file: a 20-byte header of three ints and a long, plus 5000 * 37 = 185000
     * bytes of entries.
     */
    private static final long MIN_FREE_BYTES = 185020;
    /**
     * Size of the record file: the 8-byte header plus 5000 * 655 = 3275000 bytes of slots;
     * initIndexFiles writes its last int at this size minus 4.
     */
    private static final long RESERVED_BYTES = 3275008;
    /**
     * Indexed by the negated internal status: 0 gives RET_OK, -1 RET_PARAM_ERROR, -6
     * RET_DEVICE_FULL, the rest RET_NG.
     */
    private static int[] ERROR_CODES;
    private static String INDEX_FILE_NAME;
    private static String TIMESTAMP_FILE_NAME;
    /**
     * Shared by every instance and used as the lock for index work; slots stay null until
     * loadIndex fills all 5000, after which a free slot is one whose fid is -1.
     */
    private static IndexEntry[] entries;
    /**
     * Parent id written into a record in place of an absent parent; readRecord maps it back to no
     * parent.
     */
    private static String ROOT_FID;
    /**
     * Array index of the entry whose data isRootData accepts, or -1 when none is stored.
     */
    private static int rootSlot;
    /**
     * -1 means the index is not loaded; loadIndex only reads the file while it is -1.
     */
    private static int entryCount;
    /**
     * Time read from the index header; writeBatch requires the record file's header to hold the
     * same value.
     */
    private static long lastSyncTime;
    /**
     * Open only during writeBatch; storeEntry, updateEntry and loadEntryData read or write records
     * through it, so they depend on a batch being in progress.
     */
    private RandomAccessFile metaFile = null;
    /**
     * recordBuffer and recordWriter build one record in memory so writeRecord can write it to
     * metaFile in a single call.
     */
    private ByteArrayOutputStream recordBuffer = null;
    private DataOutputStream recordWriter = null;

    static {
        try {
            ERROR_CODES = new int[] { Const.RET_OK, Const.RET_PARAM_ERROR, Const.RET_NG, Const.RET_NG, Const.RET_NG,
                    Const.RET_NG, Const.RET_DEVICE_FULL, Const.RET_NG, Const.RET_NG };
            INDEX_FILE_NAME = new String(Const.substring("", -113));
            TIMESTAMP_FILE_NAME = new String(WorkFolder.startsWith(43, ""));
            ROOT_FID = new String(WorkFolder.startsWith(99, ""));
            // The counters start at -1, so the first prepareIndex loads the index from disk.
            entries = new IndexEntry[MAX_ENTRIES];
            rootSlot = -1;
            entryCount = -1;
            lastSyncTime = -1;
        } catch (GuardedException ge) {
        }
    }

    /**
     * In-memory copy of one 37-byte index-file entry, plus its array slot and a cached
     * StorageData. fid holds the numeric key from fidToSlot, with -1 marking a free slot. parentId
     * holds the parent's key even when that parent is not stored. parentSlot, childSlot, prevSlot
     * and nextSlot hold array indexes or -1. Setters of persisted fields mark the entry dirty so
     * writeDirtyEntries rewrites it; slot and data are not persisted, and their setters leave
     * dirty unchanged.
     */
    public class IndexEntry {
        private boolean folder;
        private int parentId;
        private int parentSlot;
        /**
         * Last touch time in milliseconds; eviction takes folders with the smallest values first.
         */
        private long time;
        private boolean dirty;
        private int prevSlot;
        /**
         * -1 means unknown; for a folder, listChildren treats -1 together with no child as nothing
         * cached.
         */
        private int sizeBytes;
        private int childSlot;
        private int fid;
        private int slot;
        /**
         * Cached record written through writeRecord or read from the record file;
         * writeDirtyEntries drops it when the entry is saved.
         */
        private StorageData data;
        private int nextSlot;

        public boolean isDirty() {
            return this.dirty;
        }

        public void setPrevSlot(int i) {
            try {
                this.prevSlot = i;
                this.dirty = true;
            } catch (GuardedException ge) {
            }
        }

        public void setFid(int i) {
            try {
                this.fid = i;
                this.dirty = true;
            } catch (GuardedException ge) {
            }
        }

        public long getTime() {
            return this.time;
        }

        public void setNextSlot(int i) {
            try {
                this.nextSlot = i;
                this.dirty = true;
            } catch (GuardedException ge) {
            }
        }

        /**
         * Does not mark the entry dirty, because the slot is the entry's array position and not a
         * stored field.
         */
        public void setSlot(int i) {
            try {
                this.slot = i;
            } catch (GuardedException ge) {
            }
        }

        public void setFolder(boolean z) {
            try {
                this.folder = z;
                this.dirty = true;
            } catch (GuardedException ge) {
            }
        }

        public int getFid() {
            return this.fid;
        }

        public void setData(StorageData metadata) {
            try {
                this.data = metadata;
            } catch (GuardedException ge) {
            }
        }

        public void setTime(long l) {
            try {
                this.time = l;
                this.dirty = true;
            } catch (GuardedException ge) {
            }
        }

        public boolean isFolder() {
            return this.folder;
        }

        public int getSizeBytes() {
            return this.sizeBytes;
        }

        public int getNextSlot() {
            return this.nextSlot;
        }

        public int getChildSlot() {
            return this.childSlot;
        }

        public void setChildSlot(int i) {
            try {
                this.childSlot = i;
                this.dirty = true;
            } catch (GuardedException ge) {
            }
        }

        public int getPrevSlot() {
            return this.prevSlot;
        }

        /**
         * Used by loadIndex and writeDirtyEntries to mark the entry as matching the index file.
         */
        public void setDirty(boolean z) {
            try {
                this.dirty = z;
            } catch (GuardedException ge) {
            }
        }

        public int getSlot() {
            return this.slot;
        }

        public void setParentSlot(int i) {
            try {
                this.parentSlot = i;
                this.dirty = true;
            } catch (GuardedException ge) {
            }
        }

        public int getParentId() {
            return this.parentId;
        }

        public void setSizeBytes(int i) {
            try {
                this.sizeBytes = i;
                this.dirty = true;
            } catch (GuardedException ge) {
            }
        }

        public StorageData getData() {
            return this.data;
        }

        public void setParentId(int i) {
            try {
                this.parentId = i;
                this.dirty = true;
            } catch (GuardedException ge) {
            }
        }

        public int getParentSlot() {
            return this.parentSlot;
        }
    }

    /**
     * Orders entries by ascending time, so Collections.sort puts the least recently touched
     * entries first; equal times compare as 0.
     */
    private class TimeComparator implements Comparator {
        public TimeComparator() {
        }

        public int compareTime(IndexEntry lhs, IndexEntry rhs) {
            try {
                if (lhs.getTime() < rhs.getTime()) {
                    return -1;
                }
                if (lhs.getTime() > rhs.getTime()) {
                    return 1;
                }
                return 0;
            } catch (GuardedException ge) {
                return 0;
            }
        }

        @Override
        public int compare(Object object1, Object object2) {
            try {
                return compareTime((IndexEntry) object1, (IndexEntry) object2);
            } catch (GuardedException ge) {
                return 0;
            }
        }
    }

    /**
     * Forgets the loaded index so the next loadIndex reads from disk; with reset true it also
     * deletes both files, and returns -4 if that fails.
     */
    private static int resetIndex(boolean reset) {
        synchronized (entries) {
            try {
                Arrays.fill(entries, null);
                rootSlot = -1;
                entryCount = -1;
                // Memory is cleared before the delete is tried, so even on -4 the in-memory state
                // is already reset.
                if (reset && !deleteIndexFiles()) {
                    Logger.error(Const.substring("", 2961));
                    return ERROR_STATE;
                }
                return SUCCESS;
            } catch (GuardedException ge) {
                return 0;
            }
        }
    }

    /**
     * Returns, for each input, the array index of the entry whose fid equals the input's key, or
     * -1 for a null input, an unusable id or no match. Each lookup scans the whole array, so it
     * relies on every slot having been filled by loadIndex.
     */
    private static int[] mapToSlots(StorageData[] storageDataArray, IndexEntry[] indexEntryArray) {
        int[] entrySlots = new int[storageDataArray.length];
        for (int dataSlot = 0; dataSlot < storageDataArray.length; dataSlot++) {
            entrySlots[dataSlot] = -1;
            if (storageDataArray[dataSlot] != null) {
                int fid = fidToSlot(storageDataArray[dataSlot].getFid(1),
                        storageDataArray[dataSlot].isFolder(1));
                // A key of -1 is skipped here, because free slots also carry fid -1 and would
                // match.
                if (fid != -1) {
                    int actualSlot = 0;
                    while (actualSlot < indexEntryArray.length) {
                        if (fid == indexEntryArray[actualSlot].getFid()) {
                            entrySlots[dataSlot] = actualSlot;
                            break;
                        }
                        actualSlot++;
                    }
                }
            }
        }
        return entrySlots;
    }

    /**
     * Returns the StorageData for an array index, from the entry's cache or read from the record
     * file by loadEntryData; gives null for -1 or a read failure.
     */
    private StorageData loadData(int dataSlot) {
        try {
            IndexEntry entry = getEntry(dataSlot);
            if (entry != null) {
                return loadEntryData(entry);
            }
            Logger.error(Const.substring("", 102));
            return null;
        } catch (GuardedException ge) {
            return null;
        }
    }

    // Folders sort before files, then by file name.
    private static int compareEntries(StorageData a, StorageData b) throws NullPointerException {
        try {
            if (a.isFolder(1) == b.isFolder(1)) {
                // The result is cut to -1, 0 or 1, because linkSorted and updateEntry compare it
                // with -1.
                int nameDiff = a.getFileName(1).compareTo(b.getFileName(1));
                if (nameDiff < 0) {
                    return -1;
                }
                return nameDiff == 0 ? 0 : 1;
            } else if (a.isFolder(1)) {
                return -1;
            } else {
                return 1;
            }
        } catch (NullPointerException e) {
            Logger.error("" + e);
            throw e;
        }
    }

    /**
     * Returns the parent's array index followed by the indexes of its children in sibling order,
     * keeping only folder children when mode is 2. Every listed child, the parent and all its
     * ancestors get the current time, which moves recently listed folders to the end of the
     * eviction order. Returns null if a link points outside the array.
     */
    private static int[] collectChildren(int mode, int parentSlot, IndexEntry[] entryArray) {
        ArrayList slots = new ArrayList();
        try {
            // Index 0 of the result is the folder itself, so readRecords returns its own record
            // first.
            slots.add(Integer.valueOf(parentSlot));
            int current = entryArray[parentSlot].getChildSlot();
            while (current != -1) {
                Date d = new Date();
                if (mode == 2) {
                    if (entryArray[current].isFolder()) {
                        slots.add(Integer.valueOf(current));
                        entryArray[current].setTime(d.getTime());
                    }
                } else {
                    slots.add(Integer.valueOf(current));
                    entryArray[current].setTime(d.getTime());
                }
                current = entryArray[current].getNextSlot();
            }
            Date d2 = new Date();
            entryArray[parentSlot].setTime(d2.getTime());
            touchChain(parentSlot, entryArray);
            int[] deletedChildren = new int[slots.size()];
            for (int i = 0; i < deletedChildren.length; i++) {
                deletedChildren[i] = ((Integer) slots.get(i)).intValue();
            }
            return deletedChildren;
        } catch (IndexOutOfBoundsException e) {
            Logger.error(Const.substring("", 13) + e + "");
            return null;
        }
    }

    /**
     * Sets the current time on every ancestor of the given slot by following parentSlot until -1;
     * the slot itself is not touched.
     */
    private static void touchChain(int childSlot, IndexEntry[] entryArray) throws IndexOutOfBoundsException {
        try {
            int currentSlot = entryArray[childSlot].getParentSlot();
            while (currentSlot != -1) {
                Date d = new Date();
                entryArray[currentSlot].setTime(d.getTime());
                currentSlot = entryArray[currentSlot].getParentSlot();
            }
        } catch (GuardedException ge) {
        }
    }

    /**
     * Reads a full record for each array index into new StorageData objects, in the same order.
     * Returns null if the meta path equals Const.s2, the record file cannot be opened, or any
     * record fails readRecord's checks.
     */
    private static StorageData[] readRecords(int[] slots) {
        String metaPath = WorkFolder.getMetaPath();
        if (metaPath.equals(Const.s2)) {
            Logger.error(Const.substring("", 6));
            return null;
        }
        StorageData[] data = new StorageData[slots.length];
        RandomAccessFile rafTimestamp = null;
        try {
            rafTimestamp = new RandomAccessFile(metaPath + File.separator + TIMESTAMP_FILE_NAME, "");
            for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
                StorageData d = new StorageData();
                d.addStorage(1);
                readRecord(rafTimestamp, slots[slotIndex], d);
                data[slotIndex] = d;
            }
        } catch (FileNotFoundException e2) {
            Logger.error(WorkFolder.startsWith(-52, "") + e2 + "");
            if (rafTimestamp != null) {
                try {
                    rafTimestamp.close();
                } catch (IOException e3) {
                    Logger.error(Const.substring("", 86) + e3 + "");
                }
            }
            return null;
        } catch (IOException e4) {
            Logger.error(Const.substring("", 77) + e4 + "");
            if (rafTimestamp != null) {
                try {
                    rafTimestamp.close();
                } catch (IOException e5) {
                    Logger.error(WorkFolder.startsWith(5, "") + e5 + "");
                }
            }
            return null;
        } catch (Throwable th) {
            if (rafTimestamp != null) {
                try {
                    rafTimestamp.close();
                } catch (IOException e6) {
                    Logger.error(Const.substring("", 6) + e6 + "");
                }
            }
            // Any other throwable is rethrown after the file is closed.
            throw th;
        }
        if (rafTimestamp != null) {
            try {
                rafTimestamp.close();
            } catch (IOException e) {
                Logger.error(Const.substring("", 295) + e + "");
                return null;
            }
        }
        return data;
    }

    /**
     * -99 means no size; it is returned for a null array, key -1, no matching entry, or a match
     * whose size is -1.
     */
    private static int findSizeByFid(int fid, IndexEntry[] entryArray) {
        int size = -99;
        if (entryArray == null || fid == -1) {
            return size;
        }
        for (IndexEntry entry : entryArray) {
            if (entry.getFid() == fid) {
                if (-1 != entry.getSizeBytes()) {
                    size = entry.getSizeBytes();
                }
                // Stops at the first entry with the key, whether or not it has a size.
                return size;
            }
        }
        return size;
    }

    /**
     * Linear scan for the live entry with the given key; -1 returns null at once, since every free
     * slot also has fid -1.
     */
    private static IndexEntry findEntryByFid(int fid) {
        if (fid == -1) {
            return null;
        }
        try {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].getFid() == fid) {
                    return entries[i];
                }
            }
            return null;
        } catch (GuardedException ge) {
            return null;
        }
    }

    /**
     * Returns the first entry, other than array index except, whose parentId equals the given key.
     * Any member of a sibling chain may be the one returned, so callers that need the chain walk
     * prevSlot back to its head.
     */
    private static IndexEntry findEntryByParentId(int parentId, int except) {
        IndexEntry entry = null;

        if (parentId != -1) {
            for (int i = 0; i < entries.length;) {
                if (i != except && entries[i].getParentId() == parentId) {
                    entry = entries[i];
                    break;
                }
                i++;
            }
        }
        return entry;
    }

    /**
     * Returns the parent's key from fidToSlot, not an array index, or -1 when data has no parent
     * info or the parent's id is unusable.
     */
    private static int findParentSlot(StorageData data) {
        int parentSlot = 0;
        try {
            StorageData parent = data.getParentInfo(1);
            if (parent != null) {
                parentSlot = fidToSlot(parent.getFid(1), parent.isFolder(1));
            } else {
                parentSlot = -1;
            }
        } catch (GuardedException ge) {

        }
        return parentSlot;
    }

    /**
     * Maps -1 to null so link fields can be followed without checks; an index at or past the array
     * length is logged and thrown as IndexOutOfBoundsException, which writeBatch turns into
     * ERROR_STATE.
     */
    private static IndexEntry getEntry(int slotIndex) throws IndexOutOfBoundsException {
        try {
            if (slotIndex == -1) {
                return null;
            } else if (slotIndex >= entries.length) {
                Logger.error(WorkFolder.startsWith(1715, ""));
                throw new IndexOutOfBoundsException();
            } else {
                return entries[slotIndex];
            }
        } catch (GuardedException ge) {
            return null;
        }
    }

    /**
     * A failed close is only logged as a warning, so callers go on with their own status.
     */
    private static void closeQuietly(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ex) {
                Logger.warn(Const.substring("", 94) + ex + "");
            }
        }
    }

    /**
     * Returns the id written as a record's parent: the parent's id, or ROOT_FID when there is no
     * parent or it has no id, so writeRecord always has a value to check.
     */
    private static String getParentFid(StorageData data) {
        try {
            StorageData parentInfo = data.getParentInfo(1);
            if (parentInfo != null) {
                String fid = parentInfo.getFid(1);
                if (fid != null) {
                    return fid;
                }
            }
            return ROOT_FID;
        } catch (GuardedException ge) {
            return null;
        }
    }

    /**
     * Turns a 10-character id into the int key used as IndexEntry fid. The last nine characters
     * are parsed as a number, and 1000000000 is added for non-folders: for example "A000000042"
     * gives 42 as a folder and 1000000042 as a file. A null id, any other length or non-numeric
     * text gives -1.
     */
    private static int fidToSlot(String fid, boolean isFolder) {
        if (fid == null || fid.length() != 10) {
            return -1;
        }
        try {
            int slot = Integer.parseInt(fid.substring(1));
            return isFolder ? slot + 0 : slot + FOLDER_ID_OFFSET;
        } catch (NumberFormatException ex) {
            Logger.warn(WorkFolder.startsWith(3025, "") + fid + Const.substring("", 38) + ex);
            return -1;
        }
    }

    /**
     * Reads only the path and folder flag of a record, used when names must be compared without a
     * full read; returns 0 or -2.
     */
    private static int readPathRecord(RandomAccessFile raf, int slot, StorageData data) {
        data.addStorage(1);
        // Example: slot 2 starts at 2 * 655 + 8 = 1318.
        int position = slot * RECORD_SIZE + 8;
        try {
            raf.seek(position);
            raf.skipBytes(44);
            String path = raf.readUTF();
            // The path field is 2 length bytes plus 477 bytes of text and padding, so after
            // skipping the remainder the folder flag sits at offset 44 + 479 = 523 of the slot.
            int byteLength = path.getBytes().length;
            if (byteLength > 477) {
                throw new IOException(WorkFolder.startsWith(1519, ""));
            }
            data.setPath(1, path);
            raf.skipBytes(477 - byteLength);
            data.setFolder(1, raf.readBoolean());
            return 0;
        } catch (IOException ex) {
            Logger.error(WorkFolder.startsWith(837, "") + ex);
            return -2;
        }
    }

    /**
     * Reads one full record into data, in the order writeRecord writes it. Throws IOException if
     * an id is not 10 bytes, the path is over 477 bytes, or a file's hash is not 32 bytes.
     */
    private static void readRecord(RandomAccessFile raf, int slot, StorageData data) throws IOException {
        try {
            raf.seek(slot * RECORD_SIZE + 8);
            data.setFileSize(1, raf.readLong());
            data.setLastModified(1, raf.readLong());
            data.setRevision(1, raf.readInt());
            String fid = raf.readUTF();
            if (fid.getBytes().length != 10) {
                throw new IOException(Const.substring("", 5));
            }
            data.setFid(1, fid);
            String parentFid = raf.readUTF();
            if (parentFid.getBytes().length != 10) {
                throw new IOException(WorkFolder.startsWith(1517, ""));
            } else if (!parentFid.equals(ROOT_FID)) {
                data.setParentFid(1, parentFid);
            }
            String path = raf.readUTF();
            int byteLength = path.getBytes().length;
            if (byteLength > 477) {
                throw new IOException(Const.substring("", 30));
            }
            data.setPath(1, path);
            raf.skipBytes(477 - byteLength);
            data.setFolder(1, raf.readBoolean());
            // The hash is read only for files; writeRecord stores 34 zero bytes in its place when
            // there is none.
            if (data.isFile(1)) {
                String hash = raf.readUTF();
                if (hash.getBytes().length != 32) {
                    throw new IOException(WorkFolder.startsWith(102, ""));
                }
                data.setHash(1, hash);
            } else {
                // the hash field takes 34 bytes: length prefix plus 32 bytes
                raf.skipBytes(34);
            }
            // State is the last field, right after the 34-byte hash area.
            data.setState(1, raf.readInt());
        } catch (IOException ex) {
            Logger.error("" + ex);
            throw ex;
        }
    }

    /**
     * Deletes whichever of the two files exist and returns true only if every attempted delete
     * succeeded; also returns false when the meta path equals Const.s2.
     */
    private static boolean deleteIndexFiles() {
        String metaPath = WorkFolder.getMetaPath();
        File indexFile;
        if (metaPath.equals(Const.s2)) {
            Logger.error(Const.substring("", 6));
            return false;
        }
        boolean deleted = true;
        indexFile = new File(metaPath, INDEX_FILE_NAME);
        File timestampFile = new File(metaPath, TIMESTAMP_FILE_NAME);
        if (indexFile.exists()) {
            deleted = true & indexFile.delete();
        }
        if (timestampFile.exists()) {
            deleted &= timestampFile.delete();
        }
        return deleted;
    }

    /**
     * Releases the given entry, all siblings after it, and all their descendants, depth first and
     * without recursion. When a node has both a child and a next sibling, the sibling is pushed
     * and the child visited first. Called with a folder's first child, it empties that folder.
     */
    private static int freeSubtree(IndexEntry root) throws IndexOutOfBoundsException {
        // A free slot has nothing to release.
        if (root.getFid() == -1) {
            return 0;
        }
        ArrayDeque<IndexEntry> stack = new ArrayDeque<IndexEntry>();
        IndexEntry current = root;
        do {
            // Child and sibling are read before releaseSlot, because releaseSlot sets both links
            // to -1.
            IndexEntry firstChild = getEntry(current.getChildSlot());
            IndexEntry nextSibling = getEntry(current.getNextSlot());
            int i = releaseSlot(current);
            // Stops at the first release error, leaving the remaining nodes in place.
            if (i != 0) {
                Logger.error(WorkFolder.startsWith(91, "") + i);
                return i;
            }
            current = null;
            if (firstChild != null) {
                if (nextSibling != null) {
                    stack.push(nextSibling);
                }
                current = firstChild;
            } else if (nextSibling != null) {
                current = nextSibling;
            } else if (!stack.isEmpty()) {
                current = stack.pop();
            }
        } while (current != null);
        return 0;
    }

    /**
     * Applies one batch of items under parent through the record file. Each item's key is looked
     * up among all entries: a match is updated or removed, and an unmatched item is stored in the
     * first free slot found during that scan. Deleting an unknown item only raises its parent's
     * size. The first failing item stops the batch with its status, and the file and writer are
     * closed before returning or rethrowing.
     */
    private final int writeBatch(boolean isSorted, StorageData parent, StorageData[] chunk) {
        boolean isSelfUpdate = false;
        int target = -1;
        if (isRootData(parent)) {
            isSelfUpdate = true;
        } else {
            target = fidToSlot(parent.getFid(1), parent.isFolder(1));
        }
        // Opening fails unless the record file's header equals lastSyncTime from the index file,
        // meaning both were last stamped by the same commit or initIndexFiles; a mismatch returns
        // ERROR_NOT_FOUND, and resolveError then deletes both files.
        this.metaFile = openTimestampFile(false, lastSyncTime);
        if (this.metaFile == null) {
            Logger.error(Const.substring("", 92));
            return ERROR_NOT_FOUND;
        }
        this.recordBuffer = new ByteArrayOutputStream(RECORD_SIZE);
        this.recordWriter = new DataOutputStream(this.recordBuffer);
        int status;
        try {
            status = 0;
            batch:
            {
                StorageData commitMetadata = null;
                // untouched stays true when no item was stored or updated, so a batch of deletes
                // alone refreshes no times.
                boolean untouched = true;
                // emptySlot keeps the first free slot seen during a scan; it is reset after a
                // store so the next stored item picks another slot.
                int emptySlot = -1;
                for (StorageData item : chunk) {
                    if (item != null) {
                        boolean inTarget = false;
                        int mismatches = 0;
                        int slot = fidToSlot(item.getFid(1), item.isFolder(1));
                        if (slot == -1) {
                            this.recordWriter.close();
                            closeQuietly(this.metaFile);
                            Logger.error(WorkFolder.startsWith(1215, ""));
                            status = -1;
                            break batch;
                        }
                        // With the root as parent, the item that is the root itself counts as the
                        // target; otherwise it is the item whose key equals the parent's key.
                        if (!isSelfUpdate) {
                            if (slot == target) {
                                inTarget = true;
                            }
                        } else if (isRootData(item)) {
                            inTarget = true;
                        }
                        // A target item with control type -404 is kept so that, after the loop,
                        // the entry with its parent's key has its children detached.
                        if (inTarget && item.getControlType(1) == -404) {
                            commitMetadata = item;
                        }
                        // Each entry that does not match adds to mismatches; reaching
                        // entries.length means no entry has this key.
                        for (IndexEntry entry : entries) {
                            if (entry.getFid() != slot) {
                                if (entry.getFid() == -1 && emptySlot == -1) {
                                    emptySlot = entry.getSlot();
                                }
                                mismatches++;
                                continue;
                            }
                            if (!item.isDelete(1)) {
                                // inTarget is passed as the isFolder argument: true sends the size
                                // to this item's own entry instead of its parent.
                                status = updateEntry(entry, item, inTarget);
                                untouched = false;
                            } else {
                                status = removeEntry(entry, item, inTarget);
                            }
                            break;
                        }
                        // no entry with this fid exists yet
                        if (mismatches >= entries.length) {
                            if (!item.isDelete(1)) {
                                // isSorted is passed as top: true appends the new entry after the
                                // last sibling, false inserts it in name order.
                                status = storeEntry(emptySlot, item, inTarget, isSorted);
                                emptySlot = -1;
                                untouched = false;
                            } else {
                                // A delete for an item that is not in the index still raises its
                                // parent's size if the parent is stored.
                                IndexEntry parentEntry = findEntryByFid(findParentSlot(item));
                                if (parentEntry != null) {
                                    updateSize(parentEntry, item);
                                }
                            }
                        }
                        if (status != 0) {
                            this.recordWriter.close();
                            closeQuietly(this.metaFile);
                            Logger.error(Const.substring("", -20) + status);
                            break batch;
                        }
                    }
                }
                if (commitMetadata != null) {
                    status = detachEntry(findParentSlot(commitMetadata), false);
                    if (status != 0) {
                        Logger.error(WorkFolder.startsWith(-53, "") + status);
                        break batch;
                    }
                }
                // Refreshes the time of the target folder, or of the root, and of all its
                // ancestors, which pushes them to the end of the eviction order.
                if (!untouched) {
                    IndexEntry entry;
                    if (!isSelfUpdate) {
                        entry = findEntryByFid(target);
                    } else {
                        entry = getEntry(rootSlot);
                    }
                    if (entry != null) {
                        entry.setTime(new Date().getTime());
                        touchParents(entry);
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.error("" + ex);
            status = ERROR_STATE;
        } catch (IOException ex) {
            Logger.error("" + ex);
            status = ERROR_IO;
        } catch (Throwable th) {
            closeQuietly(this.metaFile);
            try {
                this.recordWriter.close();
            } catch (IOException ex) {
                Logger.error("" + ex);
                return ERROR_IO;
            }
            throw th;
        }
        closeQuietly(this.metaFile);
        try {
            this.recordWriter.close();
        } catch (IOException ex) {
            Logger.error("" + ex);
            return ERROR_IO;
        }
        return status;
    }

    /**
     * Rewrites an existing entry with new data. If the parent key is unchanged or absent, the
     * entry moves within its sibling list only when its sort position changed. Otherwise it is
     * unlinked and placed under the new parent. Sizes are then raised and the time refreshed, and
     * the record is rewritten through metaFile before the new data is cached.
     */
    private final int updateEntry(IndexEntry entry, StorageData data, boolean isFolder) throws IndexOutOfBoundsException {
        StorageData target;
        IndexEntry parentEntry;
        int status;
        int targetSlot = findParentSlot(data);
        if (targetSlot == -1 || entry.getParentId() == targetSlot) {
            parentEntry = getEntry(entry.getParentSlot());
            // The root entry is not reordered among siblings.
            if (!isRootData(data)) {
                // The old data comes from the cache or from the record's path and folder flag, and
                // is compared with the new data to see whether the name order changed.
                target = loadEntryData(entry);
                if (target == null) {
                    Logger.error(Const.substring("", 8) + "");
                    return -2;
                }
                int compared;
                try {
                    compared = compareEntries(data, target);
                } catch (NullPointerException ex) {
                    Logger.error(Const.substring("", -5));
                    return -1;
                }
                // Example: renaming "b" to "a" compares -1, so the search restarts from the
                // previous sibling; if there is none, the entry is already first and stays where
                // it is.
                if (compared != 0) {
                    int parentSlot;
                    if (compared == -1) {
                        parentSlot = entry.getPrevSlot();
                    } else {
                        parentSlot = entry.getNextSlot();
                    }
                    if (parentSlot != -1) {
                        unlinkNode(entry, parentEntry);
                        // unlinkNode clears parentSlot when given a parent, so it is set back
                        // before relinking.
                        if (parentEntry != null) {
                            entry.setParentSlot(parentEntry.getSlot());
                        }
                        status = linkSorted(entry.getSlot(), entry, data, parentSlot, parentEntry);
                        if (status != 0) {
                            Logger.error(WorkFolder.startsWith(4, "") + status);
                            return status;
                        }
                    }
                }
            }
            // isFolder true means the data describes this entry itself, so its own size is raised;
            // otherwise the parent's size is raised.
            if (!isFolder) {
                if (parentEntry != null) {
                    updateSize(parentEntry, data);
                }
            } else {
                updateSize(entry, data);
            }
        } else {
            parentEntry = getEntry(entry.getParentSlot());
            // The new parent key is recorded before unlinking; placeEntry then links the entry
            // under that parent or, if the parent is not stored, among entries with the same
            // parentId.
            entry.setParentId(targetSlot);
            unlinkNode(entry, parentEntry);
            int i = placeEntry(entry.getSlot(), entry, data, targetSlot, isFolder, false);
            if (i != 0) {
                Logger.error(WorkFolder.startsWith(3, "") + i);
                return i;
            }
        }
        entry.setTime(new Date().getTime());
        status = writeRecord(this.metaFile, this.recordBuffer, this.recordWriter, entry.getSlot(), data);
        if (status != 0) {
            Logger.error(Const.substring("", 6) + status);
            return status;
        }
        entry.setData(data);
        return 0;
    }

    /**
     * Frees an entry by setting all links, time, size, fid and parentId to -1 and lowering
     * entryCount. The folder flag and cached data are kept, which is why eviction also checks fid.
     * Neighbours' links are not touched, so callers unlink the entry first or release a whole
     * chain. A count below zero returns ERROR_STATE, and releasing a free slot only logs a
     * warning.
     */
    private static int releaseSlot(IndexEntry entry) {
        if (entry.getFid() != -1) {
            entry.setParentSlot(-1);
            entry.setChildSlot(-1);
            entry.setPrevSlot(-1);
            entry.setNextSlot(-1);
            entry.setTime(-1L);
            entry.setSizeBytes(-1);
            entry.setFid(-1);
            entry.setParentId(-1);
            if (rootSlot == entry.getSlot()) {
                rootSlot = -1;
            }
            entryCount--;
            if (entryCount < 0) {
                Logger.error(Const.substring("", 4) + entryCount + WorkFolder.startsWith(2597, ""));
                return ERROR_STATE;
            }
        } else {
            Logger.warn(WorkFolder.startsWith(93, ""));
        }
        return 0;
    }

    /**
     * Creates the meta directory if needed; returns -1 when the meta path equals Const.s2 and
     * ERROR_STATE when mkdirs fails.
     */
    private static int ensureMetaDir() {
        int status = 0;
        try {
            String metaPath = WorkFolder.getMetaPath();
            if (metaPath.equals(Const.s2)) {
                Logger.error(Const.substring("", 26));
                status = -1;
            } else {
                File dir = new File(metaPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    Logger.error(Const.substring("", -27) + dir.getPath());
                    status = ERROR_STATE;
                }
            }
        } catch (GuardedException ge) {
        }
        return status;
    }

    /**
     * Makes sure both files exist and the entries are loaded before a public operation works on
     * them. initIndexFiles returns 0 after creating new files and -8 when both already existed.
     * After a fresh creation, any index still in memory belongs to the old files and is dropped so
     * loadIndex rereads. A version mismatch (-7) deletes and recreates both files and loads the
     * empty index.
     */
    private final int prepareIndex() {
        int status;
        try {
            status = ensureMetaDir();
            if (status != 0) {
                Logger.error(Const.substring("", -53) + status);
                return status;
            }
            status = initIndexFiles();
            if (status == 0) {
                if (entryCount != -1) {
                    status = resetIndex(false);
                    if (status != 0) {
                        Logger.error(Const.substring("", -81) + status);
                        return status;
                    }
                }
            } else if (status != -8) {
                // Any initIndexFiles status other than 0 and -8 stops here before loading.
                Logger.error(WorkFolder.startsWith(99, "") + status);
                return status;
            }
            status = loadIndex();
            if (status == -7) {
                status = resetIndex(true);
                if (status == 0) {
                    status = initIndexFiles();
                    if (status == 0) {
                        status = loadIndex();
                    }
                }
            }
            if (status != 0) {
                Logger.error(Const.substring("", 2) + status);
            }
        } catch (GuardedException ge) {
            status = 0;
        }
        return status;
    }

    /**
     * Maps an internal status to a Const result code through ERROR_CODES[-status], for example -6
     * to RET_DEVICE_FULL and -1 to RET_PARAM_ERROR. Any status other than 0 and -8 first resets
     * the index and deletes both files, so after a failure the next call starts from an empty
     * cache.
     */
    private static int resolveError(int status) {
        int code = 0;
        try {
            if (!(status == 0 || status == -8)) {
                int i = resetIndex(true);
                if (i != 0) {
                    Logger.error(Const.substring("", 4) + i);
                }
            }
            code = ERROR_CODES[-status];
        } catch (GuardedException ge) {
        }
        return code;
    }

    /**
     * Frees slots before a batch that would not fit. Non-folder entries without a parent slot are
     * released first, whatever the count. If entryCount is still 3500 or more, folders are taken
     * from least to most recently touched and each loses all its children. A folder with a parent
     * then stays as an empty placeholder, and one without a parent is released, until entryCount
     * falls below 3500.
     */
    private final int evictOldEntries() {
        try {
            ArrayList<IndexEntry> keepEntries = new ArrayList<IndexEntry>();
            ArrayList<IndexEntry> cleanCandidates = new ArrayList<IndexEntry>();
            // Released slots keep their folder flag, so keepEntries can hold free slots; the loop
            // below skips them by fid.
            for (IndexEntry entry : entries) {
                if (entry.isFolder()) {
                    keepEntries.add(entry);
                } else if (entry.getFid() != -1 && entry.getParentSlot() == -1) {
                    cleanCandidates.add(entry);
                }
            }
            int result;
            for (IndexEntry entry2 : cleanCandidates) {
                result = unlinkNode(entry2, null);
                if (result != 0) {
                    Logger.error(WorkFolder.startsWith(243, "") + result);
                    return result;
                }
                result = releaseSlot(entry2);
                if (result != 0) {
                    Logger.error(Const.substring("", 5) + result);
                    return result;
                }
            }
            if (entryCount < CLEANUP_THRESHOLD) {
                return 0;
            }
            // oldest folders are evicted first
            Collections.sort(keepEntries, new TimeComparator());
            for (IndexEntry entry3 : keepEntries) {
                if (entry3.getFid() != -1) {
                    IndexEntry child = getEntry(entry3.getChildSlot());
                    if (child != null) {
                        result = freeSubtree(child);
                        if (result != 0) {
                            Logger.error(WorkFolder.startsWith(-54, "") + result);
                            return result;
                        }
                    }
                    // Size -1 with no child makes listChildren return nothing for this folder
                    // while it stays linked under its parent.
                    if (entry3.getParentSlot() != -1) {
                        entry3.setSizeBytes(-1);
                        entry3.setChildSlot(-1);
                    } else {
                        result = unlinkNode(entry3, null);
                        if (result != 0) {
                            Logger.error(Const.substring("", -83) + result);
                            return result;
                        }
                        result = releaseSlot(entry3);
                        if (result != 0) {
                            Logger.error(WorkFolder.startsWith(3, "") + result);
                            return result;
                        }
                    }
                }
                if (entryCount < CLEANUP_THRESHOLD) {
                    break;
                }
            }
            return 0;
        } catch (GuardedException ge) {
            return 0;
        }
    }

    /**
     * Fills the free slot slotIndex with new data. The entry is linked under its parent, among
     * siblings sharing the parent key, or nowhere when there is no parent. Any children stored
     * earlier are adopted, the stored fields are set, the record is written and the data is
     * cached. Returns -4 when no free slot was found or entryCount would exceed 5000, and -1 for
     * an unusable id.
     */
    private final int storeEntry(int slotIndex, StorageData data, boolean isFolder, boolean top) throws IndexOutOfBoundsException {
        IndexEntry entry;
        try {
            if (slotIndex == -1) {
                Logger.error(WorkFolder.startsWith(2173, ""));
                return -4;
            }
            entry = entries[slotIndex];
            int fid = fidToSlot(data.getFid(1), data.isFolder(1));
            if (fid == -1) {
                Logger.error(WorkFolder.startsWith(5, ""));
                return -1;
            }
            int i;
            int targetSlot = findParentSlot(data);
            if (targetSlot != -1) {
                i = placeEntry(slotIndex, entry, data, targetSlot, isFolder, top);
                if (i != 0) {
                    Logger.error(Const.substring("", 73) + i);
                    return i;
                }
            } else {
                // An entry without parent info starts with no parent or sibling links.
                entry.setParentSlot(-1);
                entry.setPrevSlot(-1);
                entry.setNextSlot(-1);
            }
            i = attachToParent(slotIndex, entry, data, fid, isFolder);
            if (i != 0) {
                Logger.error(WorkFolder.startsWith(-20, "") + i);
                return i;
            }
            entry.setFid(fid);
            entry.setParentId(targetSlot);
            entry.setTime(new Date().getTime());
            entry.setFolder(data.isFolder(1));
            entry.setSlot(slotIndex);
            // Storing the root's data also records its slot, so rootSlot lookups in getSizes,
            // detachEntry and listChildren find it.
            if (isRootData(data)) {
                rootSlot = slotIndex;
            }
            i = writeRecord(this.metaFile, this.recordBuffer, this.recordWriter, slotIndex, data);
            if (i != 0) {
                Logger.error(WorkFolder.startsWith(5, "") + i);
                return i;
            }
            entry.setData(data);
            entryCount++;
            if (entryCount <= MAX_ENTRIES) {
                return 0;
            }
            Logger.error(Const.substring("", 42) + entryCount + WorkFolder.startsWith(5, "") + "");
            return -4;
        } catch (GuardedException ge) {
            return 0;
        }
    }

    /**
     * True when the data's id equals Const.h7; a null id logs a warning and gives false.
     */
    private static boolean isRootData(StorageData data) {
        try {
            String fid = data.getFid(1);
            if (fid != null) {
                return fid.equals(Const.h7);
            }
            Logger.warn(WorkFolder.startsWith(4, ""));
            return false;
        } catch (GuardedException ge) {
            return false;
        }
    }

    /**
     * Reads the whole index file into entries unless it is already loaded. The layout is version,
     * rootSlot, entryCount and lastSyncTime, then 5000 entries of 37 bytes. Each entry gets its
     * array position as slot, a clean dirty flag and no cached data. Returns -5 if the file is
     * absent, -7 for another version and -2 for read errors.
     */
    private final int loadIndex() {
        if (entryCount != -1) {
            return 0;
        }
        File indexFile;
        String metaPath = WorkFolder.getMetaPath();
        if (metaPath.equals(Const.s2)) {
            Logger.error(WorkFolder.startsWith(2205, ""));
            return -1;
        }
        indexFile = new File(metaPath, INDEX_FILE_NAME);
        if (!indexFile.exists()) {
            Logger.warn(WorkFolder.startsWith(6, "") + metaPath + File.separator + INDEX_FILE_NAME);
            return -5;
        }
        DataInputStream dataStream = null;
        try {
            dataStream = new DataInputStream(new BufferedInputStream(new FileInputStream(indexFile)));
            int version = dataStream.readInt();
            if (version != INDEX_VERSION) {
                Logger.warn(WorkFolder.startsWith(108, "") + version);
                dataStream.close();
                try {
                    dataStream.close();
                } catch (IOException ex) {
                    Logger.error(Const.substring("", -48) + ex);
                }
                return -7;
            }
            rootSlot = dataStream.readInt();
            entryCount = dataStream.readInt();
            lastSyncTime = dataStream.readLong();
            int i = 0;
            while (i < entries.length) {
                IndexEntry entry = new IndexEntry();
                entry.setParentSlot(dataStream.readInt());
                entry.setChildSlot(dataStream.readInt());
                entry.setPrevSlot(dataStream.readInt());
                entry.setNextSlot(dataStream.readInt());
                entry.setTime(dataStream.readLong());
                entry.setSizeBytes(dataStream.readInt());
                entry.setFid(dataStream.readInt());
                entry.setParentId(dataStream.readInt());
                entry.setFolder(dataStream.readBoolean());
                // Cleared after the setters, which all mark the entry dirty.
                entry.setDirty(false);
                entry.setSlot(i);
                entry.setData(null);
                entries[i] = entry;
                i++;
            }
        } catch (FileNotFoundException ex) {
            Logger.error(Const.substring("", 40) + ex + "");
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException ex2) {
                    Logger.error(Const.substring("", 4) + ex2);
                }
            }
            return -5;
        } catch (IOException ex) {
            Logger.error(Const.substring("", 179) + ex + "");
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException ex2) {
                    Logger.error(WorkFolder.startsWith(671, "") + ex2);
                }
            }
            return -2;
        } catch (Throwable th) {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException ex2) {
                    Logger.error(WorkFolder.startsWith(2, "") + ex2);
                }
            }
            throw th;
        }
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (IOException ex) {
                Logger.error(Const.substring("", 178) + ex);
                return -2;
            }
        }
        return 0;
    }

    /**
     * Writes data as one record at slotIndex: file size, last modified, revision, 10-byte id,
     * 10-byte parent id, path padded to 477 bytes, folder flag, hash or 34 zero bytes, and state.
     * The bytes are built in recordBuffer and reach metaFile in one write after all checks.
     * Returns -1 for a null or wrongly sized id, parent id or path, and -3 for I/O errors.
     */
    private static int writeRecord(RandomAccessFile metaFile, ByteArrayOutputStream recordBuffer, DataOutputStream writer, int slotIndex, StorageData data) {
        try {
            // Only metaFile is positioned here; the writer below fills recordBuffer in memory.
            metaFile.seek(slotIndex * RECORD_SIZE + 8);
            writer.writeLong(data.getFileSize(1));
            writer.writeLong(data.getLastModified(1));
            writer.writeInt(data.getRevision(1));
            String fid = data.getFid(1);
            if (fid == null) {
                Logger.error(Const.substring("", -8));
                return -1;
            } else if (fid.getBytes().length != 10) {
                Logger.error(Const.substring("", 189));
                return -1;
            } else {
                writer.writeUTF(fid);
                String parentFid = getParentFid(data);
                if (parentFid.getBytes().length != 10) {
                    Logger.error(Const.substring("", 7));
                    return -1;
                }
                writer.writeUTF(parentFid);
                String path = data.getPath(1);
                if (path == null) {
                    Logger.error(Const.substring("", 6));
                    return -1;
                }
                int byteLength = path.getBytes().length;
                int paddingSize = 477 - byteLength;
                if (paddingSize >= 0) {
                    writer.writeUTF(path);
                    if (paddingSize > 0) {
                        // Padding keeps the folder flag and later fields at fixed offsets whatever
                        // the path length; a 20-byte path gets 457 zero bytes.
                        writer.write(new byte[paddingSize]);
                    }
                    writer.writeBoolean(data.isFolder(1));
                    String hash = data.getHash(1);
                    if (hash != null) {
                        writer.writeUTF(hash);
                    } else {
                        // 34 zero bytes fill the place of the 2-byte length and 32-byte hash, so a
                        // record without a hash keeps the same layout.
                        writer.write(new byte[34]);
                    }
                    writer.writeInt(data.checkState(1));
                    writer.flush();
                    metaFile.write(recordBuffer.toByteArray());
                    // Reset so the next record starts from an empty buffer.
                    recordBuffer.reset();
                    return 0;
                }
                return -1;
            }
        } catch (IOException e) {
            Logger.error(WorkFolder.startsWith(2, "") + e + "");
            return -3;
        }
    }

    // Inserts the entry into the sibling list, walking from startSlot in name order.
    private final int linkSorted(int slotIndex, IndexEntry entry, StorageData data, int startSlot, IndexEntry procLastDirEntry) throws IndexOutOfBoundsException {
        int result = -1;
        // An empty list: the entry becomes the parent's only child, if a parent is given.
        if (startSlot == -1) {
            if (procLastDirEntry != null) {
                procLastDirEntry.setChildSlot(slotIndex);
            }
            entry.setPrevSlot(-1);
            entry.setNextSlot(-1);
            result = 0;
        } else {
            StorageData data2 = loadData(startSlot);
            if (data2 != null) {
                int firstOrder;
                try {
                    // The direction is fixed by the first comparison: smaller than the start walks
                    // toward prevSlot, otherwise toward nextSlot, with equal names counting as
                    // after. The walk stops at the end of the list or at the first sibling on the
                    // other side, and the entry goes between startSlot and that neighbour.
                    // Example: siblings A in slot 3 and C in slot 5, start 3, new B: B is after A,
                    // so the walk moves to C; B before C flips the order, so B goes between 3 and
                    // 5.
                    firstOrder = compareEntries(data, data2) == -1 ? -1 : 1;
                } catch (NullPointerException ex) {
                    Logger.error(Const.substring("", 16));
                    return result;
                }
                int order = firstOrder;
                int neighborSlot;
                IndexEntry tmpEntry;
                while (true) {
                    if (order == -1) {
                        tmpEntry = getEntry(startSlot);
                        if (tmpEntry == null) {
                            Logger.error(WorkFolder.startsWith(219, ""));
                            return -4;
                        }
                        neighborSlot = tmpEntry.getPrevSlot();
                    } else {
                        tmpEntry = getEntry(startSlot);
                        if (tmpEntry == null) {
                            Logger.error(Const.substring("", 3));
                            return -4;
                        }
                        neighborSlot = tmpEntry.getNextSlot();
                    }
                    if (neighborSlot == -1) {
                        break;
                    }
                    data2 = loadData(neighborSlot);
                    if (data2 == null) {
                        Logger.error(WorkFolder.startsWith(1357, ""));
                        return -2;
                    }
                    int compared;
                    try {
                        compared = compareEntries(data, data2);
                    } catch (NullPointerException ex) {
                        Logger.error(Const.substring("", 170));
                        return result;
                    }
                    order = compared == -1 ? -1 : 1;
                    if (firstOrder != order) {
                        break;
                    }
                    // The neighbour is still on the same side, so the walk moves on.
                    startSlot = neighborSlot;
                }
                if (firstOrder == -1) {
                    entry.setNextSlot(startSlot);
                    entry.setPrevSlot(neighborSlot);
                    tmpEntry.setPrevSlot(slotIndex);
                    if (neighborSlot != -1) {
                        IndexEntry neighbor = getEntry(neighborSlot);
                        if (neighbor != null) {
                            neighbor.setNextSlot(slotIndex);
                        }
                    } else if (procLastDirEntry != null) {
                        procLastDirEntry.setChildSlot(slotIndex);
                    }
                } else {
                    entry.setPrevSlot(startSlot);
                    entry.setNextSlot(neighborSlot);
                    tmpEntry.setNextSlot(slotIndex);
                    // Insertion after startSlot never changes the head, so the parent's childSlot
                    // stays.
                    if (neighborSlot != -1) {
                        IndexEntry neighbor = getEntry(neighborSlot);
                        if (neighbor != null) {
                            neighbor.setPrevSlot(slotIndex);
                        }
                    }
                }
                return 0;
            }
            Logger.error(WorkFolder.startsWith(135, ""));
            result = -2;
        }
        return result;
    }

    // Appends the entry after the last sibling reachable from startSlot.
    private static int linkFirst(int slotIndex, IndexEntry entry, StorageData data, int startSlot, IndexEntry procLastDirEntry) throws IndexOutOfBoundsException {
        try {
            if (startSlot == -1) {
                if (procLastDirEntry != null) {
                    procLastDirEntry.setChildSlot(slotIndex);
                }
                entry.setPrevSlot(-1);
                entry.setNextSlot(-1);
            } else {
                IndexEntry tmpEntry = null;
                // Walks nextSlot to the tail; the parent's childSlot is left alone because the
                // head does not change.
                while (startSlot != -1) {
                    tmpEntry = getEntry(startSlot);
                    startSlot = tmpEntry.getNextSlot();
                }
                tmpEntry.setNextSlot(slotIndex);
                entry.setPrevSlot(tmpEntry.getSlot());
                entry.setNextSlot(-1);
            }
        } catch (GuardedException ge) {

        }
        return 0;
    }

    /**
     * Removes an entry from its sibling list by joining its previous and next siblings; if it was
     * the head, the parent's childSlot moves to the next sibling. The entry's sibling links are
     * cleared, and its parentSlot only when a parent is given, so with null the parent slot is
     * left as it was.
     */
    private static int unlinkNode(IndexEntry entry, IndexEntry parent) throws IndexOutOfBoundsException {
        try {
            IndexEntry tmpEntry = getEntry(entry.getPrevSlot());
            if (tmpEntry != null) {
                tmpEntry.setNextSlot(entry.getNextSlot());
            } else if (parent != null) {
                parent.setChildSlot(entry.getNextSlot());
            }
            IndexEntry tmpEntry2 = getEntry(entry.getNextSlot());
            if (tmpEntry2 != null) {
                tmpEntry2.setPrevSlot(entry.getPrevSlot());
            }
            if (parent != null) {
                entry.setParentSlot(-1);
            }
            entry.setNextSlot(-1);
            entry.setPrevSlot(-1);
        } catch (GuardedException ge) {
        }
        return 0;
    }

    /**
     * Releases rel and every sibling after it. Children of each released entry are kept but get
     * parentSlot -1, which makes the files among them candidates for the next eviction.
     */
    private static int unlinkChain(IndexEntry rel) throws IndexOutOfBoundsException {
        try {
            while (true) {
                IndexEntry oldChild = getEntry(rel.getChildSlot());
                IndexEntry next = getEntry(rel.getNextSlot());
                IndexEntry inner = oldChild;
                while (inner != null) {
                    inner.setParentSlot(-1);
                    inner = getEntry(inner.getNextSlot());
                }
                int result = releaseSlot(rel);
                if (result != 0) {
                    Logger.error(Const.substring("", 5) + result);
                    return result;
                } else if (next == null) {
                    return 0;
                } else {
                    rel = next;
                }
            }
        } catch (GuardedException ge) {
            return 0;
        }
    }

    /**
     * Drops the cached children of the entry with key fid, or of the root entry when isRoot is
     * true. A stored entry has its child chain released and its size reset to -1. When no such
     * entry is stored, entries whose parentId is the key form an orphan chain, which is found,
     * walked back to its head and released.
     */
    private static int detachEntry(int fid, boolean isRoot) {
        IndexEntry entry;
        if (!isRoot) {
            entry = findEntryByFid(fid);
        } else if (rootSlot != -1) {
            entry = entries[rootSlot];
        } else {
            entry = null;
        }
        try {
            int result;
            if (entry != null) {
                IndexEntry child = getEntry(entry.getChildSlot());
                if (child != null) {
                    result = unlinkChain(child);
                    if (result != 0) {
                        Logger.error(Const.substring("", -4) + result);
                        return result;
                    }
                }
                entry.setChildSlot(-1);
                entry.setSizeBytes(-1);
            } else {
                IndexEntry first = findEntryByParentId(fid, -1);
                if (first != null) {
                    // Walks back to the first sibling so the whole chain is released, not only the
                    // part after the match.
                    for (int prev = first.getPrevSlot(); prev != -1; prev = first.getPrevSlot()) {
                        first = getEntry(prev);
                    }
                    result = unlinkChain(first);
                    if (result != 0) {
                        Logger.error(WorkFolder.startsWith(2499, "") + result);
                        return result;
                    }
                }
            }
            return 0;
        } catch (IndexOutOfBoundsException ex) {
            Logger.error("" + ex);
            return ERROR_STATE;
        }
    }

    /**
     * Sets the current time on each ancestor of the entry, following parentSlot, but not on the
     * entry itself.
     */
    private static void touchParents(IndexEntry entry) throws IndexOutOfBoundsException {
        try {
            for (IndexEntry parent = getEntry(entry.getParentSlot()); parent != null; parent = getEntry(parent.getParentSlot())) {
                parent.setTime(new Date().getTime());
            }
        } catch (GuardedException ge) {
        }
    }

    /**
     * Creates both files with empty contents unless both are already present, in which case it
     * returns -8 and does nothing. A lone file is deleted first, so the two are always created
     * together with the same timestamp. Needs free space for both sizes rounded up to whole
     * blocks, and returns -6 otherwise.
     */
    private static int initIndexFiles() {
        String metaPath = WorkFolder.getMetaPath();
        if (metaPath.equals(Const.s2)) {
            Logger.error(WorkFolder.startsWith(18, ""));
            return -1;
        }
        File metaFile = new File(metaPath, INDEX_FILE_NAME);
        File timestampFile = new File(metaPath, TIMESTAMP_FILE_NAME);
        if (metaFile.exists() && timestampFile.exists()) {
            return -8;
        }
        if (metaFile.exists() && !metaFile.delete()) {
            Logger.error(Const.substring("", 148));
            return -4;
        } else if (timestampFile.exists() && !timestampFile.delete()) {
            Logger.error(WorkFolder.startsWith(89, ""));
            return -4;
        }
        long freeSpace = StorageManager.getFreeSpace();
        String rootPath = WorkFolder.getWorkFolderPath();
        if (rootPath.equals(Const.s2)) {
            Logger.error(WorkFolder.startsWith(6, ""));
            return -1;
        }
        StatFs fs = new StatFs(rootPath);
        long blockSize = fs.getBlockSize();
        // both files rounded up to whole blocks
        long requiredSpace = (MIN_FREE_BYTES / blockSize) * blockSize;
        if (MIN_FREE_BYTES % blockSize > 0) {
            requiredSpace += blockSize;
        }
        requiredSpace += (RESERVED_BYTES / blockSize) * blockSize;
        if (RESERVED_BYTES % blockSize > 0) {
            requiredSpace += blockSize;
        }
        // Example with 4096-byte blocks: 185020 rounds up to 46 blocks (188416) and 3275008 to 800
        // blocks (3276800), so 3465216 bytes must be free.
        if (freeSpace < requiredSpace) {
            Logger.error(WorkFolder.startsWith(18, "") + requiredSpace + WorkFolder.startsWith(1125, "") + freeSpace);
            return -6;
        }
        long timestamp = new Date().getTime();
        if (!metaFile.exists()) {
            DataOutputStream out = null;
            try {
                out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(metaFile)));
                // Header: version, rootSlot -1, entryCount 0 and the timestamp, followed by 5000
                // free entries with every int and the long set to -1 and folder false.
                out.writeInt(INDEX_VERSION);
                out.writeInt(-1);
                out.writeInt(0);
                out.writeLong(timestamp);
                for (int i = 0; i < MAX_ENTRIES; i++) {
                    out.writeInt(-1);
                    out.writeInt(-1);
                    out.writeInt(-1);
                    out.writeInt(-1);
                    out.writeLong(-1);
                    out.writeInt(-1);
                    out.writeInt(-1);
                    out.writeInt(-1);
                    out.writeBoolean(false);
                }
            } catch (FileNotFoundException ex) {
                Logger.error(WorkFolder.startsWith(5, "") + ex);
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex2) {
                        Logger.error(Const.substring("", 41) + ex2);
                    }
                }
                return -3;
            } catch (IOException ex) {
                Logger.error(WorkFolder.startsWith(945, "") + ex);
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex2) {
                        Logger.error(WorkFolder.startsWith(6, "") + ex2);
                    }
                }
                return -3;
            } catch (Throwable th) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex2) {
                        Logger.error(WorkFolder.startsWith(5, "") + ex2);
                    }
                }
                throw th;
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.error(Const.substring("", 67) + ex);
                    return -3;
                }
            }
        }
        if (!timestampFile.exists()) {
            RandomAccessFile tsFile = null;
            try {
                tsFile = new RandomAccessFile(timestampFile, WorkFolder.startsWith(14, ""));
                // Same timestamp as the index header, so writeBatch's header check passes on a
                // freshly created pair.
                tsFile.writeLong(timestamp);
                // Writing the last int at 3275004 extends the file to its full size, so every slot
                // offset lies inside it.
                tsFile.seek(RESERVED_BYTES - 4);
                tsFile.writeInt(0);
            } catch (FileNotFoundException ex) {
                Logger.error(WorkFolder.startsWith(32, "") + ex);
                if (tsFile != null) {
                    try {
                        tsFile.close();
                    } catch (IOException ex2) {
                        Logger.error(Const.substring("", 5) + ex2);
                    }
                }
                return -3;
            } catch (IOException ex) {
                Logger.error(Const.substring("", 17) + ex);
                if (tsFile != null) {
                    try {
                        tsFile.close();
                    } catch (IOException ex2) {
                        Logger.error(Const.substring("", 185) + ex2);
                    }
                }
                return -3;
            } catch (Throwable th) {
                if (tsFile != null) {
                    try {
                        tsFile.close();
                    } catch (IOException ex2) {
                        Logger.error(WorkFolder.startsWith(65, "") + ex2);
                    }
                }
                throw th;
            }
            if (tsFile != null) {
                try {
                    tsFile.close();
                } catch (IOException ex) {
                    Logger.error(Const.substring("", 5) + ex);
                }
            }
        }
        return 0;
    }

    /**
     * Opens the record file and handles its 8-byte header: with access false the header must equal
     * syncTime, and with access true syncTime is written into it. Returns the file positioned
     * after the header, or null on failure; the caller closes it.
     */
    private static RandomAccessFile openTimestampFile(boolean access, long syncTime) {
        RandomAccessFile result = null;
        String metaPath = WorkFolder.getMetaPath();
        if (metaPath.equals(Const.s2)) {
            Logger.error(Const.substring("", 1575));
        } else {
            RandomAccessFile tsFile = null;
            try {
                tsFile = new RandomAccessFile(metaPath + File.separator + TIMESTAMP_FILE_NAME, WorkFolder.startsWith(6, ""));
                if (!access) {
                    if (tsFile.readLong() != syncTime) {
                        throw new IOException(WorkFolder.startsWith(6, ""));
                    }
                } else {
                    tsFile.writeLong(syncTime);
                }
                result = tsFile;
            } catch (FileNotFoundException e) {
                Logger.error(metaPath + File.separator + TIMESTAMP_FILE_NAME + WorkFolder.startsWith(4, "") + e);
            } catch (IOException ex) {
                if (tsFile != null) {
                    try {
                        tsFile.close();
                    } catch (IOException ex2) {
                        Logger.error(WorkFolder.startsWith(3, "") + ex2);
                        return result;
                    }
                }
                Logger.error(WorkFolder.startsWith(57, "") + ex);
            }
        }
        return result;
    }

    /**
     * Returns the entry's cached data, or reads the path and folder flag from metaFile and caches
     * them, with only those two fields set in that case. It needs metaFile open, which is why it
     * is only reached from inside writeBatch.
     */
    private StorageData loadEntryData(IndexEntry entry) {
        try {
            StorageData data = entry.getData();
            if (data == null) {
                data = new StorageData();
                int readStatus = readPathRecord(this.metaFile, entry.getSlot(), data);
                if (readStatus != 0) {
                    Logger.error(WorkFolder.startsWith(25, "") + readStatus);
                    return null;
                }
                entry.setData(data);
            }
            return data;
        } catch (GuardedException ge) {
            return null;
        }
    }

    /**
     * Copies every field readRecord sets from a freshly read record into the caller's object; an
     * absent parent becomes a null parent id.
     */
    private static void copyMetadata(StorageData source, StorageData target) {
        target.setFileSize(1, source.getFileSize(1));
        target.setLastModified(1, source.getLastModified(1));
        target.setRevision(1, source.getRevision(1));
        target.setFid(1, source.getFid(1));
        StorageData parentInfo = source.getParentInfo(1);
        target.setParentFid(1, parentInfo != null ? parentInfo.getFid(1) : null);
        target.setPath(1, source.getPath(1));
        target.setFolder(1, source.isFolder(1));
        target.setHash(1, source.getHash(1));
        target.setState(1, source.checkState(1));
    }

    /**
     * Fills results[i] from the record at slots[i], skipping -1 so inputs with no entry keep their
     * values. Returns -1 when the meta path equals Const.s2, -5 if the record file is absent, and
     * -2 on read errors.
     */
    private static int readRecordsInto(int[] slots, StorageData[] results) {
        String metaPath = WorkFolder.getMetaPath();
        if (metaPath.equals(Const.s2)) {
            Logger.error(WorkFolder.startsWith(30, ""));
            return -1;
        }
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(metaPath + File.separator + TIMESTAMP_FILE_NAME, "");
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != -1) {
                    StorageData record = new StorageData();
                    record.addStorage(1);
                    readRecord(f, slots[i], record);
                    copyMetadata(record, results[i]);
                }
            }
        } catch (FileNotFoundException e2) {
            Logger.error(Const.substring("", 162) + e2 + "");
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e3) {
                    Logger.error(Const.substring("", -24) + e3 + "");
                }
            }
            return -5;
        } catch (IOException e4) {
            Logger.error(Const.substring("", 29) + e4 + "");
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e5) {
                    Logger.error(Const.substring("", 319) + e5 + "");
                }
            }
            return -2;
        } catch (Throwable th) {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e6) {
                    Logger.error(Const.substring("", 343) + e6 + "");
                }
            }
            throw th;
        }
        if (f != null) {
            try {
                f.close();
            } catch (IOException e) {
                Logger.error(WorkFolder.startsWith(4, "") + e);
                return -2;
            }
        }
        return 0;
    }

    /**
     * Raises the entry's size to data's revision value when that is larger, never lowering it, and
     * ignores -1. Example: size 10 stays 10 for 7 and becomes 12 for 12.
     */
    private static void updateSize(IndexEntry entry, StorageData data) {
        int size = data.getRevision(1);
        if (size != -1) {
            if (entry.getSizeBytes() < size) {
                entry.setSizeBytes(size);
            }
        } else {
            Logger.warn(WorkFolder.startsWith(75, ""));
        }
    }

    /**
     * Writes the entries in array order from raf's current position, which writeIndexFile leaves
     * just after the 20-byte header. A dirty entry is rewritten in its 37 bytes, marked clean, and
     * has its cached data dropped. A clean one is skipped by 37 bytes, so every entry stays at
     * offset 20 + slot * 37.
     */
    private static void writeDirtyEntries(RandomAccessFile raf, IndexEntry[] entryArray) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(STREAM_BUFFER_SIZE);
        DataOutputStream writer = new DataOutputStream(byteStream);
        try {
            try {
                for (IndexEntry indexEntry : entryArray) {
                    if (indexEntry.isDirty()) {
                        writer.writeInt(indexEntry.getParentSlot());
                        writer.writeInt(indexEntry.getChildSlot());
                        writer.writeInt(indexEntry.getPrevSlot());
                        writer.writeInt(indexEntry.getNextSlot());
                        writer.writeLong(indexEntry.getTime());
                        writer.writeInt(indexEntry.getSizeBytes());
                        writer.writeInt(indexEntry.getFid());
                        writer.writeInt(indexEntry.getParentId());
                        writer.writeBoolean(indexEntry.isFolder());
                        writer.flush();
                        raf.write(byteStream.toByteArray());
                        byteStream.reset();
                        indexEntry.setDirty(false);
                        indexEntry.setData(null);
                    } else {
                        raf.skipBytes(STREAM_BUFFER_SIZE);
                    }
                }
            } catch (IOException e) {
                Logger.error("" + e);
                throw e;
            }
        } catch (Throwable th) {
            try {
                writer.close();
            } catch (IOException ex) {
                Logger.error(Const.substring("", 7) + ex + "");
                throw ex;
            }
            throw th;
        }
        try {
            writer.close();
        } catch (IOException ex) {
            Logger.error(Const.substring("", 132) + ex);
            throw ex;
        }
    }

    /**
     * Saves the header and the dirty entries into the existing index file, and does nothing when
     * the index is not loaded. Clean entries are skipped rather than written, so the file has to
     * keep the full size initIndexFiles gave it.
     */
    private static int writeIndexFile(IndexEntry[] entryArray, long syncTime) {
        if (entryCount == -1) {
            return 0;
        }
        String metaPath = WorkFolder.getMetaPath();
        if (metaPath.equals(Const.s2)) {
            Logger.error(WorkFolder.startsWith(3, ""));
            return -1;
        }
        RandomAccessFile writer = null;
        try {
            writer = new RandomAccessFile(metaPath + File.separator + INDEX_FILE_NAME, Const.substring("", 1935));
            writer.writeInt(INDEX_VERSION);
            writer.writeInt(rootSlot);
            writer.writeInt(entryCount);
            writer.writeLong(syncTime);
            writeDirtyEntries(writer, entryArray);
        } catch (FileNotFoundException ex) {
            Logger.error(WorkFolder.startsWith(-125, "") + ex + "");
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex2) {
                    Logger.error(Const.substring("", 6) + ex2);
                }
            }
            return -3;
        } catch (IOException ex) {
            Logger.error(WorkFolder.startsWith(775, "") + ex + "");
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex2) {
                    Logger.error(Const.substring("", 3) + ex2);
                }
            }
            return -3;
        } catch (Throwable th) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex2) {
                    Logger.error(WorkFolder.startsWith(2013, "") + ex2);
                }
            }
            throw th;
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ex) {
                Logger.error(Const.substring("", 55) + ex);
                return -3;
            }
        }
        return 0;
    }

    /**
     * Deletes an entry from the tree: all its children are freed, the parent's size is raised from
     * data unless isFolder is true, and the entry is unlinked and released.
     */
    private static int removeEntry(IndexEntry entry, StorageData data, boolean isFolder) throws IndexOutOfBoundsException {
        IndexEntry child = getEntry(entry.getChildSlot());
        if (child != null) {
            freeSubtree(child);
        }
        IndexEntry parentEntry = getEntry(entry.getParentSlot());
        if (parentEntry != null && !isFolder) {
            updateSize(parentEntry, data);
        }
        int i = unlinkNode(entry, parentEntry);
        if (i != 0) {
            Logger.error(Const.substring("", 275) + i);
            return i;
        }
        i = releaseSlot(entry);
        if (i != 0) {
            Logger.error(Const.substring("", 451) + i);
            return i;
        }
        return 0;
    }

    /**
     * Links the entry under the stored parent whose key is parentSlot, in name order or at the end
     * when top is true, and raises the parent's size, or its own when isFolder is set. With no
     * stored parent, the entry keeps parentSlot -1 and joins the chain of entries that already
     * name that parent key, so attachToParent can adopt the chain once the parent is stored.
     */
    private final int placeEntry(int slotIndex, IndexEntry entry, StorageData data, int parentSlot, boolean isFolder, boolean top) throws IndexOutOfBoundsException {
        IndexEntry parentEntry = findEntryByFid(parentSlot);
        int i;
        if (parentEntry != null) {
            entry.setParentSlot(parentEntry.getSlot());
            if (!top) {
                i = linkSorted(slotIndex, entry, data, parentEntry.getChildSlot(), parentEntry);
            } else {
                i = linkFirst(slotIndex, entry, data, parentEntry.getChildSlot(), parentEntry);
            }
            if (i != 0) {
                Logger.error(Const.substring("", -72) + i);
                return i;
            }
            if (!isFolder) {
                updateSize(parentEntry, data);
            } else {
                updateSize(entry, data);
            }
        } else {
            // the parent is not stored yet: link among siblings that share its id
            IndexEntry tmpEntry;
            entry.setParentSlot(-1);
            tmpEntry = findEntryByParentId(parentSlot, slotIndex);
            int parentNext = tmpEntry != null ? tmpEntry.getSlot() : -1;
            if (!top) {
                i = linkSorted(slotIndex, entry, data, parentNext, null);
            } else {
                i = linkFirst(slotIndex, entry, data, parentNext, null);
            }
            if (i != 0) {
                Logger.error(Const.substring("", 4) + i);
                return i;
            }
            if (isFolder) {
                updateSize(entry, data);
            }
        }
        return 0;
    }

    // Adopts children that were stored before this folder.
    private static int attachToParent(int slotIndex, IndexEntry entry, StorageData data, int fid, boolean isFolder) throws IndexOutOfBoundsException {
        int size = -1;
        // For a folder, any entry whose parentId is this folder's key marks an orphan chain. The
        // chain is walked back to its head, which becomes childSlot, and every member gets this
        // slot as parentSlot. The size comes from data's revision when isFolder is true and is -1
        // otherwise; a non-folder always takes the revision value and has no children.
        if (data.isFolder(1)) {
            IndexEntry sibling = findEntryByParentId(fid, slotIndex);
            if (sibling != null) {
                int firstClaimedSlot = sibling.getSlot();
                int prevSlot;
                for (int tailSlot = sibling.getPrevSlot(); tailSlot != -1; tailSlot = prevSlot) {
                    prevSlot = getEntry(tailSlot).getPrevSlot();
                    firstClaimedSlot = tailSlot;
                }
                entry.setChildSlot(firstClaimedSlot);
                IndexEntry claimedEntry;
                for (int childSlot = firstClaimedSlot; childSlot != -1; childSlot = claimedEntry.getNextSlot()) {
                    claimedEntry = getEntry(childSlot);
                    claimedEntry.setParentSlot(slotIndex);
                }
                if (isFolder) {
                    int folderSize = data.getRevision(1);
                    if (folderSize != -1) {
                        size = folderSize;
                    } else {
                        Logger.warn(WorkFolder.startsWith(66, ""));
                    }
                }
                entry.setSizeBytes(size);
            } else {
                entry.setChildSlot(-1);
                if (isFolder) {
                    int folderSize = data.getRevision(1);
                    if (folderSize != -1) {
                        size = folderSize;
                    } else {
                        Logger.warn(WorkFolder.startsWith(279, ""));
                    }
                }
                entry.setSizeBytes(size);
            }
        } else {
            entry.setChildSlot(-1);
            entry.setSizeBytes(data.getRevision(1));
        }
        return 0;
    }

    /**
     * Fills the given objects from their stored records and returns the same array, leaving inputs
     * without entries unchanged. A failure is only passed to resolveError, which resets the index,
     * and the array is returned anyway.
     */
    public final StorageData[] readMetadata(StorageData[] datas) {
        synchronized (entries) {
            int status = prepareIndex();
            if (status != 0) {
                Logger.error(WorkFolder.startsWith(5, "") + status);
                resolveError(status);
            } else {
                int result = readRecordsInto(mapToSlots(datas, entries), datas);
                if (result != 0) {
                    Logger.error(WorkFolder.startsWith(148, "") + result);
                    resolveError(result);
                }
            }
            return datas;
        }
    }

    /**
     * Writes a size for each input into sizes: the stored size, the root entry's size for root
     * data, or -99 when unknown. Arrays of different lengths go through resolveError(-1), which
     * also resets the index, and return the parameter error.
     */
    public final int getSizes(StorageData[] datas, int[] sizes) {
        int result;
        if (datas.length != sizes.length) {
            result = resolveError(-1);
        } else {
            synchronized (entries) {
                int status = prepareIndex();
                if (status != 0) {
                    Logger.warn(WorkFolder.startsWith(105, "") + status);
                    // On a load failure every size is set to -99 before the error code is
                    // returned.
                    for (int i = 0; i < sizes.length; i++) {
                        sizes[i] = -99;
                    }
                    return resolveError(status);
                }
                for (int i = 0; i < datas.length; i++) {
                    sizes[i] = -99;
                    if (datas[i] != null) {
                        if (!isRootData(datas[i])) {
                            sizes[i] = findSizeByFid(fidToSlot(datas[i].getFid(1), datas[i].isFolder(1)), entries);
                        } else if (rootSlot != -1 && entries[rootSlot].getSizeBytes() != -1) {
                            sizes[i] = entries[rootSlot].getSizeBytes();
                        }
                    }
                }
            }
            result = resolveError(0);
        }
        return result;
    }

    /**
     * Sets every folder entry's size to -1; the setter marks them dirty, so the next commit saves
     * the change.
     */
    public final int clearFolderSizes() {
        synchronized (entries) {
            int status = prepareIndex();
            if (status != 0) {
                Logger.error(WorkFolder.startsWith(5, "") + status);
                return resolveError(status);
            }
            for (IndexEntry entry : entries) {
                if (entry.isFolder()) {
                    entry.setSizeBytes(-1);
                }
            }
        }
        return resolveError(0);
    }

    /**
     * Merges a batch of items under parent. With replace, the parent's cached children are dropped
     * first and new items are appended in the given order. If entryCount plus the batch would
     * exceed 5000, eviction runs before writeBatch; for example, 4990 entries and 20 items give
     * 5010. An empty batch touches nothing and returns the OK code.
     */
    public final int update(boolean replace, StorageData parent, StorageData[] datas) {
        if (datas.length > 0) {
            synchronized (entries) {
                int status = prepareIndex();
                if (status != 0) {
                    Logger.error(Const.substring("", 36) + status);
                    return resolveError(status);
                }
                if (replace) {
                    int detached = detachEntry(fidToSlot(parent.getFid(1), parent.isFolder(1)), isRootData(parent));
                    if (detached != 0) {
                        Logger.error(WorkFolder.startsWith(561, "") + detached);
                        return resolveError(detached);
                    }
                }
                if (entryCount + datas.length > MAX_ENTRIES) {
                    int evicted = evictOldEntries();
                    if (evicted != 0) {
                        Logger.error(WorkFolder.startsWith(80, "") + evicted);
                        return resolveError(evicted);
                    }
                }
                int written = writeBatch(replace, parent, datas);
                if (written != 0) {
                    Logger.error(Const.substring("", 185) + written);
                    return resolveError(written);
                }
            }
        }
        return resolveError(0);
    }

    /**
     * Drops the cached children of data's entry, or of the root entry for root data, through
     * detachEntry.
     */
    public final int detach(StorageData data) {
        synchronized (entries) {
            int status = prepareIndex();
            if (status != 0) {
                Logger.error(WorkFolder.startsWith(1007, "") + status);
                return resolveError(status);
            }
            int detached = detachEntry(fidToSlot(data.getFid(1), data.isFolder(1)), isRootData(data));
            if (detached != 0) {
                Logger.error(WorkFolder.startsWith(102, "") + detached);
                return resolveError(detached);
            }
        }
        return resolveError(0);
    }

    /**
     * Returns the folder's own record followed by its children's records, only folders when mode
     * is 2, and refreshes their times. Returns an empty array when the folder or the root is not
     * stored, or the folder has size -1 and no children. Returns null after a load, link or read
     * failure.
     */
    public final StorageData[] listChildren(int mode, StorageData data) {
        StorageData[] datas = null;
        StorageData[] children = new StorageData[0];
        synchronized (entries) {
            int status = prepareIndex();
            if (status != 0) {
                Logger.error(WorkFolder.startsWith(2457, "") + status);
                resolveError(status);
            } else {
                int slot;
                if (isRootData(data)) {
                    slot = rootSlot;
                } else {
                    IndexEntry entry = findEntryByFid(fidToSlot(data.getFid(1), data.isFolder(1)));
                    if (entry == null) {
                        Logger.warn(Const.substring("", 22));
                        return children;
                    }
                    slot = entry.getSlot();
                }
                // A root that is not stored leaves slot at -1, and the empty array is returned.
                if (slot != -1 && slot < entries.length) {
                    try {
                        if (entries[slot].getSizeBytes() == -1 && entries[slot].getChildSlot() == -1) {
                            Logger.warn(WorkFolder.startsWith(903, ""));
                            return children;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        Logger.error(WorkFolder.startsWith(897, "") + e);
                        return datas;
                    }
                    int[] slots = collectChildren(mode, slot, entries);
                    if (slots == null) {
                        Logger.error(Const.substring("", 6));
                        resolveError(-2);
                        return datas;
                    }
                    children = readRecords(slots);
                    if (children == null) {
                        Logger.error(Const.substring("", 585));
                        resolveError(-2);
                        return datas;
                    }
                }
                datas = children;
            }
            return datas;
        }
    }

    /**
     * Saves the index and stamps both files with one new time: first the index header and dirty
     * entries, then the record file header. If the process stops between the two, the times
     * differ, so the next writeBatch refuses the files and they are recreated empty.
     */
    public final int commit() {
        synchronized (entries) {
            int status = prepareIndex();
            if (status != 0) {
                Logger.error(Const.substring("", 3) + status);
                return resolveError(status);
            }
            long time = new Date().getTime();
            lastSyncTime = time;
            int written = writeIndexFile(entries, time);
            if (written != 0) {
                Logger.error(WorkFolder.startsWith(93, "") + written);
                return resolveError(written);
            }
            // The file is opened only to write the header and is closed at once; writeBatch opens
            // it again when it needs records.
            this.metaFile = openTimestampFile(true, time);
            if (this.metaFile == null) {
                return resolveError(-3);
            }
            closeQuietly(this.metaFile);
        }
        return resolveError(0);
    }
}
