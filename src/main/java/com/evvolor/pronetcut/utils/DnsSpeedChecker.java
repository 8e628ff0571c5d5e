/*
 * Measures DNS latency by resolving three host names on three threads at once. It reports once all
 * three have answered or 3 seconds have passed. The threads post their outcomes to a Handler, and
 * all counting happens on that Handler's thread. A delayed timeout task sets timedOut and posts a
 * message that forces the report. After reporting, recycle sets finished, so startCheck does
 * nothing afterwards and a new instance is needed for another check.
 */
package com.evvolor.pronetcut.utils;

import android.os.Handler;
import android.os.Message;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public final class DnsSpeedChecker {
    /**
     * Sum of the milliseconds of successful lookups. It is only updated on the Handler's thread.
     */
    long totalLatency;
    /**
     * Counts lookup messages, both successes and failures. Reaching 3 triggers the report.
     */
    int resultCount;
    int successCount;
    long startTime;
    /**
     * Set true by startCheck and not cleared here. Together with finished, it lets each instance
     * run one check.
     */
    private boolean running;
    DnsCheckListener listener;
    DnsLookupThread lookupThread1;
    DnsLookupThread lookupThread2;
    DnsLookupThread lookupThread3;
    boolean finished;
    boolean timedOut;
    Handler resultHandler;
    Runnable timeoutTask;

    /**
     *  dns检测结果回调
     */
    public interface DnsCheckListener {
        /**
         * latency is the average milliseconds per successful lookup, or 0 if none succeeded. speed
         * receives the total milliseconds over the successful lookups.
         */
        void onSpeedDnsCheckSuccess(long latency, long speed);
    }

    /**
     *  多个域名同时做DNS查询 检测延迟
     *
     */
    final class DnsLookupThread extends Thread {
        final String host;

        public DnsLookupThread(String host) {
            this.host = host;
        }

        @Override
        public final void run() {

            SpeedTestUtils.DnsLookupResult lookupResult = null;
            try {
                lookupResult = SpeedTestUtils.dnsLookUp(this.host);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // DNS查询超时
            if (timedOut) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("dns速率检测超时", this.host);
            }

            // Nothing is posted once recycle has set finished or interrupted the thread, so late
            // lookups stay silent.
            if (!isInterrupted() && !finished) {
                Message message = new Message();
                if (timedOut == false && lookupResult != null) {
                    message.arg1 = 1;
                    message.obj = lookupResult;
                } else {
                    message.arg1 = 0;
                }
                message.what = 1;
                resultHandler.sendMessage(message);
            }

            super.run();
        }
    }

    public DnsSpeedChecker(DnsCheckListener m_listener) {
        this.totalLatency = 0L;
        this.resultCount = 0;
        this.successCount = 0;
        this.startTime = 0L;
        this.running = false;
        this.finished = false;
        this.timedOut = false;
        // The no-argument Handler binds to the Looper of the constructing thread, so the checker
        // must be built on a thread that has one. The listener is called on that thread.
        this.resultHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                // Drops messages that arrive after a report has been made.
                if (finished) {
                    return;
                }
                // 成功, 在一定事件内收到查询结果
                if (msg.what == 1) {
                    if (msg.arg1 == 1) {
                        SpeedTestUtils.DnsLookupResult result = (SpeedTestUtils.DnsLookupResult) msg.obj;
                        if (result != null) {
                            successCount++;
                            totalLatency += result.timeCost;
                        }
                    }
                    resultCount++;
                }

                // Example: two lookups of 40 and 60 ms succeed and the third fails. Then
                // resultCount is 3, successCount is 2, the reported latency is 50 and the total is
                // 100. A timeout message (what 2) does not count as a result, but timedOut forces
                // the report with whatever has arrived.
                if (resultCount >= 3 || timedOut) {
                    resultHandler.removeCallbacks(timeoutTask);
                    if (listener != null) {
                        long latency = 0L;
                        if (successCount > 0) {
                            latency = totalLatency / successCount;
                        }

                        listener.onSpeedDnsCheckSuccess(latency, totalLatency);
                    }
                    recycle();
                }

                super.handleMessage(msg);
            }
        };
        // Runs on the Handler's thread after 3000 ms unless a full report removes it first.
        this.timeoutTask = new Runnable() {
            @Override
            public final void run() {
                timedOut = true;
                resultHandler.sendEmptyMessage(2);
            }
        };
        this.listener = m_listener;
    }

    /**
     * Does nothing if a check already started or the checker was recycled. Counters are reset
     * before the threads start.
     */
    public final void startCheck(String domain1, String domain2, String domain3) {

        if (running || finished) {
            return;
        }
        running = true;
        totalLatency = 0L;
        resultCount = 0;
        successCount = 0;
        startTime = System.currentTimeMillis();

        lookupThread1 = new DnsLookupThread(domain1);
        lookupThread2 = new DnsLookupThread(domain2);
        lookupThread3 = new DnsLookupThread(domain3);

        lookupThread1.start();
        lookupThread2.start();
        lookupThread3.start();

        timedOut = false;
        resultHandler.postDelayed(timeoutTask, 3000L);
    }

    /**
     * Can also be called by the owner to cancel. Clearing the listener and removing the timeout
     * means no callback follows.
     */
    public final void recycle() {
        finished = true;
        if (lookupThread1 != null) {
            lookupThread1.interrupt();
        }
        if (lookupThread2 != null) {
            lookupThread2.interrupt();
        }
        if (lookupThread3 != null) {
            lookupThread3.interrupt();
        }
        resultHandler.removeCallbacks(timeoutTask);
        this.listener = null;
    }
}
