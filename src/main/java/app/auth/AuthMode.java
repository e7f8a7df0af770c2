/*
 * Three authentication actions a user can take on an account.
 */
package app.auth;

public enum AuthMode {
    LOGIN,
    REGISTER,
    LOGOUT,
}
