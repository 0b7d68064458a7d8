package com.mivorio.dev9483.app93579;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Equality and hashCode use only the weight, so two targets with equal weights are equal whatever
 * their resolve info.
 */
public final class ShareTargetWeight implements Comparable {
	/**
	 * A resolve info represents an application in the target list. It shouldn't
	 * be modified by clients.
	 */
	public final ResolveInfo resolveInfo;
	/**
	 * The weight of this target determines its position in the target list.
	 * 
	 * @see com.mivorio.dev9483.app93579.ShareTargetsCallback
	 */
	public float weight;
	final ShareTargetModel owner;

	public ShareTargetWeight(ShareTargetModel owner, ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	@Override
	public final int compareTo(Object obj) {
		// Reverse order, so sorting puts the heaviest target first. For example, this at 2.0f
		// against 1.0f gives 0x3F800000 - 0x40000000, which is negative, so this comes first.
		return Float.floatToIntBits(((ShareTargetWeight)obj).weight) - Float.floatToIntBits(this.weight);
	}

	@Override
	public final boolean equals(Object obj) {
		boolean eq = true;

		if(this == obj)
			eq = true;
		else if(obj == null) {
			eq = false;
		} else if(getClass() != obj.getClass()) {
			eq = false;
		} else {
			ShareTargetWeight other = (ShareTargetWeight)obj;
			eq = Float.floatToIntBits(this.weight) == Float.floatToIntBits(other.weight);
		}

		return eq;
	}

	@Override
	public final int hashCode() {
		return Float.floatToIntBits(this.weight) + 31;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(this.resolveInfo.toString());
		builder.append("; weight:").append(new BigDecimal(this.weight));
		builder.append("]");
		return builder.toString();
	}
}
