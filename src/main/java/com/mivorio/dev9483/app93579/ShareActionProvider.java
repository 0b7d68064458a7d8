/*
 * Fills the share sub-menu from the ShareTargetModel looked up by registryName. setShareIntent
 * gives that model the intent, and onPrepareSubMenu rebuilds the items from the model each time
 * the menu opens, with one shared click listener.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share action of the radio screens' menus: a sub-menu of the activities that take the share
 * intent, ordered by the choice history kept under registryName (see ShareTargetModel).
 */
public class ShareActionProvider extends ActionProvider {
	final Context context;
	/**
	 * Looked up on every call, so change it before setShareIntent, or the intent and the menu go
	 * to different models.
	 */
	String registryName = "share_history.xml";
	ShareEnabledCheck shareEnabledCheck;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	public void setShareHistoryFileName(String name) {
		registryName = name;
	}

	public void setShareIntent(Intent intent) {
		ShareTargetModel.getInstance(context, registryName).setIntent(intent);
	}

	@Override
	public View onCreateActionView() {
		// No action view, so the item works through the sub-menu that hasSubMenu reports.
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Cleared first so that opening the menu again does not add the items twice.
		subMenu.clear();
		ShareTargetModel model = ShareTargetModel.getInstance(context, registryName);
		PackageManager pm = context.getPackageManager();
		ShareItemClickListener listener = new ShareItemClickListener(this, (byte) 0);
		for (int i = 0; i < model.getActivityCount(); i++) {
			ResolveInfo info = model.getActivity(i);
			// Each item's id and order are its index i in the model, and its label and icon come
			// from the resolved activity.
			subMenu.add(0, i, i, info.loadLabel(pm)).setIcon(info.loadIcon(pm)).setOnMenuItemClickListener(listener);
		}
	}
}
