// Stand-in for the host's download contract: an OkHttp download manager with resume.
package com.sysaren.linkme.lib.trans;

import android.content.Context;
import android.util.Log;

import com.sysaren.linkme.lib.trans.entity.TransNode;
import com.sysaren.linkme.lib.trans.entity.TransNode.TransStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public interface ILibTransContract {

    /** The one download manager. */
    ITransMrg getITransMrg(Context context);

    class Factory {
        private static final ITransMrg MRG = new TransMrg();
        private static final ILibTransContract INSTANCE = context -> MRG;

        public static ILibTransContract getSingleInstance() {
            return INSTANCE;
        }

        /** A task's node and callback, and its current download run (null when none). */
        private static class Task {
            final TransNode node;
            final Object fileLock = new Object();
            volatile TransCallback callback;
            Run run;

            Task(TransNode node, TransCallback callback) {
                this.node = node;
                this.callback = callback;
            }
        }

        /** One download attempt; a stop, hang-up or remove cancels it. */
        private static class Run {
            volatile boolean cancelled;
            volatile Call call;

            void cancel() {
                cancelled = true;
                Call c = call;
                if (c != null) {
                    c.cancel();
                }
            }
        }

        private static class TransMrg implements ITransMrg {
            private static final long NOTIFY_INTERVAL_NANOS = 100_000_000L;
            private final OkHttpClient client = new OkHttpClient();
            private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "TransMrg");
                t.setDaemon(true);
                return t;
            });
            private final Map<String, Task> tasks = new ConcurrentHashMap<>();

            private Task task(String id) {
                return id == null ? null : tasks.get(id);
            }

            @Override
            public TransNode getTransNode(String id) {
                Task t = task(id);
                return t == null ? null : t.node;
            }

            @Override
            public void add(TransNode node, TransCallback callback, boolean start) {
                tasks.put(node.getId(), new Task(node, callback));
                if (start) {
                    start(node.getId());
                }
            }

            @Override
            public void start(String id) {
                final Task t = task(id);
                if (t == null) {
                    return;
                }
                final Run run = new Run();
                synchronized (t) {
                    if (t.run != null || t.node.getTransStatus() == TransStatus.Succeed) {
                        return;
                    }
                    t.run = run;
                    t.node.setTransStatus(TransStatus.Waiting);
                }
                notify(t);
                executor.execute(() -> download(t, run));
            }

            @Override
            public void stop(String id) {
                halt(task(id), TransStatus.Paused);
            }

            @Override
            public void hangupTask(String id) {
                halt(task(id), TransStatus.Pending);
            }

            private void halt(Task t, TransStatus status) {
                if (t == null) {
                    return;
                }
                synchronized (t) {
                    if (t.node.getTransStatus() == TransStatus.Succeed) {
                        return;
                    }
                    if (t.run != null) {
                        t.run.cancel();
                        t.run = null;
                    }
                    t.node.setTransStatus(status);
                }
                notify(t);
            }

            @Override
            public void remove(String id) {
                Task t = id == null ? null : tasks.remove(id);
                if (t == null) {
                    return;
                }
                synchronized (t) {
                    if (t.run != null) {
                        t.run.cancel();
                        t.run = null;
                    }
                }
                new File(t.node.getLocal() + ".tmp").delete();
            }

            @Override
            public void setTransCallback(String id, TransCallback callback) {
                Task t = task(id);
                if (t != null) {
                    t.callback = callback;
                }
            }

            private void notify(Task t) {
                TransCallback callback = t.callback;
                if (callback != null) {
                    callback.onTrans(t.node);
                }
            }

            /** Sets the status unless the run was cancelled meanwhile; false when it was. */
            private boolean report(Task t, Run run, TransStatus status, boolean last) {
                synchronized (t) {
                    if (t.run != run) {
                        return false;
                    }
                    if (last) {
                        t.run = null;
                    }
                    t.node.setTransStatus(status);
                }
                notify(t);
                return true;
            }

            /**
             * Fetches the url into local + ".tmp", from the .tmp file's size on when the task
             * supports resuming and the server answers 206, then renames it to local.
             */
            private void download(Task t, Run run) {
                synchronized (t.fileLock) {
                    File tmp = new File(t.node.getLocal() + ".tmp");
                    try {
                        if (run.cancelled) {
                            return;
                        }
                        File parent = tmp.getParentFile();
                        if (parent != null) {
                            parent.mkdirs();
                        }
                        long offset = t.node.isSupportBreakpoint() && tmp.isFile() ? tmp.length() : 0;
                        Request.Builder request = new Request.Builder().url(t.node.getUrl());
                        if (offset > 0) {
                            request.header("Range", "bytes=" + offset + "-");
                        }
                        run.call = client.newCall(request.build());
                        if (run.cancelled) {
                            return;
                        }
                        try (Response response = run.call.execute()) {
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code() + " for " + t.node.getUrl());
                            }
                            boolean append = offset > 0 && response.code() == 206;
                            long done = append ? offset : 0;
                            long length = response.body().contentLength();
                            long total = length < 0 ? -1 : done + length;
                            t.node.setSizes(done, total);
                            if (!report(t, run, TransStatus.Running, false)) {
                                return;
                            }
                            long lastNotify = System.nanoTime();
                            try (InputStream in = response.body().byteStream();
                                 OutputStream out = new FileOutputStream(tmp, append)) {
                                byte[] buffer = new byte[8192];
                                int n;
                                while ((n = in.read(buffer)) != -1) {
                                    if (run.cancelled) {
                                        return;
                                    }
                                    out.write(buffer, 0, n);
                                    done += n;
                                    t.node.setSizes(done, total);
                                    if (System.nanoTime() - lastNotify >= NOTIFY_INTERVAL_NANOS) {
                                        lastNotify = System.nanoTime();
                                        if (!report(t, run, TransStatus.Running, false)) {
                                            return;
                                        }
                                    }
                                }
                            }
                            t.node.setSizes(done, total < 0 ? done : total);
                        }
                        if (run.cancelled) {
                            return;
                        }
                        File local = new File(t.node.getLocal());
                        local.delete();
                        if (!tmp.renameTo(local)) {
                            throw new IOException("cannot rename " + tmp);
                        }
                        report(t, run, TransStatus.Succeed, true);
                    } catch (Exception e) {
                        if (!run.cancelled) {
                            Log.w("TransMrg", "download " + t.node.getUrl(), e);
                            report(t, run, TransStatus.Failed, true);
                        }
                    }
                }
            }
        }
    }
}
