package com.mivorio.dev9483.app93579;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

final class ShareItemClickListener implements MenuItem.OnMenuItemClickListener {
	final ShareActionProvider provider;

	private ShareItemClickListener(ShareActionProvider provider) {
		this.provider = provider;
	}

	ShareItemClickListener(ShareActionProvider provider, byte unused) {
		this(provider);
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// Menu item ids are the indexes of the model's activities. A choice taken by the model's
		// listener gives no intent and starts nothing.
		Intent intent = ShareTargetModel.getInstance(this.provider.context, this.provider.registryName).chooseActivity(item.getItemId());

		if(intent != null) {
			this.provider.context.startActivity(intent);
		}

		// Returns true even when no activity was started, so every click counts as consumed.
		return true;
	}
}
