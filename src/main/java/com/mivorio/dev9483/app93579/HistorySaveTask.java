/*
 * Saves a ShareTargetModel's choice history on whatever thread runs this task. run copies the
 * record list while holding model.lock, then writes the copy as a historical-records XML document
 * to the app-private file model.historyFileName. Each record becomes one historical-record element
 * with activity, time and weight attributes, and every run replaces the whole file.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a ShareTargetModel's choice history to its file, as HistoryLoadTask reads it.
 */
final class HistorySaveTask implements Runnable {
	final ShareTargetModel model;

	HistorySaveTask(ShareTargetModel model, byte unused) {
		this.model = model;
	}

	@Override
	public final void run() {
		List records;
		// The copy is taken under the lock, so other threads can keep changing the list while the
		// slower file write runs on the snapshot.
		synchronized (model.lock) {
			records = new ArrayList(model.historyRecords);
		}
		try {
			FileOutputStream out = model.appContext.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (int i = 0; i < records.size(); i++) {
					ShareTargetRecord record = (ShareTargetRecord) records.get(i);
					serializer.startTag(null, "historical-record");
					serializer.attribute(null, "activity", record.component.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					// The record's score field is written under the attribute name weight.
					serializer.attribute(null, "weight", String.valueOf(record.score));
					serializer.endTag(null, "historical-record");
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(ShareTargetModel.TAG, "Error writing share history " + model.historyFileName, e);
		}
	}
}
