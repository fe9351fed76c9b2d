/*
 * Drives a RecyclerView settings list in which each ListModel's type (0 to 3) picks one of four
 * row layouts and its index picks what a tap or switch does. Taps go to tappedOnItem, which opens
 * other screens, an email chooser or a share menu. Each share helper looks up a matching installed
 * app, launches it and increments a share counter in preferences. The purchase row reads that
 * counter to show how many shares remain and forwards its buttons to MainActivity. The constructor
 * replaces GlobalScope.preferences, which binding and the share helpers then read and write.
 */
package zalmelio.quickeyboard.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zalmelio.quickeyboard.EmojiUsageActivity;
import zalmelio.quickeyboard.InstructionActivity;
import zalmelio.quickeyboard.MainActivity;
import zalmelio.quickeyboard.R;
import zalmelio.quickeyboard.TextReplacementActivity;
import zalmelio.quickeyboard.WordPredictionActivity;
import zalmelio.quickeyboard.actionsheet.CustomMenu;
import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.model.ListModel;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

public class MultiViewTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Context mContext;
	private ArrayList<ListModel> dataSet;
	/**
	 * Captures the list size only once, at construction; getItemCount reads the live list instead.
	 */
	int total_types;

	/**
	 * NormalType1ViewHolder and NormalType2ViewHolder hold the same two views and differ only in
	 * the layout inflated for them in onCreateViewHolder.
	 */
	public static class NormalType1ViewHolder extends RecyclerView.ViewHolder {

		TextView txtItem;
		FrameLayout cardView;

		public NormalType1ViewHolder(View itemView) {
			super(itemView);

			this.txtItem = (TextView) itemView.findViewById(R.id.txtItem);
			this.cardView = (FrameLayout) itemView.findViewById(R.id.card_view);
		}
	}

	public static class NormalType2ViewHolder extends RecyclerView.ViewHolder {

		TextView txtItem;
		FrameLayout cardView;

		public NormalType2ViewHolder(View itemView) {
			super(itemView);

			this.txtItem = (TextView) itemView.findViewById(R.id.txtItem);
			this.cardView = (FrameLayout) itemView.findViewById(R.id.card_view);
		}
	}

	public static class NormalType3ViewHolder extends RecyclerView.ViewHolder {

		TextView txtItem;
		Switch swtUsage;

		public NormalType3ViewHolder(View itemView) {
			super(itemView);

			this.txtItem = (TextView) itemView.findViewById(R.id.txtItem);
			this.swtUsage = (Switch) itemView.findViewById(R.id.swtUsage);
		}
	}

	public static class PurchaseTypeViewHolder extends RecyclerView.ViewHolder {

		TextView txtItem;
		TextView txtShareLeft;
		Button btnBuyNow;
		Button btnRestore;

		public PurchaseTypeViewHolder(View itemView) {
			super(itemView);

			this.txtItem = (TextView) itemView.findViewById(R.id.txtItem);
			this.txtShareLeft = (TextView) itemView.findViewById(R.id.txtShareLeft);
			this.btnBuyNow = (Button) itemView.findViewById(R.id.btnBuyNow);
			this.btnRestore = (Button) itemView.findViewById(R.id.btnRestore);
		}
	}

	public MultiViewTypeAdapter(ArrayList<ListModel> data, Context context) {
		this.dataSet = data;
		this.mContext = context;
		total_types = dataSet.size();
		// Assigning a new Preferences to the global GlobalScope field here affects every other
		// reader of GlobalScope.preferences from this point on.
		GlobalScope.preferences = new Preferences(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		// View types 0 to 3 each map to one layout and holder; any other type leaves holder null.
		switch (viewType) {
			case 0:
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_type1, parent, false);
				holder = new NormalType1ViewHolder(view);
				break;
			case 1:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_type2, parent, false);
				holder = new NormalType2ViewHolder(view);
				break;
			case 2:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_type3, parent, false);
				holder = new NormalType3ViewHolder(view);
				break;
			case 3:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_type, parent, false);
				holder = new PurchaseTypeViewHolder(view);
				break;
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {

		// Types 0 to 3 pass through unchanged; any other type maps to -1, which onCreateViewHolder
		// has no case for.
		switch (dataSet.get(position).type) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			default:
				return -1;
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition) {

		final ListModel object = dataSet.get(listPosition);
		// A null entry binds nothing and leaves the recycled holder showing whatever it last held.
		if (object != null) {

			switch (object.type) {
				case 0:
					((NormalType1ViewHolder) holder).txtItem.setText(object.text);
					((NormalType1ViewHolder) holder).cardView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// The listener returns true for every event, so the card receives the
							// whole gesture. Only ACTION_UP restores full alpha and triggers the
							// item's action.
							if(event.getAction() == MotionEvent.ACTION_UP) {
								v.setAlpha(1);
								tappedOnItem(object.index);
							}
							return true;
						}
					});
					break;
				case 1:
					((NormalType2ViewHolder) holder).txtItem.setText(object.text);
					((NormalType2ViewHolder) holder).cardView.setOnTouchListener(new View.OnTouchListener() {
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP) {
								v.setAlpha(1);
								tappedOnItem(object.index);
							}
							return true;
						}
					});
					break;
				case 2:
					((NormalType3ViewHolder) holder).txtItem.setText(object.text);
					// Only index 8 loads its switch state: a stored 0 (also the default) for
					// sAutoCorrectDisabled shows the switch on. The new listener is attached only
					// after setChecked.
					if(object.index == 8) {
						((NormalType3ViewHolder) holder).swtUsage.setChecked(GlobalScope.preferences.getIntValue(GlobalConstants.sAutoCorrectDisabled, 0) == 0);
					}
					((NormalType3ViewHolder) holder).swtUsage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// All switch changes go through switchedItem, which currently acts
							// only on index 8.
							switchedItem(object.index, isChecked);
						}
					});
					break;
				case 3:
					// REWARDED_USER_KEY counts successful share launches. A count of 0 shows two
					// shares left and 1 shows one left; any other value, such as 2 after two
					// shares, leaves the label empty.
					int nLeft = GlobalScope.preferences.getIntValue(GlobalConstants.REWARDED_USER_KEY, 0);
					String sLeft = "";
					if(nLeft == 1) {
						sLeft = "1 share is left to be rewarded";
					} else if(nLeft == 0) {
						sLeft = "2 shares are left to be rewarded";
					}
					((PurchaseTypeViewHolder) holder).txtShareLeft.setText(sLeft);

					((PurchaseTypeViewHolder) holder).btnBuyNow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Purchase and restore are forwarded to MainActivity only when the
							// adapter's context is one; with any other context the buttons do
							// nothing.
							purchaseKeyboard();
						}
					});

					((PurchaseTypeViewHolder) holder).btnRestore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							restoreKeyboard();
						}
					});
					break;
			}
		}
	}

	private void restoreKeyboard() {
		if(mContext instanceof MainActivity) {
			((MainActivity) mContext).restorePurchase();
		}
	}

	private void purchaseKeyboard() {
		if(mContext instanceof MainActivity) {
			((MainActivity) mContext).purchaseKeyboard();
		}
	}

	/**
	 * Increments the share counter by reading the current value (default 0), adding 1 and writing
	 * it back. It has no upper limit, so the count can go past 2.
	 */
	void addRewards() {
		GlobalScope.preferences.setIntValue(GlobalConstants.REWARDED_USER_KEY, GlobalScope.preferences.getIntValue(GlobalConstants.REWARDED_USER_KEY, 0) + 1);
	}

	private void tappedOnItem(int index) {
		// Indices 1 to 4 open a screen with a left slide animation, 5 opens an email chooser and 6
		// shows the share menu. Any other index does nothing.
		switch (index) {
			case 1:
				Intent navigationIntent = new Intent(mContext, InstructionActivity.class);
				Bundle bndNavigation = ActivityOptions.makeCustomAnimation(mContext, R.animator.slide_in_left, R.animator.slide_out_left).toBundle();
				mContext.startActivity(navigationIntent, bndNavigation);
				break;
			case 2:
				navigationIntent = new Intent(mContext, TextReplacementActivity.class);
				bndNavigation = ActivityOptions.makeCustomAnimation(mContext, R.animator.slide_in_left, R.animator.slide_out_left).toBundle();
				mContext.startActivity(navigationIntent, bndNavigation);
				break;
			case 3:
				navigationIntent = new Intent(mContext, WordPredictionActivity.class);
				bndNavigation = ActivityOptions.makeCustomAnimation(mContext, R.animator.slide_in_left, R.animator.slide_out_left).toBundle();
				mContext.startActivity(navigationIntent, bndNavigation);
				break;
			case 4:
				navigationIntent = new Intent(mContext, EmojiUsageActivity.class);
				bndNavigation = ActivityOptions.makeCustomAnimation(mContext, R.animator.slide_in_left, R.animator.slide_out_left).toBundle();
				mContext.startActivity(navigationIntent, bndNavigation);
				break;
			case 5:
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@keyapp.example"});
				email.putExtra(Intent.EXTRA_SUBJECT, "Suggestion for the Quickeyboard");
				email.putExtra(Intent.EXTRA_TEXT, "\n\nProvide your suggestion for the Quickeyboard");
				//need this to prompt email clients only
				email.setType("message/rfc822");
				mContext.startActivity(Intent.createChooser(email, "Choose an Email client :"));
				break;
			case 6:
				// Menu keys 0 to 4 map to share helpers below. Key 5 has no case in the selection
				// switch, so choosing it just closes the menu without an action.
				HashMap<Integer, String> menuItems = new HashMap<>();
				menuItems.put(0, "Mail");
				menuItems.put(1, "Message");
				menuItems.put(2, "Facebook");
				menuItems.put(3, "Twitter");
				menuItems.put(4, "Instagram");
				menuItems.put(5, "Cancel");
				if(mContext != null) {
					// The cast requires mContext to be an Activity; CustomMenu.show takes an
					// Activity, not a plain Context.
					CustomMenu.show((Activity) mContext, menuItems, new CustomMenu.OnMenuItemSelectedListener() {
						@Override
						public void MenuItemSelectedEvent(Integer selection) {
							switch(selection) {
								case 0:
									shareImageViaEmail();
									break;
								case 1:
									shareMessage();
									break;
								case 2:
									shareFacebook();
									break;
								case 3:
									shareTwitter();
									break;
								case 4:
									shareInstagram();
									break;
							}
						}
					});
				}
				break;
		}
	}

	private void shareImageViaEmail() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalConstants.SHARE_SUBJECT);
		shareIntent.putExtra(Intent.EXTRA_TEXT, GlobalConstants.SHARE_MESSAGE_PREFIX + mContext.getPackageName());
		shareIntent.setType("image/*");
		// The stream URI points at a drawable in this app's own package by resource id.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + mContext.getPackageName() + "/drawable/2130837631"));
		// The lookup uses the same intent that is launched, so only apps able to receive an image
		// send are matched.
		List<ResolveInfo> activityList = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo app : activityList) {
			// Matching is on the activity class name, not the package name. The first listed
			// activity that contains either substring wins.
			if ((app.activityInfo.name.contains("android.gm")) || (app.activityInfo.name.contains("com.android.email"))) {
				ActivityInfo activity = app.activityInfo;
				// The intent is made explicit by setting the component, so no chooser appears. The
				// flags let it start as a new task even from a non-Activity context.
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				mContext.startActivity(shareIntent);
				// The reward is counted as soon as the target activity is launched, whether or not
				// the user actually completes the share.
				addRewards();
				return;
			}
		}
		// Reached only when no resolved activity matched, so nothing is launched and no reward is
		// added.
		Toast.makeText(mContext, "Please install Email app.", Toast.LENGTH_LONG).show();
	}

	private void shareMessage() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalConstants.SHARE_SUBJECT);
		shareIntent.putExtra(Intent.EXTRA_TEXT, GlobalConstants.SHARE_MESSAGE_PREFIX + mContext.getPackageName());
		List<ResolveInfo> activityList = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo app : activityList) {
			// Same lookup as the email share but with a plain-text intent, matching the first
			// activity whose class name contains the substring shown.
			if (app.activityInfo.name.contains("mms")) {
				ActivityInfo activity = app.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				mContext.startActivity(shareIntent);
				addRewards();
				return;
			}
		}
		Toast.makeText(mContext, "Please install Message app.", Toast.LENGTH_LONG).show();
	}

	private void shareFacebook() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalConstants.SHARE_SUBJECT);
		shareIntent.putExtra(Intent.EXTRA_TEXT, GlobalConstants.SHARE_MESSAGE_PREFIX + mContext.getPackageName());
		List<ResolveInfo> activityList = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo app : activityList) {
			// Identical flow to shareMessage, differing only in the class-name substring and the
			// toast text.
			if (app.activityInfo.name.contains("com.facebook")) {
				ActivityInfo activity = app.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				mContext.startActivity(shareIntent);
				addRewards();
				return;
			}
		}
		Toast.makeText(mContext, "Please install Facebook app.", Toast.LENGTH_LONG).show();
	}

	private void shareTwitter() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalConstants.SHARE_SUBJECT);
		shareIntent.putExtra(Intent.EXTRA_TEXT, GlobalConstants.SHARE_MESSAGE_PREFIX + mContext.getPackageName());
		List<ResolveInfo> activityList = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo app : activityList) {
			// Identical flow to shareMessage, differing only in the class-name substring and the
			// toast text.
			if (app.activityInfo.name.contains("twitter")) {
				ActivityInfo activity = app.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				mContext.startActivity(shareIntent);
				addRewards();
				return;
			}
		}
		Toast.makeText(mContext, "Please install Twitter app.", Toast.LENGTH_LONG).show();
	}

	private void shareInstagram() {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + mContext.getPackageName() + "/drawable/2130837631"));
		// setPackage restricts the send to one package. The installation check below runs first so
		// startActivity is not called when that package is absent, which would throw
		// ActivityNotFoundException.
		shareIntent.setPackage("com.instagram.android");
		if(appInstalledOrNot("com.instagram.android")) {
			mContext.startActivity(shareIntent);
			addRewards();
		} else {
			Toast.makeText(mContext, "Please install Instagram app.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The argument is used as a package name. getPackageInfo throws NameNotFoundException when the
	 * package is not installed, and that exception is turned into false.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = mContext.getPackageManager();
		boolean app_installed;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private void switchedItem(int index, boolean isChecked) {
		switch(index) {
			case 8:
				// An on switch stores 0 in sAutoCorrectDisabled and an off switch stores 1,
				// matching how onBindViewHolder reads it back.
				GlobalScope.preferences.setIntValue(GlobalConstants.sAutoCorrectDisabled, isChecked ? 0 : 1);
				break;
		}
	}

	@Override
	public int getItemCount() {
		// Reads the live list size on every call, so it follows changes to dataSet, unlike
		// total_types.
		return dataSet.size();
	}
}
