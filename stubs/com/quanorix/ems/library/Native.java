/*
 * STAND-IN for the app's native scan engine (the JNI library). Plain Java, written from its callers:
 * it keeps the engine's logs, the loaded virus database and the scan settings, and scans files plainly.
 *
 * Setup: Init(dataDir) gives the engine its directory (the logs live there; DatabaseLoader passes the
 * app's files dir); ScanLoadDb(dbPath) opens a database file, ScanReloadDb() opens the same path again.
 * Records logged before Init are kept and written out at Init; later Init calls change nothing.
 *
 * Scan modes: 0 on-access, 1 on-demand (writes a scan log), 2 stop.
 *
 * Logs: EVENT_LOG, THREAT_LOG, LOG_ID_ANTISPAM, LOG_ID_CALL and AUDIT_PROC_LOG are record logs, kept in
 * <dataDir>/log<id>.txt, one record a line, fields separated by a tab (\\, \t, \n escaped). Records are
 * numbered from 1 (LogGetLastIdx = the newest). SCAN_LOG is a set of files <dataDir>/scan_<ms>.log, one per
 * scan, the oldest dropped beyond LogSetStoredLogsCnt.
 *
 * Database file (plain text, UTF-8):
 *   line 1: "<tag> <major> <minor>", three decimal integers; <tag> is the integrity tag that
 *           DownloadDbAction checks (1165190516), major.minor the database version;
 *   then one signature a line: "<threat name><TAB><text>"; a file whose bytes contain <text> (as UTF-8)
 *   is infected with <threat name>. Empty lines are skipped.
 */
package com.quanorix.ems.library;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

public class Native {

	/** On-demand scan settings. */
	public static class ODSettings {
		public int iHeuristics;
		public int iArchiveNesting;
	}

	/** On-access scan settings. */
	public static class OASettings {
		public int iHeuristics;
		public int iArchiveNesting;
	}

	/** True once the engine has been given its directory. */
	public static boolean isInitialized = false;

	private static File myDir = null;
	private static final Map<Integer, List<String[]>> myLogs = new HashMap<Integer, List<String[]>>();
	private static int myStoredScanLogs = 10;

	private static String myDbPath = null;
	private static int[] myDbVersion = null;
	private static List<String[]> mySignatures = new ArrayList<String[]>();

	private static ODSettings myOdSettings = new ODSettings();
	private static OASettings myOaSettings = new OASettings();
	static {
		// until ScanSetOd/ScanSetOa: the app's default archive nesting (spinner position 3, + 1)
		myOdSettings.iArchiveNesting = 4;
		myOaSettings.iArchiveNesting = 4;
	}
	private static int myExtensions = 0;
	private static boolean myOaEnabled = true;
	private static String myOaPath = "";
	private static volatile boolean myScanning = false;
	private static volatile boolean myStop = false;

	// ---- engine ----

	/** Gives the engine its directory and loads the logs kept there; 1 on success. */
	public static synchronized int Init(String dataDir) {
		if (myDir != null)
			return 1;
		File dir = new File(dataDir);
		if (!dir.isDirectory() && !dir.mkdirs())
			return 0;
		myDir = dir;
		for (int id : new int[] { LogConstants.EVENT_LOG, LogConstants.THREAT_LOG, LogConstants.LOG_ID_ANTISPAM,
				LogConstants.LOG_ID_CALL, LogConstants.AUDIT_PROC_LOG }) {
			List<String[]> stored = readLogFile(id);
			List<String[]> early = log(id);
			stored.addAll(early);
			myLogs.put(id, stored);
			for (String[] r : early)
				appendLogFile(id, r);
		}
		isInitialized = true;
		return 1;
	}

	// ---- database ----

