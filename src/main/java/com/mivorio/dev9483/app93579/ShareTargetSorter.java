/*
 * Weighs share targets by how often and how recently their package appears in the history, then
 * sorts them so the heavier ones come first, using ShareTargetWeight.compareTo.
 */
package com.mivorio.dev9483.app93579;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ShareTargetSorter implements ShareTargetsCallback
{

	final ShareTargetModel owner;
	private final Map weightsByPackage;

	private ShareTargetSorter(ShareTargetModel registry) {
		this.owner = registry;
		this.weightsByPackage = new HashMap();
	}

	ShareTargetSorter(ShareTargetModel registry, byte unused) {
		this(registry);
	}

	@Override
	public final void sortTargets(List scores, List history) {
		Map packages = this.weightsByPackage;
		packages.clear();
		int scoreCount = scores.size();

		for(int i = 0; i < scoreCount; ++i) {
			ShareTargetWeight weight = (ShareTargetWeight)scores.get(i);
			// Every weight restarts at 0, so targets missing from the history end at 0; when two
			// targets share a package, only the later one is kept in the map.
			weight.weight = 0.0f;
			packages.put(weight.resolveInfo.activityInfo.packageName, weight);
		}

		float factor = 1.0f;
		int historyCount = history.size();

		// The history is walked from its end, and the factor shrinks only on records that match a
		// target: three matches scoring 1 give 1 + 0.95 + 0.9025 = 2.8525.
		for(int i = historyCount - 1; i >= 0; --i) {
			ShareTargetRecord record = (ShareTargetRecord)history.get(i);
			ShareTargetWeight packageWeight = (ShareTargetWeight)packages.get(record.component.getPackageName());

			if(packageWeight != null) {
				packageWeight.weight += factor * record.score;
				factor *= 0.95f;
			}
		}

		Collections.sort(scores);
	}

}
