/*
 * Wraps the one account of this app's type in AccountManager. It stores the account's password,
 * auth token and user id encrypted with a password-based cipher whose salt is the device's
 * ANDROID_ID. The decrypted auth token is cached in a static holder shared by every instance, so
 * getAuthToken, saveAuthToken, invalidateAuthToken and removeAllAccounts all read or reset the
 * same cache. Instances come from findAccount or createAccount. Sync markers are kept as decimal
 * strings in the account's user data.
 */
package com.evdabex.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;

import logging.Logger2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class AccountHelper {

    /**
     * Static, so a token cached through one helper is seen by helpers built later for the same
     * account.
     */
    private static final TokenHolder tokenHolder = new TokenHolder();
    private final AccountManager accountManager;
    private final Account account;
    private final Context context;

    AccountHelper(Context context, AccountManager accountManager, Account account) {
        this.accountManager = accountManager;
        this.account = account;
        this.context = context;
    }

    /**
     * Records the email in the default preferences before registering the account; the account is
     * added with a null password and null user data.
     */
    protected static AccountHelper createAccount(Context context, String accountName) {
        SharedPreferences.Editor editor = AppPreferencesActivity.getDefaultPrefs().edit();
        editor.putString("account_email", accountName);
        editor.apply();
        final AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account account = new Account(accountName, getAccountType(context));
        AccountHelper res = new AccountHelper(context, accountManager, account);
        accountManager.addAccountExplicitly(account, null, null);
        return res;
    }

    public static AccountHelper findAccount(Context context) {
        if (context == null) {
            return null;
        }
        AccountHelper res = null;
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType(getAccountType(context));
        // Takes the first account of the type when several exist; returns null when there are none
        // or the context is null.
        if (accounts.length > 0) {
            res = new AccountHelper(context, accountManager, accounts[0]);
        }
        return res;
    }


    public static String getAccountType(Context context) {
        return context.getString(StringResources.accountType);
    }

    public static Boolean hasAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        return accountManager.getAccountsByType(getAccountType(context)).length > 0;
    }

    public static void removeAllAccounts(Context context)
            throws AuthenticatorException, OperationCanceledException, IOException {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType(getAccountType(context));
        // Sync on the content provider authority is cancelled before each account is removed, and
        // removal is requested without waiting for its result.
        for (Account account : accounts) {
            ContentResolver.cancelSync(account, "com.evdabex.aliveecg.ecgcontentprovider");
            accountManager.removeAccount(account, null, null);
        }
        // Clearing the shared cache keeps a later getAuthToken from returning the removed
        // account's token from memory.
        tokenHolder.clearToken();
    }

    protected String decrypt(String encrypted) {
        try {
            byte[] dec;
            // A null input is treated as zero bytes rather than failing at decode.
            if (encrypted != null) {
                dec = Base64.decode(encrypted, Base64.DEFAULT);
            } else {
                dec = new byte[0];
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance("");
            SecretKey key = factory.generateSecret(new PBEKeySpec(CryptoConstants.passwordChars));
            Cipher cipher = Cipher.getInstance("");
            // The salt is the UTF-8 bytes of the device's ANDROID_ID, with 20 iterations, so
            // decrypting needs the same ANDROID_ID that encrypt used.
            cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID).getBytes(StandardCharsets.UTF_8), 20));
            String dest = new String(cipher.doFinal(dec), StandardCharsets.UTF_8);
            return dest;
        } catch (Exception e) {
            Logger2.error(e, "decrypt exception");
        }
        return null;
    }

    protected String encrypt(String toEncrypt) {
        try {
            byte[] bytes;
            if (toEncrypt != null) {
                bytes = toEncrypt.getBytes(StandardCharsets.UTF_8);
            } else {
                bytes = new byte[0];
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance("");
            SecretKey key = factory.generateSecret(new PBEKeySpec(CryptoConstants.passwordChars));
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID).getBytes(StandardCharsets.UTF_8), 20));
            // The ciphertext is Base64 encoded with NO_WRAP so the stored string has no line
            // breaks; decrypt reads it back with DEFAULT decoding.
            String dest = new String(Base64.encode(cipher.doFinal(bytes), Base64.NO_WRAP), StandardCharsets.UTF_8);
            return dest;
        } catch (Exception e) {
            Logger2.error(e, "encrypt exception");
        }
        return null;
    }

    public Account getAccount() {
        return account;
    }

    public String getAuthToken() {
        // The cache wins; on a miss the token stored in AccountManager is decrypted and cached,
        // and null is returned when AccountManager holds none.
        String cachedToken = tokenHolder.getToken();
        if (cachedToken != null) {
            return cachedToken;
        }
        String res = null;
        String storedTokenValue = accountManager.peekAuthToken(account, context.getString(StringResources.accountType));
        if (storedTokenValue != null) {
            res = decrypt(storedTokenValue);
            tokenHolder.setToken(res);
        }
        return res;
    }

    public String getUserName() {
        return account.name;
    }

    public String getPassword() {
        // Returns the decrypted stored password, or null when decryption fails.
        return decrypt(accountManager.getPassword(account));
    }


    public long getSyncMarker() {
        // Defaults to 0 when no marker is stored; a stored value that is not a decimal long makes
        // parseLong throw NumberFormatException.
        long res = 0;
        String marker = accountManager.getUserData(account, "syncmarkerkey");
        if (!TextUtils.isEmpty(marker)) {
            res = Long.parseLong(marker);
        }
        return res;
    }

    public void invalidateAuthToken() {
        Logger2.debug("invalidateAuthToken");
        String existingToken = accountManager.peekAuthToken(account, context.getString(StringResources.accountType));
        // Invalidates the token AccountManager holds and empties the shared cache, so the next
        // getAuthToken finds neither a cached nor a stored token.
        accountManager.invalidateAuthToken(getAccountType(context), existingToken);
        tokenHolder.clearToken();
    }

    public String saveAuthToken(String token) {
        // The plaintext goes into the cache and the encrypted form into AccountManager, and an
        // encrypted string is also returned to the caller.
        tokenHolder.setToken(token);
        String encryptedToken = encrypt(token);
        accountManager.setAuthToken(account, context.getString(StringResources.accountType), encrypt(token));
        return encryptedToken;
    }

    public void setLocalSyncMarker(long syncMarker) {
        // Uses its own key, separate from the one getSyncMarker reads, so this value never changes
        // getSyncMarker's result.
        accountManager.setUserData(account, "synclocalmarkerkey", Long.toString(syncMarker));
    }

    public void setPassword(String password) {
        accountManager.setPassword(account, encrypt(password));
    }

    public void setSyncMarker(long syncMarker) {
        accountManager.setUserData(account, "syncmarkerkey", Long.toString(syncMarker));
    }

    public void setUserId(String userId) {
        accountManager.setUserData(account, "userid", encrypt(userId));
    }


}
