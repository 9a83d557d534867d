/*
 * Creates one c_2 instance per crash type on first request and reuses it, and merges stored logs
 * into one record. The single instance of f is built lazily from the context returned by e_2.g().
 * Each c_2 instance receives that context plus the shared d and e, and is kept in the map c. Both
 * public a(CrashType, ...) overloads look up that instance and pass their input to its a method.
 */
package com.ralnevan.insight.runtime.a;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevan.insight.CrashType;
import com.ralnevan.insight.entity.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 异常采集和处理。
 */
public final class f {
    /**
     * Created on the first call to a() and returned unchanged by later calls.
     */
    private static volatile f a;
    private Context b;
    private b_2 d;
    private d_2 e;
    private Map<CrashType, c_2> c = new HashMap<>();

    private f(@NonNull Context context) {
        this.b = context;
        // If either step throws, the error is reported with the tag NPTH_CATCH and construction
        // still completes; any field not yet assigned stays null.
        try {
            d = b_2.d();
            this.e = new d_2(context);
        } catch (Throwable t) {
            com.ralnevan.insight.c_2.a();
            com.ralnevan.insight.runtime.j_2.a(t, "NPTH_CATCH");
        }
    }

    public static f a() {
        if (a == null) {
            Context ctx = com.ralnevan.insight.e_2.g();
            // Without a context no instance is created, so later calls fail the same way until e_2
            // can supply one.
            if (ctx == null) {
                throw new IllegalArgumentException("NpthBus not init");
            }
            a = new f(ctx);
        }
        return a;
    }

    @Nullable
    private c_2 a(CrashType crashType) {
        c_2 processor = c.get(crashType);
        if (processor != null) {
            return processor;
        }
        switch (crashType) {
            case JAVA:
                processor = new j_2(b, d, e);
                break;
            case LAUNCH:
                processor = new k_2(b, d, e);
                break;
            case NATIVE:
                processor = new l(b, d, e);
                break;
            case ANR:
                processor = new a_2(b, d, e);
                break;
            case DART:
                processor = new h_2(b, d, e);
                break;
            case CUSTOM_JAVA:
                processor = new g(b, d, e);
                break;
            case BLOCK:
                processor = new e_2(b, d, e);
                break;
            case ENSURE:
                processor = new i_2(b, d, e);
        }
        // A type with no case leaves processor null and is not cached, so callers get null, or the
        // log unchanged.
        if (processor != null) {
            c.put(crashType, processor);
        }
        return processor;
    }

    public final com.ralnevan.insight.entity.a_2 a(CrashType crashType, @Nullable c_2.a_2 callback) {
        if (crashType == null) {
            return null;
        }
        c_2 processor = a(crashType);
        if (processor != null) {
            // Passes no existing log, the callback and true; the result is whatever the c_2
            // instance returns.
            return processor.a(null, callback, true);
        }
        return null;
    }

    public final com.ralnevan.insight.entity.a_2 a(CrashType crashType, com.ralnevan.insight.entity.a_2 log) {
        if (crashType != null) {
            c_2 processor = a(crashType);
            if (processor != null) {
                // Passes the existing log with no callback and false; a null type returns the log
                // as given.
                return processor.a(log, null, false);
            }
        }
        return log;
    }

    /**
     * 将多条日志合并为一条，并附加头信息。
     */
    public final com.ralnevan.insight.entity.a_2 a(List<com.ralnevan.insight.entity.a_2> localLogs, JSONArray cacheLogs) {
        // An empty list yields null rather than a record with an empty data array.
        if (localLogs.isEmpty()) {
            return null;
        }
        com.ralnevan.insight.entity.a_2 log = new com.ralnevan.insight.entity.a_2();
        JSONArray items = new JSONArray();
        for (com.ralnevan.insight.entity.a_2 localLog : localLogs) {
            // Each log adds its c() value in list order; cacheLogs is attached whole under
            // all_data.
            items.put(localLog.c());
        }
        log.a("data", items);
        log.a("all_data", cacheLogs);
        Header header = Header.a(b);
        Header.a(header);
        header.c();
        header.d();
        header.e();
        Header.b(header);
        log.a(header);
        return log;
    }
}
