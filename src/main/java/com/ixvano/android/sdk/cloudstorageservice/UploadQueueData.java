/*
 * Holds the state of one upload queue entry: where its content comes from and goes to, its type,
 * retry settings, status, progress, priority and order. The class is Serializable. The transient
 * fields (the source and destination StorageData, the cancelled, selected and running flags, and
 * the attached UploadTask) are left out of the serialized form, so a restored entry has them null
 * or false until they are set again. Queue code reads and writes the entry through the accessors,
 * and describe turns it into one labelled line of text whose path fields depend on type.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import java.io.Serializable;

import unnamed.DataException;
import unnamed.UploadTask;

public class UploadQueueData implements Serializable
{

    /**
     * Fixes the version of the serialized form; changing it makes entries serialized earlier fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String sourceFid;
    private String sourceName;
    private boolean enabled;
    /**
     * Starts at 0 on construction; the other int fields also start at 0 by Java default, so the
     * explicit value only states it.
     */
    private int reason = 0;
    private String sourceCloudPath;
    private String destinationPath;
    private int type;
    private boolean autoRetry;
    private int retryCount;
    private int status;
    private int progress;
    private int priority;
    /**
     * Transient, so Java serialization does not write it; a deserialized entry has null here,
     * while the serialized destinationPath and sourcePath strings remain.
     */
    private transient StorageData sourceData;
    private transient StorageData destinationData;
    private int order;
    private String sourcePath;
    private long sourceSize;
    /**
     * The runtime flags and the task reference are transient: after deserialization the three
     * flags read false and task is null.
     */
    private transient boolean cancelled;
    private transient boolean selected;
    private transient boolean running;
    private transient UploadTask task;

    public final boolean isAutoRetry() {
        return autoRetry;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final StorageData getSourceData() {
        return sourceData;
    }

    /**
     * Reports only whether a task is attached; it returns false for any entry just restored by
     * deserialization, because task is transient.
     */
    public final boolean hasTask() {
        return task != null;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public int getReason() {
        return reason;
    }

    public String getSourceCloudPath() {
        return sourceCloudPath;
    }

    public String getSourceFid() {
        return sourceFid;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public long getSourceSize() {
        return sourceSize;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public final int getProgress() {
        return progress;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getOrder() {
        return order;
    }

    public final UploadTask getTask() {
        return task;
    }

    public final boolean isRunning() {
        return running;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final StorageData getDestinationData() {
        return destinationData;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setAutoRetry(boolean autoRetry) {
        try {
            this.autoRetry = autoRetry;
        } catch (DataException ex) {
        }
    }

    public final void setCancelled(boolean cancelled) {
        try {
            this.cancelled = cancelled;
        } catch (DataException ex) {
        }
    }

    public final void setDestinationData(StorageData destinationBean) {
        try {
            this.destinationData = destinationBean;
        } catch (DataException ex) {
        }
    }

    public final void setDestinationPath(String destinationPath) {
        try {
            this.destinationPath = destinationPath;
        } catch (DataException ex) {
        }
    }

    public final void setEnabled(boolean enabled) {
        try {
            this.enabled = enabled;
        } catch (DataException ex) {
        }
    }

    public final void setOrder(int order) {
        try {
            this.order = order;
        } catch (DataException ex) {
        }
    }

    public final void setPriority(int priority) {
        try {
            this.priority = priority;
        } catch (DataException ex) {
        }
    }

    public final void setProgress(int progress) {
        try {
            this.progress = progress;
        } catch (DataException ex) {
        }
    }

    public final void setReason(int reason) {
        try {
            this.reason = reason;
        } catch (DataException ex) {
        }
    }

    public final void setRetryCount(int retryCount) {
        try {
            this.retryCount = retryCount;
        } catch (DataException ex) {
        }
    }

    public final void setRunning(boolean running) {
        try {
            this.running = running;
        } catch (DataException ex) {
        }
    }

    public final void setSelected(boolean selected) {
        try {
            this.selected = selected;
        } catch (DataException ex) {
        }
    }

    public final void setSourceCloudPath(String sourceCloudPath) {
        try {
            this.sourceCloudPath = sourceCloudPath;
        } catch (DataException ex) {
        }
    }

    public final void setSourceData(StorageData sourceBean) {
        try {
            this.sourceData = sourceBean;
        } catch (DataException ex) {
        }
    }

    public final void setSourceFid(String sourceFid) {
        try {
            this.sourceFid = sourceFid;
        } catch (DataException ex) {
        }
    }

    public final void setSourceName(String sourceName) {
        try {
            this.sourceName = sourceName;
        } catch (DataException ex) {
        }
    }

    public final void setSourcePath(String sourcePath) {
        try {
            this.sourcePath = sourcePath;
        } catch (DataException ex) {
        }
    }

    public final void setSourceSize(long len) {
        try {
            this.sourceSize = len;
        } catch (DataException ex) {
        }
    }

    public final void setStatus(int status) {
        try {
            this.status = status;
        } catch (DataException ex) {
        }
    }

    public final void setTask(UploadTask task) {
        try {
            this.task = task;
        } catch (DataException ex) {
        }
    }

    public final void setType(int type) {
        try {
            this.type = type;
        } catch (DataException ex) {
        }
    }
    
    /**
     * Builds a single string of label and value pairs in a fixed order, then adds fields that
     * depend on type. Type 1 appends destinationPath and autoRetry; any other type appends
     * sourceCloudPath, sourceFid and progress. For example, an entry with type 0 and progress 40
     * ends with its sourceCloudPath, its sourceFid and the progress value 40.
     */
    public final String describe()
    {
        StringBuilder builder = new StringBuilder();

        // String concatenation writes null fields as the text null, so describe works on an entry
        // whose strings are unset.
        builder.append(Const.LABEL_SOURCE_NAME + sourceName);
        builder.append(Const.LABEL_SOURCE_SIZE + sourceSize);
        builder.append(Const.LABEL_PATH + sourcePath);

        // Retry count, priority and order appear as plain decimal numbers; none of the setters
        // checks their range.
        builder.append(Const.LABEL_RETRY_COUNT + retryCount);
        builder.append(Const.LABEL_PRIORITY + priority);
        builder.append(Const.LABEL_ORDER + order);

        builder.append(Const.LABEL_STATUS + status);
        builder.append(Const.LABEL_REASON + reason);
        builder.append(Const.LABEL_TYPE + type);

        builder.append(Const.LABEL_FLAG + enabled);
        builder.append(Const.LABEL_SELECTED + selected);
        builder.append(Const.LABEL_CANCELLED + cancelled);
        // Prints a presence flag rather than the task itself.
        builder.append(Const.LABEL_HAS_TASK + (task != null));

        // LABEL_PATH and LABEL_FLAG are reused here, so readers of the output must rely on type to
        // tell which path or flag follows.
        if (type == 1) {
            builder.append(Const.LABEL_PATH + destinationPath);
            builder.append(Const.LABEL_FLAG + autoRetry);
        } else {
            builder.append(Const.LABEL_PATH + sourceCloudPath);
            builder.append(Const.LABEL_SOURCE_FID + sourceFid);
            builder.append(Const.LABEL_PROGRESS + progress);
        }

        return builder.toString();
    }
}
