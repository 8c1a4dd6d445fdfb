package identity;

/**
 * The signed-in user's identity for this process: the patient id and email that the application
 * sets at start when an account exists.
 */
public final class UserIdentity {
    private static String userId;
    private static String email;

    private UserIdentity() {
    }

    public static synchronized void set(String userId, String email) {
        UserIdentity.userId = userId;
        UserIdentity.email = email;
    }
}
