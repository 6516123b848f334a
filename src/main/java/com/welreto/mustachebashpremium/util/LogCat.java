/*
 * Streams the log lines of one process id into a file, appending, until logcat ends or stop
 * destroys it. start runs run on a new thread named after the tag. stop may come from any thread,
 * and it shares the instance lock with the launch in run. A stop before the launch therefore keeps
 * logcat from starting at all.
 */
package com.welreto.mustachebashpremium.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the device's logcat for one process on a thread of its own and appends its lines to a file.
 */
public class LogCat implements Runnable {
	private static final String TAG = "LogCat";
	private final String outfile;
	private final String filter;
	private final int pid;
	private Process process = null;
	private boolean stopped = false;

	public LogCat(String outfile, String filter, int pid) {
		this.outfile = outfile;
		this.filter = filter;
		this.pid = pid;
	}

	public void start() {
		new Thread(this, TAG).start();
	}

	public synchronized void stop() {
		stopped = true;
		if (process != null) {
			process.destroy();
		}
	}

	@Override
	public void run() {
		// The filter is split on whitespace into extra arguments after the pid option, so "A:V
		// *:S" adds two.
		List<String> command = new ArrayList<String>(Arrays.asList("logcat", "-v", "time", "--pid=" + pid));
		if (!TextUtils.isEmpty(filter)) {
			command.addAll(Arrays.asList(filter.trim().split("\\s+")));
		}
		Writer writer = null;
		try {
			synchronized (this) {
				if (stopped) {
					return;
				}
				process = new ProcessBuilder(command).redirectErrorStream(true).start();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			writer = new FileWriter(outfile, true);
			String line;
			while ((line = reader.readLine()) != null) {
				writer.write(line + "\n");
				// Flushing each line keeps the file current even when destroy cuts the stream
				// short.
				writer.flush();
			}
		} catch (IOException e) {
			Log.e(TAG, "logcat could not run: " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(TAG, "close " + outfile + ": " + e);
				}
			}
		}
	}
}