	/** Opens the database file; 1 if it was read, else 0 and no database is open. */
	public static synchronized int ScanLoadDb(String dbPath) {
		myDbPath = dbPath;
		myDbVersion = null;
		mySignatures = new ArrayList<String[]>();
		List<String> lines = readDbLines(dbPath);
		if (lines == null)
			return 0;
		int[] header = parseHeader(lines.get(0));
		List<String[]> signatures = new ArrayList<String[]>();
		for (String line : lines.subList(1, lines.size())) {
			int tab = line.indexOf('\t');
			if (tab > 0 && tab < line.length() - 1)
				signatures.add(new String[] { line.substring(0, tab), line.substring(tab + 1) });
		}
		mySignatures = signatures;
		myDbVersion = new int[] { header[1], header[2] };
		return 1;
	}

	/** Opens the database file last given to ScanLoadDb again (after an update replaced it). */
	public static int ScanReloadDb() {
		return myDbPath == null ? 0 : ScanLoadDb(myDbPath);
	}

	/** 1 if a database is open, and then version[0] = major, version[1] = minor; else 0. */
	public static synchronized int ScanIsDbOpened(int[] version) {
		if (myDbVersion == null)
			return 0;
		version[0] = myDbVersion[0];
		version[1] = myDbVersion[1];
		return 1;
	}

	/**
	 * 1 if the file is a database this engine can open, with the given tag in its first line; else 0.
	 * The check codes are not used by this engine.
	 */
	public static int ScanCheckDbIntegrity(String path, int[] checkCodes, int tag) {
		List<String> lines = readDbLines(path);
		return (lines != null && parseHeader(lines.get(0))[0] == tag) ? 1 : 0;
	}

