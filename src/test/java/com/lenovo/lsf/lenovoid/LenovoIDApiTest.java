/*
 * Tests the account SDK's public calls and its bound IPC service against a PassportServer that is
 * started before each test and stopped after it. The first test logs in as the login screen would.
 * It then checks that a service ticket and the user id come back both through LenovoIDApi and
 * through raw binder transactions, and that a later transaction ends the session. The second test
 * checks that addAccount reports failure on a database whose version was set beforehand.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Parcel;

import com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcService;
import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.LoginResultInfo;
import com.lenovo.lsf.lenovoid.data2.PassportApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The SDK's API for the app (and, over IPC, for other apps) against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LenovoIDApiTest {
    private static final String REALM = "YOUR_LENOVO_REALM_ID";
    private static final String PHONE = "13800000000";
    private final Context context = RuntimeEnvironment.getApplication();
    private PassportServer passport;

    @Before
    public void startPassport() throws Exception {
        passport = PassportServer.start();
        LenovoIDApi.init(context, "LENOVO_ID_APP_ID_PLACEHOLDER", null);
    }

    @After
    public void stopPassport() {
        passport.stop();
    }

    /** SMS login as the login screen does it: send the code, log in with it, keep the ticket. */
    private void logIn() {
        PassportApi.sendRegLoginClientCode(context, PHONE, REALM, null, null);
        // The code is read from the server's record for the phone, as a user would read it from
        // the SMS.
        LoginResultInfo login = PassportApi.regLoginClientByCode(context, PHONE, REALM, passport.code(PHONE));
        AccountDataStore.addAccount(context, PHONE);
        // The ticket is stored under TgtData for this account; before this step, getStData returns
        // the error text checked at the start of the test.
        AccountDataStore.storeSsoValue(context, "TgtData", login.getTgtData(), PHONE);
    }

    @Test
    public void apiAndIpcServiceGiveTicketAndUserIdAndClearTheSession() throws Exception {
        // With no stored login, an error string comes back instead of a ticket. The same check at
        // the end proves that the session is gone.
        assertEquals("USS-C0202", LenovoIDApi.getStData(context, REALM));
        logIn();
        String st = LenovoIDApi.getStData(context, REALM);
        assertTrue(st, st.startsWith("ST-"));
        AccountInfo account = LenovoIDApi.getUserId(context, st, REALM);
        assertNull(account.getErrorMessage());
        assertEquals(passport.accounts.get(PHONE).id, account.getUserId());

        IBinder binder = Robolectric.buildService(LenovoIDIpcService.class).create().get()
                .onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the descriptor that the AIDL stub enforces, and the arguments
        // follow in the order the transaction reads them: ticket, then realm.
        data.writeInterfaceToken("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
        data.writeString(LenovoIDApi.getStData(context, REALM));
        data.writeString(REALM);
        binder.transact(16, data, reply, 0);
        // readException throws if the service reported one, before the map is read.
        reply.readException();
        Map<?, ?> info = reply.readHashMap(getClass().getClassLoader());
        assertEquals(passport.accounts.get(PHONE).id, info.get("userid"));

        // A fresh parcel is taken because the first one already holds the earlier arguments; the
        // reply of this call is not inspected.
        data = Parcel.obtain();
        data.writeInterfaceToken("com.lenovo.lsf.lenovoid.aidl.LenovoIDIpcInterface");
        data.writeString(PHONE);
        binder.transact(14, data, Parcel.obtain(), 0);
        // getStData falls back to the pre-login answer, which shows that the transaction with the
        // account name removed the session.
        assertEquals("USS-C0202", LenovoIDApi.getStData(context, REALM));
    }

    @Test
    public void anAccountTheDatabaseCannotTakeIsNotReportedStored() {
        // a database a newer version of the SDK left behind does not open
        SQLiteDatabase newer = context.openOrCreateDatabase("accounts.db", 0, null);
        // The version is written before the SDK opens the file, so addAccount meets a database at
        // that version and must return false.
        newer.setVersion(116);
        newer.close();
        assertFalse(AccountDataStore.addAccount(context, PHONE));
    }
}
