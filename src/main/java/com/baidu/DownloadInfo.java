/*
 * Carries one download's state: source url, target folder and file name, byte counts, speed,
 * priority, queue name, timestamps and status flags. The manager stores it, persists it and passes
 * it to listeners. compareTo orders instances by completion time, then priority, then creation
 * time.
 */
package com.baidu;

public class DownloadInfo implements Comparable{

	public long pendingBytes=0;
	public String key=null;
    public String url = null;
    public String fileName = null;
    public String savePath = null;
    public long transferredBytes = 0;
    public long totalBytes = 0;
    public long speed = 0;
    String mimeType;
    public int priority = 3;
    public String type = "normal";
    public long createdTime;
    public long completeTime;
    long databaseId;
    /**
     * Set to 1 by internal pauses and when an AUTOPAUSE task is resumed; resumeAll leaves PAUSED
     * tasks with 1 alone unless called as an internal resume.
     */
    public int manual = 0;
    /**
     * A value of 1 leaves this task out of the lists sent with REFRESH events.
     */
    public int quiet = 0; //不需要上报到FE
    public TaskStatus status;
    public TaskStatus lastStatus;
    public String extra;
    
    public String downloadStyle = "http";

    /**
     * Used as the group key in TaskQueueGroups, so tasks with the same name wait in one priority
     * queue.
     */
    public String queueName;
    
    
    
    /**
     * Stamps createdTime now and builds key by appending it to the url, e.g. url "u" at time 1234
     * gives key "u1234". databaseId starts equal to createdTime until addTask stores the id
     * returned by the database insert.
     */
    public DownloadInfo(String url, String fileName, String savePath, long transferredBytes, long totalBytes, long speed,
            String mimeType, int priority, String userType) {
    	
        this.url = url;
        this.fileName = fileName;
        this.savePath = savePath;
        this.transferredBytes = transferredBytes;
        this.totalBytes = totalBytes;
        this.speed = speed;
        this.mimeType = mimeType;
        this.priority = priority;
        this.type = userType;

        this.createdTime = System.currentTimeMillis();
        this.completeTime = 0;
        this.databaseId = this.createdTime;
        this.status = TaskStatus.READY;

        this.manual = 0;
        this.extra = "";
        this.queueName = "normal";
        
        key = this.url+this.createdTime;
    }
    
    /**
     * Copies key, so the copy addresses the same task. completeTime restarts at 0, and databaseId
     * and lastStatus keep their field defaults.
     */
    public DownloadInfo(DownloadInfo info) {
    	this.key = info.key;
		this.url = info.url;
		this.fileName = info.fileName;
		this.savePath = info.savePath;
		this.transferredBytes = info.transferredBytes;
		this.totalBytes = info.totalBytes;
		this.speed = info.speed;
		this.mimeType = info.mimeType;
		this.priority = info.priority;
		this.type = info.type;
		
		this.createdTime = info.createdTime;
		this.completeTime = 0;
		this.status = info.status;
		this.manual = info.manual;
		this.quiet = info.quiet;
		this.downloadStyle = info.downloadStyle;
		this.queueName = info.queueName;
		this.extra = info.extra;
	}

	/**
	 * A negative result puts this instance first: a later completeTime first, then a higher
	 * priority, then an earlier createdTime. Example: priorities 5 and 3 give diff 3-5=-2, so -1,
	 * and the priority-5 task leads. Ties on all three give 1, never 0.
	 */
	public int compareTaskOrder(final DownloadInfo another) {
		long diff;
		if (completeTime != another.completeTime) {
			diff = another.completeTime - completeTime;
		} else if (priority != another.priority) {
			diff = another.priority - priority;
		} else {
			diff = createdTime - another.createdTime;
		}
		return (diff < 0) ? -1 : 1;
	}

	@Override
	public int compareTo(final Object another) {
		return compareTaskOrder((DownloadInfo) another);
	}
	
	@Override
	public String toString() {
		return "BdDLinfo{" +	"mStatus=" + status +
				"mLastStatus=" + lastStatus +				
				", mKey='" + key + '\'' +
				", mUrl='" + url + '\'' +
				", mFilename='" + fileName + '\'' +
				", mSavepath='" + savePath + '\'' +
				", mTransferredbytes=" + transferredBytes +
				", mTotalbytes=" + totalBytes +
				", mSpeed=" + speed +
				", mMimetype='" + mimeType + '\'' +
				", mPriority=" + priority +
				", mType='" + type + '\'' +				
				", mCreatedtime=" + createdTime +
				", mCompletetime=" + completeTime +
				", mDatabaseID=" + databaseId +				
				", isManual=" + manual +
				", isQuiet=" + quiet +				
				", mDownloadStyle='" + downloadStyle + '\'' +
				
				'}';
	}

}
