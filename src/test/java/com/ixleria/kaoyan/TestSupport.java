package com.ixleria.kaoyan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stub.server.CourseServer;

/**
 * Shared test support: the stub course server, waiting on the main looper (Robolectric PAUSED mode),
 * and a signed-in user stored as the app stores it.
 */
public final class TestSupport {
    /** Users of the stub server's data file: name, password. */
    public static final String USER = "zhangsan";
    public static final String PASSWORD = "123456";
    /** A user who still has to sign the season's protocol. */
    public static final String PROTOCOL_USER = "lisi";
    public static final String PROTOCOL_PASSWORD = "654321";
    /** A user whose subjects are frozen, refunded and expired, with a frozen amount. */
    public static final String STATES_USER = "wangwu";
    public static final String STATES_PASSWORD = "111111";

    private TestSupport() {
    }

    /** The stub course server, started once per JVM. */
    public static CourseServer server() {
        return CourseServer.start();
    }

    /**
     * Runs the main looper's due tasks until the condition holds; fails after about 10 seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the data file's user in on the server and stores it as the app does after login. */
    public static UserEntity signIn(String userName, String password) {
        CourseServer server = server();
        String sid = server.login(userName, password);
        if (sid == null) {
            throw new IllegalArgumentException("no such user/password: " + userName);
        }
        JsonObject u = server.user(userName);
        UserEntity user = new UserEntity(sid, s(u, "email"), s(u, "user_id"), s(u, "user_name"), u.get("sex").getAsInt(),
                s(u, "school"), s(u, "role"), s(u, "region1"), s(u, "region2"), s(u, "real_name"),
                s(u, "mobile_number"), s(u, "nick_name"), s(u, "binding_email"), s(u, "binding_mobile"),
                s(u, "qq_number"), s(u, "address"), s(u, "company"));
        UserHelper.getInstance(RuntimeEnvironment.getApplication()).addUser(user);
        return user;
    }

    /**
     * Drops the app's database singletons (they keep the first test's database across tests) and the
     * stub server's state, so a test starts with no stored user, rows or server-side changes.
     */
    public static void resetApp() {
        String[] classes = {"com.ixleria.kaoyan.database.UserHelper", "com.ixleria.kaoyan.database.CourseHelper",
                "com.ixleria.kaoyan.database.SettingHelper", "com.ixleria.kaoyan.database.StageHelper",
                "com.ixleria.kaoyan.database.SubjectHelper", "com.ixleria.kaoyan.database.SubjectRecordHelper",
                "com.ixleria.downloader.manager.DBManager", "com.ixleria.downloader.dao.DownloadDAO"};
        try {
            for (String name : classes) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        server().reset();
    }

    /** Signs in the default user. */
    public static UserEntity signIn() {
        return signIn(USER, PASSWORD);
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
