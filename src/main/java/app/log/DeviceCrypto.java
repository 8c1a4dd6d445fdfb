package app.log;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.tallania.stethio.NativeBridge;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class DeviceCrypto {

    public static String getDeviceId(Context context) {
        String id = null;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            try {
                int permission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    id = tm.getImei();
                }
                if (null == id) {
                    id = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.getMessage();
            }

            if (null == id) {
                id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }

        return id;
    }

    public static String decryptString(String data) {
        String result = null;
        try {
            byte[] decryptedData = crypt(Base64.decode(data.getBytes(), Base64.DEFAULT),
                    Cipher.DECRYPT_MODE);

            if(null == decryptedData)
                return null;

            result = new String(decryptedData);
        } catch (Exception e) {}

        return result;
    }

    public static byte[] crypt(byte[] source, int mode) {

        String secretKey = NativeBridge.getKey();

        byte[] raw = null;

        try {
            SecretKeySpec secret = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, secret);
            raw = cipher.doFinal(source);
        } catch (NoSuchAlgorithmException
                | InvalidKeyException
                | NoSuchPaddingException
                | BadPaddingException
                | IllegalBlockSizeException
                | UnsupportedEncodingException e) {
        }
        return raw;
    }
}
