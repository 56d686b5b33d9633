package com.callalix.mcc.Network.Entities.Response;

/**
 * Result of api/Account: the signed-in user and its token.
 */
public class LoginResponse {
    /**
     * setToken replaces the token without building a new response.
     */
    String token;
    long userId;
    /**
     * staffId is text, separate from the numeric userId; don't use one where the other is
     * expected.
     */
    String staffId;
    String userName;
    String firstName;
    String lastName;
    String normalizeUserName;
    String startingNode;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUserId() {
        return userId;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNormalizeUserName() {
        return normalizeUserName;
    }

    public String getStartingNode() {
        return startingNode;
    }
}
