// Stand-in for the host's download task: what to fetch, where to, and its status and sizes.
package com.sysaren.linkme.lib.trans.entity;

import java.util.UUID;

public class TransNode {

    public enum TransStatus {
        Pending, Waiting, Running, Paused, Canceled, Succeed, Failed
    }

    private final String id = UUID.randomUUID().toString();
    private String url;
    private String local;
    private boolean supportBreakpoint;
    private volatile TransStatus transStatus = TransStatus.Pending;
    private volatile long totalSize;
    private volatile long completeSize;

    private TransNode() {
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /** The final file; the download goes to this path + ".tmp" until it succeeds. */
    public String getLocal() {
        return local;
    }

    public boolean isSupportBreakpoint() {
        return supportBreakpoint;
    }

    public TransStatus getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(TransStatus transStatus) {
        this.transStatus = transStatus;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    /** Set by the download manager as bytes arrive. */
    public void setSizes(long completeSize, long totalSize) {
        this.completeSize = completeSize;
        this.totalSize = totalSize;
    }

    public static class Builder {
        private final TransNode node = new TransNode();

        public Builder url(String url) {
            node.url = url;
            return this;
        }

        public Builder local(String path) {
            node.local = path;
            return this;
        }

        /** Accepted for the caller; the stand-in manager does not use the type. */
        public Builder mime(String mime) {
            return this;
        }

        /** Resume from the .tmp file's size (HTTP Range) instead of starting over. */
        public Builder supportBreakpoint() {
            node.supportBreakpoint = true;
            return this;
        }

        /** No auto-resume: the stand-in manager never resumes a task on its own anyway. */
        public Builder cancleAutoActive() {
            return this;
        }

        public TransNode build() {
            return node;
        }
    }
}
