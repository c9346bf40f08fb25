package indi.hxk.lua_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.shadows.ShadowLuaAdapter;

/**
 * The bridge as App.onCreate starts it. LuaAdapter_IF is one per class loader and its timer
 * is started once, so this test takes a sandbox of its own (instrumentedPackages) and counts the
 * engine's ticks at the native boundary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarLuaBridgeTest.Engine.class, instrumentedPackages = "indi.hxk.lua_adapter")
public class CarLuaBridgeTest {
    @Implements(value = LuaAdapter.class, isInAndroidSdk = false)
    public static class Engine extends ShadowLuaAdapter {
        static String path;
        static int ticks;

        @Implementation
        protected static int LuaDll_Init(String p) {
            path = p;
            return 0;
        }

        @Implementation
        protected static int LuaDll_OnTime() {
            ticks++;
            return 0;
        }
    }

    @Test
    public void initTimerAndRoundTrip() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences sp = ctx.getSharedPreferences("luaScript", Context.MODE_PRIVATE);
        // this build's assets carry no scripts: the failed copy keeps no version, so the next start copies again
        assertEquals(-1, sp.getInt("VersionCode", -1));
        assertEquals("", sp.getString("VersionName", ""));
        assertEquals(ctx.getFilesDir().getPath() + "/luaScript", Engine.path);

        // App sets a 50 ms tick; a new period applies from the next tick
        int t = Engine.ticks;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Engine.ticks - t >= 10);
        LuaAdapter_IF.GetInstance().setOnTimeMillSec(200);
        t = Engine.ticks;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(Engine.ticks - t >= 4 && Engine.ticks - t <= 6);

        final List<JSONObject> got = new ArrayList<>();
        CallBackOnReceive_IF cb = (n, d) -> {
            try {
                got.add(new JSONObject(new String(d)).put("type", n));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        LuaAdapter_IF.GetInstance().AddCallBackOnReceiveFun(cb);
        LuaAdapter_IF.GetInstance().AddCallBackOnReceiveFun(cb);
        byte[] connect = "{\"CmdType\":\"Connect\"}".getBytes();
        assertNull(LuaAdapter_IF.GetInstance().PutCmdData(1, connect, 0, 0));
        LuaAdapter_IF.GetInstance().PutCmdData(1, connect);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("Notify", got.get(0).getString("CmdType"));
        assertEquals(2, got.get(0).getInt("StatusCode"));
        assertEquals(1, got.get(0).getInt("type"));

        LuaAdapter_IF.GetInstance().DelCallBackOnReceiveFun(cb);
        LuaAdapter_IF.GetInstance().PutCmdData(1, connect);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());

        // a listener may unregister itself from inside its callback
        LuaAdapter_IF.GetInstance().AddCallBackOnReceiveFun(new CallBackOnReceive_IF() {
            @Override
            public void CallBackOnReceive(int n, byte[] d) {
                got.add(null);
                LuaAdapter_IF.GetInstance().DelCallBackOnReceiveFun(this);
            }
        });
        LuaAdapter_IF.GetInstance().PutCmdData(1, connect);
        LuaAdapter_IF.GetInstance().PutCmdData(1, connect);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
    }
}
