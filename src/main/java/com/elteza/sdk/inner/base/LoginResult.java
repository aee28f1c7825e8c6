package com.elteza.sdk.inner.base;

/**
 * What a login hands to the game. The age is empty while the account is not verified.
 */
public class LoginResult {

    private final String uuid;
    private final String username;
    private final String sessionId;
    private final String age;

    public LoginResult(String uuid, String username, String sessionId, String age) {
        this.uuid = uuid;
        this.username = username;
        this.sessionId = sessionId;
        this.age = age;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAge() {
        return age;
    }
}
