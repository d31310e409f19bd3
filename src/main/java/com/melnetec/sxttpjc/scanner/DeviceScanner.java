/*
 * Probes hosts 1 to 254 under the ip's prefix with reachability checks on a fixed thread pool.
 * Each responding host is tagged with its MAC from the kernel ARP table, which is read once before
 * probing, and is reported through Listener. scan blocks the calling thread until every probe ends
 * or the wait limit passes, so calling it on the main thread would freeze the UI for the whole
 * scan. Found devices go into both this scanner's devices list and the shared DeviceCache.
 */
package com.melnetec.sxttpjc.scanner;

import com.melnetec.sxttpjc.networktools.subnet.DeviceItem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** 扫描ip所在的 /24 网段内在线的设备 */
public class DeviceScanner {

    public interface Listener {
        void onStart();

        void onDeviceFound(DeviceItem item);

        void onFinished(List<DeviceItem> devices);
    }

    // 界面线程读取时扫描线程可同时添加
    public final List<DeviceItem> devices = new CopyOnWriteArrayList<>();
    private final String prefix;
    private int timeout = 1000;
    private int threadCount = 16;

    private DeviceScanner(String prefix) {
        this.prefix = prefix;
    }

    public static DeviceScanner create(String ip) {
        return new DeviceScanner(ip.substring(0, ip.lastIndexOf('.') + 1));
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /** 在调用线程上执行，扫描结束后返回 */
    public void scan(Listener listener) {
        listener.onStart();
        // Read once up front, so MACs the kernel learns during the probes are not picked up.
        Map<String, String> arp = readArpTable();
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        // Covers 1 through 254 and skips the .0 and .255 addresses of the /24.
        for (int i = 1; i < 255; i++) {
            String ip = prefix + i;
            executor.execute(() -> {
                try {
                    InetAddress address = InetAddress.getByName(ip);
                    // Waits up to timeout ms for a reply. A host that does not answer, or that
                    // throws, is treated as offline.
                    if (address.isReachable(timeout)) {
                        DeviceItem item = new DeviceItem();
                        item.ip = ip;
                        // No name lookup is done; the ip also serves as the hostname.
                        item.hostname = ip;
                        item.mac = arp.get(ip);
                        devices.add(item);
                        DeviceCache.put(item);
                        // Called on a pool thread, so listeners must not touch views directly.
                        listener.onDeviceFound(item);
                    }
                } catch (Exception e) {
                    // 不在线
                }
            });
        }
        // Stops new tasks from being accepted; probes already queued still run.
        executor.shutdown();
        try {
            // With the defaults, 254 probes over 16 threads take at most 16 rounds of 1000 ms,
            // which is well under the 255000 ms limit.
            executor.awaitTermination(timeout * 255L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; onFinished still runs with whatever has been found so
            // far.
            Thread.currentThread().interrupt();
        }
        listener.onFinished(devices);
    }

    /** 系统ARP表：ip到mac */
    private static Map<String, String> readArpTable() {
        Map<String, String> table = new HashMap<>();
        // In each data line, columns are ip, hardware type, flags, MAC, mask and device, so
        // columns[3] is the MAC.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            // The first readLine discards the column header row.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 4 && MacUtils.isValidMac(columns[3])) {
                    // Stored uppercase and keyed by ip, which is what the probes look up.
                    table.put(columns[0], columns[3].toUpperCase());
                }
            }
        } catch (Exception e) {
            // 读不到ARP表时没有mac
        }
        return table;
    }
}
