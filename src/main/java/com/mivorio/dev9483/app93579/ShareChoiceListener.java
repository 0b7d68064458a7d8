/*
 * Callback a ShareTargetModel asks before it acts on a chosen share target.
 */
package com.mivorio.dev9483.app93579;

import android.content.Intent;

/**
 * Told of each activity chosen in a ShareTargetModel, with a copy of the intent that would start
 * it; returning true takes the choice over (the model then starts nothing and records nothing).
 */
interface ShareChoiceListener {
	boolean onChooseActivity(ShareTargetModel model, Intent intent);
}
