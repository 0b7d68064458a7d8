/*
 * Value type for one share-history entry; all its fields are final and set once in the
 * constructor.
 */
package com.mivorio.dev9483.app93579;

import android.content.ComponentName;

/**
 * One entry of the share history: the activity chosen, when, and the weight of that choice.
 */
final class ShareTargetRecord {
	final ComponentName component;
	final long time;
	final float score;

	ShareTargetRecord(ComponentName component, long time, float score) {
		this.component = component;
		this.time = time;
		this.score = score;
	}
}
