/*
 * Streams data through DES encryption or decryption with one key string. The constructor derives a
 * DES key from the string's UTF-8 bytes and initialises one encrypting and one decrypting cipher.
 * Each method pumps the input through a CipherOutputStream or CipherInputStream in 1024-byte
 * chunks and closes the output. Failures are logged or printed, never thrown, so callers cannot
 * tell a failed run from a successful one.
 */
package com.quanorix.ems.activation.core;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesStreamCipher {
    /**
     * Shared by every encrypt and decrypt call on this instance, so one instance must not serve
     * two calls at once.
     */
    byte[] buffer = new byte[1024];
    Cipher encryptCipher;
    Cipher decryptCipher;

    DesStreamCipher(String keyString) {
        LogController.getInstance()
                .logEvent(32, LogConstants.TRACE, LogConstants.ACTIVATION, "DesIO.DesIO() += entering constructor...");
        try {
            // DESKeySpec uses the first 8 key bytes; fewer than 8 throws InvalidKeyException. Any
            // constructor failure is only printed, and the cipher fields stay null.
            DESKeySpec key = new DESKeySpec(keyString.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey theKey = keyFactory.generateSecret(key);

            // Cipher.getInstance("DES") uses the provider's default mode and padding for DES.
            encryptCipher = Cipher.getInstance("DES");
            decryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, theKey);
            decryptCipher.init(Cipher.DECRYPT_MODE, theKey);
            LogController.getInstance().logEvent(32, LogConstants.TRACE, LogConstants.ACTIVATION,
                    "DesIO.DesIO() -= leaving constructor...");
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the wrapped output flushes the final padded block, so without the close the
     * ciphertext would be truncated. The close also closes the caller's stream, while the input is
     * left open.
     */
    public void encrypt(InputStream in, OutputStream out) {
        try {
            LogController.getInstance().logEvent(32, LogConstants.TRACE, LogConstants.ACTIVATION,
                    "DesIO.encrypt() += entering method...");
            out = new CipherOutputStream(out, encryptCipher);
            int numRead = 0;
            while ((numRead = in.read(buffer)) >= 0) {
                out.write(buffer, 0, numRead);
            }
            out.close();
            LogController.getInstance().logEvent(32, LogConstants.TRACE, LogConstants.ACTIVATION,
                    "DesIO.encrypt() -= leaving method...");
        } catch (IOException e) {
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "DesIO.encrypt() == An IOException was thrown");
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "DesIO.encrypt() == IOException:message = " + e.getMessage());
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "DesIO.encrypt() == IOException:stackTrace = " +
                            LogController.stackTraceToString(e.getStackTrace()));
        }
    }

    /**
     * Wraps the byte array in a stream and delegates to the stream version.
     */
    public void encrypt(byte[] in, OutputStream out) {
        encrypt(new ByteArrayInputStream(in), out);
    }

    /**
     * Returns whatever was decrypted before an error, which is an empty array if decryption failed
     * at once.
     */
    public byte[] decryptToBytes(InputStream in) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        decrypt(in, bOut);
        return bOut.toByteArray();
    }

    /**
     * Reads plaintext through a CipherInputStream and closes only the output; the wrapped input is
     * not closed.
     */
    public void decrypt(InputStream in, OutputStream out) {
        try {
            LogController.getInstance().logEvent(32, LogConstants.TRACE, LogConstants.ACTIVATION,
                    "DesIO.decrypt() += entering method...");
            in = new CipherInputStream(in, decryptCipher);
            int numRead = 0;
            while ((numRead = in.read(buffer)) >= 0) {
                out.write(buffer, 0, numRead);
            }
            out.close();
            LogController.getInstance().logEvent(32, LogConstants.TRACE, LogConstants.ACTIVATION,
                    "DesIO.decrypt() -= leaving method...");
        } catch (IOException e) {
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "DesIO.decrypt() == An IOException was thrown");
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "DesIO.decrypt() == IOException:message = " + e.getMessage());
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "DesIO.decrypt() == IOException:stackTrace = " +
                            LogController.stackTraceToString(e.getStackTrace()));
        }
    }
}
