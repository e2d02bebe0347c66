/*
 * Checks fixed entries inside the archive at apkPath against digests stored in that same archive.
 * For each entry, computeDigest streams it through one shared SHA-512 instance and masks the
 * result byte by byte. toHexPrefix turns the masked digest into an entry name, and verifyFile
 * reads that entry and compares its bytes with the masked digest. openEntry opens a fresh ZipFile
 * into the shared zipFile field on each call, and the method reading the returned stream closes
 * it, so calls must not overlap.
 */
package com.quanorix.ems.library;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileIntegrityChecker {

	MessageDigest		digest;
	ZipFile				zipFile;
	String				apkPath;

	public FileIntegrityChecker(String path) {
		apkPath = path;
		initDigest("SHA-512");
	}

	private String toHexPrefix(byte[] hash) {
		// Signum 1 keeps the value positive, and toString drops leading zeros, so a first byte of
		// 0x0A gives a name starting "a" rather than "0a".
		BigInteger bi = new BigInteger(1, hash);
		String hex = bi.toString(16);
		return hex.substring(0, 16);
	}

	private void initDigest(String algType) {
		try {
			digest = MessageDigest.getInstance(algType);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("No such message digest algorithm!", e);
		}
	}

	private InputStream openEntry(String file) {
		InputStream hashInput = null;
		ZipEntry hashEntry;
		Enumeration<? extends ZipEntry> entries;

		if (file == null) {
			return null;
		}

		try {
			// Each call opens a new ZipFile and overwrites zipFile. Null is returned, and the archive
			// closed, when the entry is absent; null is also returned when it cannot be read.
			zipFile = new ZipFile(apkPath);
			entries = zipFile.entries();
			hashEntry = null;
			while (entries.hasMoreElements()) {
				hashEntry = entries.nextElement();
				if (hashEntry.getName().equals(file)) {
					break;
				}
				// Reset on each mismatch, so after the loop a non-null entry means the name
				// matched.
				hashEntry = null;
			}

			if (hashEntry != null) {
				hashInput = zipFile.getInputStream(hashEntry);
			} else {
				zipFile.close();
			}

		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return hashInput;
	}

	// The expected digest is stored in an entry named after the first 16 hex digits of the digest
	private boolean verifyFile(String path) {

		byte[] md5;
		byte[] checkMd5;
		InputStream hashInput;
		int read;
		int readBytesSum;
		int bytesToRead;

		md5 = computeDigest(path);
		if (md5 == null) {
			return false;
		}

		hashInput = openEntry(toHexPrefix(md5));
		if (hashInput == null) {
			return false;
		}

		try {
			checkMd5 = new byte[md5.length];
			// Reads until the buffer holds the full digest length or the stream ends; a short
			// entry leaves trailing zero bytes, so the comparison fails.
			read = hashInput.read(checkMd5);
			readBytesSum = read;
			bytesToRead = checkMd5.length - readBytesSum;
			while (bytesToRead > 0 && read > 0) {
				read = hashInput.read(checkMd5, readBytesSum, bytesToRead);
				readBytesSum += read;
				bytesToRead -= read;
			}

			hashInput.close();
			zipFile.close();
			if (!Arrays.equals(md5, checkMd5)) {
				return false;
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to close hash-file!", e);
		}

		return true;
	}

	private byte[] computeDigest(String file) {

		InputStream in;
		byte[] buffer = new byte[8192];
		byte[] md5;
		int bytesRead;
		int key;
		int length;
		int i;

		in = openEntry(file);
		if (in == null) {
			System.out.println("Required file doesn't exist!");
			return null;
		}

		try {
			while ((bytesRead = in.read(buffer)) > 0) {
				digest.update(buffer, 0, bytesRead);
			}
			md5 = digest.digest();
			// XOR bytes
			key = 0x45;
			length = md5.length;
			// Byte i is XORed with 0x45 + i, e.g. byte 0 with 0x45 and byte 1 with 0x46; digest()
			// has already reset the shared MessageDigest for the next entry.
			for (i = 0; i < length; i++) {
				md5[i] ^= key;
				key++;
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to process file!", e);
		} finally {
			try {
				in.close();
				zipFile.close();
			} catch (IOException e) {
				throw new RuntimeException("Unable to close input stream for MD5 calculation!", e);
			}
		}
		return md5;
	}

	public boolean verifyAllFiles() {
		boolean check = false;
		String[] files = { "classes.dex", "AndroidManifest.xml", "lib/armeabi/libems.so", "lib/armeabi-v7a/libems.so" };

		// Returns false at the first entry that fails, including a missing one, so true means all
		// four passed.
		for (int i = 0; i < files.length; i++) {
			if (!verifyFile(files[i])) {
				return check;
			}
		}

		check = true;

		return check;
	}
}
