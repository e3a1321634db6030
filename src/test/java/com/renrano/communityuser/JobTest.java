/*
 * Shared JUnit lifecycle for screen-level tests. One backend is created per test class before any
 * of its tests, each test instance gets a new PhoneSession, the session is closed after every test
 * and the backend is stopped after the class. signIn gives a subclass a logged-in start with a
 * single call.
 */
package com.renrano.communityuser;

import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.renrano.communityuser.im.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import phone.PhoneSession;
import server.CommunityServer;

/**
 * Base of the job tests: the backend stand-in runs on a free port for each test class, the app is
 * pointed at it before its Application is created, and {@link #phone} drives the app as a user would.
 * A subclass runs with the RobolectricTestRunner.
 */
public abstract class JobTest {

    protected static CommunityServer server;
    protected final PhoneSession phone = new PhoneSession();

    @BeforeClass
    public static void startServer() throws Exception {
        // server is static, so all tests of one class share its data, and a change made by one
        // test is seen by the tests after it.
        server = CommunityServer.start(0);
        System.setProperty("community.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** FileProvider keeps the storage root of the first test that used it; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads the private static field by reflection; if that field were renamed,
        // getDeclaredField would throw NoSuchFieldException and every test would fail in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void endTheApp() {
        // Runs after every test, including one that failed.
        phone.close();
    }

    /** An intent for one of the app's screens. */
    protected static Intent intent(Class<?> screen) {
        // Uses the Robolectric application as context, so the intent resolves against the app
        // under test.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Logs in on the login screen with a seeded member's phone (password 123456); ends on the home screen. */
    protected void signIn(String phoneNo) throws Exception {
        phone.open(intent(LoginActivity.class));
        phone.perform("type et_phone " + phoneNo);
        phone.perform("type et_password 123456");
        phone.perform("tap de_login_sign");
        // a cold start may take longer than one settle
        for (int i = 0; i < 20 && phone.top() instanceof LoginActivity; i++) {
            phone.settle();
        }
    }
}
