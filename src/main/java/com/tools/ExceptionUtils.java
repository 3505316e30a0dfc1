/*
 * Appends an exception's stack trace, under a timestamp header line, to a log file on external
 * storage. The directory and file name come from getters that store a default when unset, so call
 * the setters before saveErrorLog for them to apply. Any failure is printed and swallowed, so
 * logging never throws to the caller.
 */
package com.tools;

import android.os.Environment;

import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class ExceptionUtils {

	private String logName;
	private String logPath;

	public void saveErrorLog(Exception excp) {
		String logFilePath = null;
		PrintWriter pw = null;
		FileWriter fw = null;
		try {
			String state = Environment.getExternalStorageState();
			// The path is built only when external storage is mounted; otherwise logFilePath stays
			// null and nothing is written.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ getLogPath();
				File filePath = new File(path);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				// No separator is inserted between the parts, so logPath needs leading and
				// trailing slashes, as the default has.
				logFilePath = path + getLogName();
			}
			if (!StringUtils.isEmpty(logFilePath)) {
				File file = new File(logFilePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				// Append mode keeps earlier entries in the same file.
				fw = new FileWriter(file, true);
				pw = new PrintWriter(fw);
				pw.println("--------------------" + (new Date().toLocaleString())
						+ "---------------------");
				excp.printStackTrace(pw);
				pw.close();
				fw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the writers if an exception skipped the closes above.
			if (pw != null) {
				pw.close();
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String getLogName() {
		// When isEmpty reports the name empty, the default is stored, so later reads return it
		// too.
		if (StringUtils.isEmpty(logName)) {
			logName = "errorlog.txt";
		}
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getLogPath() {
		if (StringUtils.isEmpty(logPath)){
			logPath = "/Clover/errorLog/";
		}
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}
}
