package com.lenovo.lsf.lenovoid.userauth;

/**
 * Another name of LegacySession, the SDK's one session.
 */
public final class AccountCache extends LegacySession {
}
