/*
 * verifyPurchase rejects any empty argument, builds the key with generatePublicKey and passes it
 * to verify. verify decodes the signature and runs the check over the data's UTF-8 bytes. Errors
 * split two ways: a malformed key throws IOException, while a malformed or non-matching signature
 * returns false. A missing algorithm is rethrown unchecked.
 */
package com.ixvodex.media.purchase;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: an RSA signature with SHA-1 over the purchase
 * JSON, verified with the app's public key.
 */
public class Security {
  private static final String KEY_FACTORY_ALGORITHM = "RSA";
  private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

  /**
   * True only when signature is a valid signature of signedData by the key. Empty input is false.
   *
   * @throws IOException when base64PublicKey is not a Base64 X.509 RSA public key
   */
  public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
      throws IOException {
    if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
        || TextUtils.isEmpty(signature)) {
      return false;
    }
    PublicKey key = generatePublicKey(base64PublicKey);
    return verify(key, signedData, signature);
  }

  private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
    try {
      byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
      KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
      return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    } catch (NoSuchAlgorithmException e) {
      // A missing RSA provider is not a fault in the caller's input, so it is thrown unchecked
      // rather than as IOException.
      throw new RuntimeException(e);
    } catch (IllegalArgumentException | InvalidKeySpecException e) {
      throw new IOException("Invalid public key: " + e.getMessage(), e);
    }
  }

  private static boolean verify(PublicKey publicKey, String signedData, String signature) {
    byte[] signatureBytes;
    try {
      // Bad Base64 in the signature makes Base64.decode throw IllegalArgumentException, which is
      // answered with false, just like a wrong signature.
      signatureBytes = Base64.decode(signature, Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      return false;
    }
    try {
      Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
      verifier.initVerify(publicKey);
      // The bytes checked must be exactly the UTF-8 encoding that was signed; any change to the
      // JSON, even in whitespace, makes verify return false.
      verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
      return verifier.verify(signatureBytes);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (InvalidKeyException | SignatureException e) {
      // A key that cannot be used for verification, or a signature of the wrong form, counts as a
      // failed check rather than an error.
      return false;
    }
  }
}
