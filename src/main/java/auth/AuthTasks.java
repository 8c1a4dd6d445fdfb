package auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import app.webapp.WebAppService;

import com.evdabex.sync.AccountAuthenticator;
import com.evdabex.sync.AccountHelper;

/**
 * The sign-in screen's background tasks. Each runs its web call off the main thread and hands an
 * AuthResult to onPostExecute; no task throws.
 */
public final class AuthTasks {
    private AuthTasks() {
    }

    /**
     * On success, response holds the server's user JSON when the task has one. On failure, error
     * is the exception, and errorMessage stays null so that the screen reads the error itself.
     */
    public static class AuthResult {
        public final boolean success;
        public final String response;
        public final String errorMessage;
        public final Throwable error;

        AuthResult(boolean success, String response, String errorMessage, Throwable error) {
            this.success = success;
            this.response = response;
            this.errorMessage = errorMessage;
            this.error = error;
        }

        static AuthResult ok(String response) {
            return new AuthResult(true, response, null, null);
        }

        static AuthResult failed(Throwable error) {
            return new AuthResult(false, null, null, error);
        }
    }

    /**
     * Signs in with email and password and stores the account. When confirmCredentials is set,
     * the existing account only gets the new password and token.
     */
    public static class LoginTask extends AsyncTask<Void, Void, AuthResult> {
        private final Context context;
        private final String email;
        private final String password;
        private final boolean confirmCredentials;

        public LoginTask(Context context, String email, String password, boolean confirmCredentials) {
            this.context = context.getApplicationContext();
            this.email = email;
            this.password = password;
            this.confirmCredentials = confirmCredentials;
        }

        @Override
        protected AuthResult doInBackground(Void... voids) {
            try {
                Bundle user = WebAppService.getInstance().authenticateWithCredentials(email, password);
                String token = user.getString(AccountManager.KEY_AUTHTOKEN);
                AccountHelper account = AccountHelper.findAccount(context);
                if (confirmCredentials && account != null) {
                    account.setPassword(password);
                    account.saveAuthToken(token);
                } else {
                    // createLoginIntent takes the password before the user id.
                    AccountAuthenticator.createLoginIntent(context, email, password, user.getString("userid"), token);
                }
                return AuthResult.ok(user.getString("user_json"));
            } catch (Exception e) {
                return AuthResult.failed(e);
            }
        }
    }

    /**
     * Signs in with a temporary token and stores the account under email, without a password.
     */
    public static class TokenLoginTask extends AsyncTask<Void, Void, AuthResult> {
        private final Context context;
        private final String token;
        private final String email;

        public TokenLoginTask(Context context, String token, String email) {
            this.context = context.getApplicationContext();
            this.token = token;
            this.email = email;
        }

        @Override
        protected AuthResult doInBackground(Void... voids) {
            try {
                Bundle user = WebAppService.getInstance().authenticateWithToken(token);
                AccountAuthenticator.createLoginIntent(context, email, null, user.getString("userid"),
                        user.getString(AccountManager.KEY_AUTHTOKEN));
                return AuthResult.ok(user.getString("user_json"));
            } catch (Exception e) {
                return AuthResult.failed(e);
            }
        }
    }

    /**
     * Asks the server to mail a password reset; withFlag selects the flagged request.
     */
    public static class PasswordResetTask extends AsyncTask<Void, Void, AuthResult> {
        private final String email;
        private final boolean withFlag;

        public PasswordResetTask(String email, boolean withFlag) {
            this.email = email;
            this.withFlag = withFlag;
        }

        @Override
        protected AuthResult doInBackground(Void... voids) {
            try {
                WebAppService service = WebAppService.getInstance();
                boolean sent = withFlag ? service.resetPasswordWithFlag(email) : service.resetPassword(email);
                return sent ? AuthResult.ok(null) : AuthResult.failed(null);
            } catch (Exception e) {
                return AuthResult.failed(e);
            }
        }
    }
}
