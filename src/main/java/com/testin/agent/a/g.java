/*
 * Starts an agent on a background thread. The thread checks each permission in
 * TestinAgentConfig.permissions, calls h.a().b() and registers through b. Only then does it read
 * the h.a flags that decide whether the default uncaught-exception handler is replaced and whether
 * e.b.a runs. Next it starts reporting and registers activity lifecycle callbacks on API 14 and
 * above; setting h.e_3 to true is its last step.
 */
package com.testin.agent.a;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.testin.agent.TestinAgentConfig;

import org.json.JSONObject;

public class g {

    /**
     * Stops at the first permission that e.g.a rejects, passes its name to e.f.a and returns
     * false; an empty list returns true.
     */
    private boolean hasPermissions(Context context) {
        int length = TestinAgentConfig.permissions.length;
        for (int i = 0; i < length; i++) {
            if (!com.testin.agent.e.g.a(context, TestinAgentConfig.permissions[i])) {
                com.testin.agent.e.f.a(TestinAgentConfig.permissions[i] + " is missing!!!");
                return false;
            }
        }
        return true;
    }

    /**
     * 开启监控线程，初始化耗时操作放到单独的线程中
     */
    public void a(Context context) {
        // Returns at once: every check and any failure happen on the new thread, so the caller
        // gets no result.
        InitThread initThread = new InitThread(context);
        initThread.start();
    }

    @SuppressLint("NewApi")
    private class InitThread extends Thread {

        private Context context;

        private InitThread(Context context) {
            this.context = context;
        }

        public void run() {
            try {
                // Any exception in the steps below is caught and passed to d.a, and h.e_3 then
                // stays unset because it is assigned only at the end.
                if (!hasPermissions(context)) {
                    com.testin.agent.e.f.a("TestinAgent Init Failed.");
                    return;
                }

                h.a().b();
                // Registration runs before the flag checks, so switches in the server reply, such
                // as crash = -1, already turn monitoring off for this start.
                b(context);
                com.testin.agent.e.f.b("Regist finished.");

                if (h.a.isOpenCrash()) {
                    com.testin.agent.e.f.b("Monitor java code crash.");
                    Thread.setDefaultUncaughtExceptionHandler(d.a(context));
                }

                if (h.a.isCollectNDKCrash()) {
                    com.testin.agent.e.f.b("Monitor native code crash.");
                    com.testin.agent.e.b.a(context);
                }
                startReport(context);

                // Application.registerActivityLifecycleCallbacks exists only from API 14 on, hence
                // the version guard.
                if (Build.VERSION.SDK_INT >= 14) {
                    ((Application) h.b).registerActivityLifecycleCallbacks(new c());
                } else {
                    com.testin.agent.e.f.a("API Level is less than 14. App on background don't report data function can not be used!!!");
                }

                h.e_3 = true;
                com.testin.agent.e.f.a("TestinAgent Init Successed");
            } catch (Exception ex) {
                com.testin.agent.e.f.a("TestinAgent Init Failed. " + ex.toString());
                d.a(ex);
            }
            super.run();
        }
    }

    public void b(Context context) {
        // When e.c.a(context) is false, or the reply is empty, has a nonzero en or fails to parse,
        // the payload goes to store.a instead.
        String registerData = com.testin.agent.e.a.a(context);
        com.testin.agent.b.c store = new com.testin.agent.b.c(context);
        if (!com.testin.agent.e.c.a(context)) {
            store.a(registerData);
        } else {
            try {
                String response = k.a(com.testin.agent.e.c.a("/cpi/crash"), registerData, "register", 30000);
                if (TextUtils.isEmpty(response)) {
                    store.a(registerData);
                } else {
                    // optInt yields 0 for a missing key, so a reply without en counts as accepted.
                    // The value of to is multiplied by 1000, so to = 30 gives 30000.
                    JSONObject result = new JSONObject(response);
                    if (result.optInt("en") == 0) {
                        com.testin.agent.e.d.e(context, result.optInt("to") * 1000);
                        com.testin.agent.e.d.a(context, result.optInt("po"));
                        com.testin.agent.e.d.b(context, result.optInt("rc"));
                        com.testin.agent.e.d.c(context, result.optInt("mc"));
                        com.testin.agent.e.d.d(context, result.optInt("ep"));
                        // getString throws when lv or tag is missing; the catch then stores the
                        // payload, and the values applied above remain in effect.
                        com.testin.agent.e.d.a(context, result.getString("lv"), result.getString("tag"));
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            JSONObject switches = data.optJSONObject("sw");
                            if (switches != null) {
                                // Each switch can only disable: -1 turns its flag off, while 0, a
                                // missing key or any other value leaves the flag unchanged.
                                if (-1 == switches.optInt("apm")) {
                                    h.a.setOpenAPM(false);
                                }
                                if (-1 == switches.optInt("exc")) {
                                    h.a.setOpenEx(false);
                                }
                                if (-1 == switches.optInt("crash")) {
                                    h.a.setOpenCrash(false);
                                }
                                if (-1 == switches.optInt("wifi")) {
                                    h.a.setReportOnlyWifi(false);
                                }
                                // A missing or zero rperiod keeps the current value of d.b.d.a.
                                if (0L != switches.optLong("rperiod")) {
                                    com.testin.agent.d.b.d.a = switches.optLong("rperiod");
                                }
                                if (-1 == switches.optInt("rback")) {
                                    h.a.setReportOnBack(false);
                                }
                                if (-1 == switches.optInt("http")) {
                                    h.a.setOpenNetworkMonitor(false);
                                }
                                com.testin.agent.e.d.b();
                            }
                        }
                    } else {
                        store.a(registerData);
                    }
                }
            } catch (Exception ex) {
                store.a(registerData);
                d.a(ex);
            }
        }
    }

    private void startReport(Context context) {
        j.a(context).a();
    }
}
