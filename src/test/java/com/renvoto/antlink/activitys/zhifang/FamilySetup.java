package com.renvoto.antlink.activitys.zhifang;

import com.renvoto.antlink.TestSupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.UpdateLocGetFamily;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What the other family member's app does (through the app's own contracts), and waiting on the fake clock. */
public class FamilySetup {
    /** from asks to to be family. */
    public static RequestFamily request(int from, int to) {
        RequestFamily r = new RequestFamily();
        r.setCustomerId(from);
        r.setFamilyId(to);
        TestSupport.call(l -> ZhiFangContractImpl.getInstance().requestFamily(r, l));
        return r;
    }

    /** from asks, to agrees. */
    public static void family(int from, int to) {
        RequestFamily r = request(from, to);
        TestSupport.call(l -> MeContractImpl.getInstance().AgreeFamily(r, l));
    }

    public static void report(int id, double lat, double lng, boolean railout) {
        UpdateLocGetFamily u = new UpdateLocGetFamily();
        u.setCustomerId(id);
        u.setLat(lat);
        u.setLng(lng);
        u.setRailout(railout);
        TestSupport.<String>call(l -> ZhiFangContractImpl.getInstance().updateLocGetFamily(u, l));
    }

    /** A voice message of id to its family; returns the server's file url. */
    public static String chat(int id) throws Exception {
        File f = File.createTempFile("voice", ".amr");
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[300]);
        }
        return TestSupport.call(l -> ZhiFangContractImpl.getInstance().sendChat(id, f.getPath(), l)).getFileUrl();
    }

    /** How many maps are at work: each map view keeps a tile download thread until it is destroyed. */
    public static int maps() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("TaskRunDownLoad".equals(t.getName())) n++;
        }
        return n;
    }

    /** Runs the main looper and the fake clock (Picasso and other helpers post delayed work) until cond holds. */
    public static void until(Callable<Boolean> cond) {
        TestSupport.await(cond, 100, 30000);
    }

    /** The next activity a started, of class cls (other intents, e.g. permission requests, are skipped). */
    public static Intent started(Activity a, Class<?> cls) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        fail("not started: " + cls.getSimpleName());
        return null;
    }
}
