package com.mivorio.dev9483.app93579;

import java.util.List;

/**
 * The weights list is reordered in place; ShareTargetSorter puts the heaviest first.
 */
public interface ShareTargetsCallback
{
	/**
	 * Computes the weights of the targets from the recorded history
	 * and sorts the targets by them.
	 * 
	 * @param weights the targets to weigh and sort.
	 * @param history recorded share sessions.
	 */
	void sortTargets(List weights, List history);
}