	private static List<String> readDbLines(String path) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.length() > 0)
						lines.add(line);
				}
			} finally {
				in.close();
			}
			if (lines.isEmpty() || parseHeader(lines.get(0)) == null)
				return null;
			return lines;
		} catch (Exception e) {
			return null;
		}
	}

	private static int[] parseHeader(String line) {
		String[] parts = line.trim().split(" +");
		if (parts.length != 3)
			return null;
		try {
			return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---- scanning ----

	public static synchronized void ScanSetOd(ODSettings settings) {
		myOdSettings = settings;
	}

	public static synchronized void ScanSetOa(OASettings settings) {
		myOaSettings = settings;
	}

	/** Which files a scan looks at: 1 .dex, 2 .so, 4 archives, 8 other files; 0 = all files. */
	public static synchronized void ScanSetExtensions(int mask) {
		myExtensions = mask;
	}

	public static synchronized void OaScanEnable(int enable) {
		myOaEnabled = enable != 0;
	}

	public static synchronized void OaScanSetPath(String path) {
		myOaPath = path;
	}

	public static int ScanIsScanning() {
		return myScanning ? 1 : 0;
	}

	/**
	 * mode 0: on-access scan of path (a file or a directory), with the OASettings; skipped while
	 * on-access scanning of the OaScanSetPath path (the memory card) is off and path lies under it.
	 * mode 1: on-demand scan of path, with the ODSettings; writes a scan log (SCAN_LOG).
	 * mode 2: stops the running scan.
	 * Each threat found goes to THREAT_LOG. Returns the number of infected files, or -1 when no
	 * database is open.
	 */
	public static int Scan(String path, int mode) {
		if (mode == 2) {
			myStop = true;
			return 0;
		}
		List<String[]> signatures;
		int nesting;
		synchronized (Native.class) {
			if (myDbVersion == null)
				return -1;
			if (mode == 0 && !myOaEnabled && myOaPath.length() > 0 && path.startsWith(myOaPath))
				return 0;
			signatures = mySignatures;
			nesting = (mode == 0) ? myOaSettings.iArchiveNesting : myOdSettings.iArchiveNesting;
			myScanning = true;
			myStop = false;
		}
		StringBuilder report = new StringBuilder();
		int[] counts = new int[2];
		try {
			scanFile(new File(path), signatures, nesting, report, counts);
		} finally {
			myScanning = false;
		}
		report.append("Scanned files: ").append(counts[0]).append("\nInfected files: ").append(counts[1]).append('\n');
		if (mode == 1)
			writeScanLog(report.toString());
		return counts[1];
	}

	private static void scanFile(File file, List<String[]> signatures, int nesting, StringBuilder report, int[] counts) {
		if (myStop)
			return;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				Arrays.sort(children);
				for (File child : children)
					scanFile(child, signatures, nesting, report, counts);
			}
			return;
		}
		if (!file.isFile() || !isSelected(file.getName()))
			return;
		counts[0]++;
		try {
			InputStream in = new FileInputStream(file);
			try {
				String threat = findThreat(file.getName(), in, signatures, nesting);
				if (threat != null) {
					counts[1]++;
					report.append(file.getPath()).append(": ").append(threat).append('\n');
					LogAdd(LogConstants.THREAT_LOG, new String[] { String.valueOf(System.currentTimeMillis()),
							file.getPath(), threat });
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			report.append(file.getPath()).append(": not readable\n");
		}
	}

	private static boolean isSelected(String name) {
		int mask;
		synchronized (Native.class) {
			mask = myExtensions;
		}
		return mask == 0 || (mask & typeOf(name)) != 0;
	}

	private static int typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".dex"))
			return 1;
		if (n.endsWith(".so"))
			return 2;
		if (isArchive(n))
			return 4;
		return 8;
	}

	private static boolean isArchive(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".zip") || n.endsWith(".apk") || n.endsWith(".jar");
	}

	/** The first signature found in the stream, looking into archives down to nesting levels. */
	private static String findThreat(String name, InputStream in, List<String[]> signatures, int nesting) throws Exception {
		if (isArchive(name) && nesting > 0) {
			ZipInputStream zip = new ZipInputStream(in);
			for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				if (!e.isDirectory()) {
					String threat = findThreat(e.getName(), zip, signatures, nesting - 1);
					if (threat != null)
						return threat;
				}
			}
			return null;
		}
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n = in.read(chunk); n > 0; n = in.read(chunk))
			buffer.write(chunk, 0, n);
		String content = new String(buffer.toByteArray(), "ISO-8859-1");
		for (String[] s : signatures) {
			if (content.contains(new String(s[1].getBytes("UTF-8"), "ISO-8859-1")))
				return s[0];
		}
		return null;
	}

	// ---- credentials ----

	private static final byte[] ICE_KEY = "engine stand-in".getBytes();

	/** Encrypts len bytes of data from off in place (this stand-in's own reversible XOR). */
	public static void ScanIceEncrypt(byte[] data, int off, int len) {
		for (int i = 0; i < len; i++)
			data[off + i] ^= ICE_KEY[i % ICE_KEY.length];
	}

	// ---- record logs ----

	private static List<String[]> log(int id) {
		List<String[]> l = myLogs.get(id);
		if (l == null) {
			l = new ArrayList<String[]>();
			myLogs.put(id, l);
		}
		return l;
	}

	/** Appends a record to log id; returns its index. */
	public static synchronized int LogAdd(int id, String[] fields) {
		String[] r = fields.clone();
		for (int i = 0; i < r.length; i++)
			if (r[i] == null)
				r[i] = "";
		log(id).add(r);
		appendLogFile(id, r);
		return log(id).size();
	}

	/** Record idx (1 .. LogGetLastIdx) of log id, or null. */
	public static synchronized String[] LogRead(int id, int idx) {
		List<String[]> l = log(id);
		return (idx < 1 || idx > l.size()) ? null : l.get(idx - 1).clone();
	}

	/** Empties log id. */
	public static synchronized void LogClear(int id) {
		log(id).clear();
		if (myDir != null)
			new File(myDir, "log" + id + ".txt").delete();
	}

	/** The index of the newest record of log id, 0 when it is empty. */
	public static synchronized int LogGetLastIdx(int id) {
		return log(id).size();
	}

	public static void LogEventAdd(int level, int severity, String message) {
		LogAdd(LogConstants.EVENT_LOG, new String[] { String.valueOf(System.currentTimeMillis()),
				String.valueOf(level), String.valueOf(severity), message });
	}

	/** Reads threat record idx into threat; 1 if read, else 0. */
	public static int LogThreatRead(int idx, LogApiThreat threat) {
		String[] r = LogRead(LogConstants.THREAT_LOG, idx);
		if (r == null)
			return 0;
		threat.lTime = Long.parseLong(r[0]);
		threat.strFilePath = r[1];
		threat.strThreatName = r[2];
		return 1;
	}

	/** Writes log file number i of log id (only EVENT_LOG, file 0) as text to dest; 0 on success. */
	public static synchronized int LogCopyLogFile(int id, int i, String dest) {
		if (id != LogConstants.EVENT_LOG || i != 0)
			return -1;
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(dest), "UTF-8");
			try {
				java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				for (String[] r : log(id))
					out.write(format.format(new java.util.Date(Long.parseLong(r[0]))) + " " + r[1] + " " + r[2] + " " + r[3] + "\n");
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	private static void appendLogFile(int id, String[] r) {
		if (myDir == null)
			return;
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < r.length; i++) {
			if (i > 0)
				line.append('\t');
			line.append(r[i].replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n"));
		}
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(myDir, "log" + id + ".txt"), true), "UTF-8");
			try {
				out.write(line.append('\n').toString());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// the record stays in memory
		}
	}

	private static List<String[]> readLogFile(int id) {
		List<String[]> records = new ArrayList<String[]>();
		File file = new File(myDir, "log" + id + ".txt");
		if (!file.exists())
			return records;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					List<String> fields = new ArrayList<String>();
					StringBuilder field = new StringBuilder();
					for (int i = 0; i < line.length(); i++) {
						char c = line.charAt(i);
						if (c == '\t') {
							fields.add(field.toString());
							field.setLength(0);
						} else if (c == '\\' && i + 1 < line.length()) {
							char n = line.charAt(++i);
							field.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
						} else {
							field.append(c);
						}
					}
					fields.add(field.toString());
					records.add(fields.toArray(new String[fields.size()]));
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// an unreadable log starts empty
		}
		return records;
	}

	// ---- scan logs ----

	private static File[] scanLogs() {
		if (myDir == null)
			return new File[0];
		File[] files = myDir.listFiles(new java.io.FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith("scan_") && name.endsWith(".log");
			}
		});
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static synchronized void writeScanLog(String text) {
		if (myDir == null)
			return;
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(myDir,
					String.format("scan_%013d.log", System.currentTimeMillis()))), "UTF-8");
			try {
				out.write(text);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return;
		}
		trimScanLogs();
	}

	private static void trimScanLogs() {
		File[] files = scanLogs();
		for (int i = 0; i < files.length - myStoredScanLogs; i++)
			files[i].delete();
	}

	/** The number of files of log id (SCAN_LOG). */
	public static synchronized int LogGetCount(int id) {
		return id == LogConstants.SCAN_LOG ? scanLogs().length : 0;
	}

	/** The path of file i (0 = oldest) of log id (SCAN_LOG), or null. */
	public static synchronized String LogGetFileName(int id, int i) {
		File[] files = id == LogConstants.SCAN_LOG ? scanLogs() : new File[0];
		return (i < 0 || i >= files.length) ? null : files[i].getPath();
	}

	/** When file i of log id (SCAN_LOG) was written, in ms since the epoch; 0 if there is none. */
	public static synchronized long LogGetFileTime(int id, int i) {
		File[] files = id == LogConstants.SCAN_LOG ? scanLogs() : new File[0];
		return (i < 0 || i >= files.length) ? 0 : files[i].lastModified();
	}

	/** How many files of log id (SCAN_LOG) are kept; older ones are deleted. */
	public static synchronized void LogSetStoredLogsCnt(int id, int count) {
		if (id != LogConstants.SCAN_LOG)
			return;
		myStoredScanLogs = count;
		trimScanLogs();
	}
}
