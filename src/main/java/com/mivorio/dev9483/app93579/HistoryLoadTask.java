/*
 * Parses the history XML into a local list, then, under model.lock, puts those records at the
 * front of model.historyRecords and marks the history changed. Trimming and sorting are posted to
 * model.handler afterwards. A missing file ends the task quietly; any other read or parse error is
 * logged and nothing is added.
 */
package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a ShareTargetModel's choice history file (written by HistorySaveTask) into its records,
 * then trims and re-sorts on the model's thread.
 */
final class HistoryLoadTask implements Runnable {
	final ShareTargetModel model;

	HistoryLoadTask(ShareTargetModel model, byte unused) {
		this.model = model;
	}

	@Override
	public final void run() {
		List records = new ArrayList();
		try {
			FileInputStream in = model.appContext.openFileInput(model.historyFileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
						records.add(new ShareTargetRecord(
								ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
								Long.parseLong(parser.getAttributeValue(null, "time")),
								Float.parseFloat(parser.getAttributeValue(null, "weight"))));
					}
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// No choice made yet.
			return;
		} catch (Exception e) {
			Log.e(ShareTargetModel.TAG, "Error reading share history " + model.historyFileName, e);
			return;
		}
		synchronized (model.lock) {
			// The records read are older than any added meanwhile.
			model.historyRecords.addAll(0, records);
			ShareTargetModel.markHistoryChanged(model);
		}
		model.handler.post(() -> {
			synchronized (model.lock) {
				// Only the trim holds the lock; sortActivities runs after it, still on the
				// handler's thread.
				model.trimHistory();
			}
			model.sortActivities();
		});
	}
}
