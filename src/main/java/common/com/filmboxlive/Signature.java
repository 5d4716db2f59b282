/*
 * Computes an HMAC-SHA1 signature of a data string under a secret key and returns it as
 * single-line Base64 text.
 */
package common.com.filmboxlive;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

public class Signature {

    String secretKey;
    String publicKey;
    String data;

    public Signature(String secretKey, String publicKey, String data) {
        this.secretKey = secretKey;
        this.publicKey = publicKey;
        this.data = data;
    }

    /**
     * Key and data become bytes in the platform default charset. The 20-byte SHA-1 MAC encodes to
     * 28 Base64 characters ending in one '=', and NO_WRAP keeps line breaks out.
     */
    public String encode() throws NoSuchAlgorithmException, InvalidKeyException, JSONException, UnsupportedEncodingException {
        String res;
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        res = Base64.encodeToString((mac.doFinal(data.getBytes())), Base64.NO_WRAP);
        return res;
    }
}
