/* Stand-in for the ProgressManager library, which no registry here serves: one progress report. */
package me.jessyan.progressmanager.body;

/**
 * Holds only the id, byte counts and finish flag, unlike the library's report, which also gives
 * percent and speed.
 */
public class ProgressInfo {
    private final long id;
    private final long currentbytes;
    private final long contentLength;
    private final boolean finish;

    public ProgressInfo(long id, long currentbytes, long contentLength, boolean finish) {
        this.id = id;
        this.currentbytes = currentbytes;
        this.contentLength = contentLength;
        this.finish = finish;
    }

    public long getId() {
        return id;
    }

    public long getCurrentbytes() {
        return currentbytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isFinish() {
        return finish;
    }
}
