/*
 * Builds the settings screen in code and offers static readers that the rest of the app uses to
 * interpret the same stored values. onCreate builds the hierarchy once. Each keyed preference then
 * reads and writes its own key in the default SharedPreferences. The change listeners only refresh
 * summary text, because the framework stores the new value itself whenever a listener returns
 * true. The static getters read those keys back and compare the stored strings with string
 * resources, ignoring case. They turn the match into an int, a boolean or display text, and fall
 * back to a fixed value when nothing matches.
 */
package com.syledor.tapatalkmochi.activity.forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.alarm.NotificationSetting;
import com.syledor.tapatalkmochi.directory.SearchDirectorySuggestionProvider;

/**
 * The screen is built with PreferenceActivity's own screen and managed-dialog methods, which the
 * platform marks as deprecated; the annotation silences those warnings.
 */
@SuppressWarnings("deprecation")
public class TapPreferenceActivity extends PreferenceActivity implements OnPreferenceClickListener {
	// tap prefernece key
	public static final String PREFERENCE = "com.syledor.tapatalkmochi.activity.prefernece";
	/**
	 * Most keys below are built by appending a suffix to PREFERENCE. SMILIES, BBCODE and FONTSIZE
	 * are written out in full with a differently spelled middle segment, so they are distinct
	 * keys. Changing any of these strings leaves values saved under the old key unreadable.
	 */
	public static final String AD = PREFERENCE + ".openad";
	public static final String SIGNPREFENCE = PREFERENCE + ".signature";
	public static final String CUSTOMERSIGNPREFENCE = PREFERENCE + ".customersignature";
	public static final String TABPREF = PREFERENCE + ".tab";
	public static final String JUMPUNREAD = PREFERENCE + ".jumpunread";
	public static final String POSTCOUNTPREF = PREFERENCE + ".postcount";
	public static final String PREFIX = PREFERENCE + ".prefix";
	public static final String CLEANSEARCHHISTORY = PREFERENCE + ".cleansearchhistory";
	public static final String SFRPREF = PREFERENCE + ".sfr";
	public static final String UPLOADQUALITYPREF = PREFERENCE + ".uploadquality";
	public static final String NOTIFICATION = PREFERENCE + ".notification";
	public static final String SHOWAVATAR = PREFERENCE + ".showavatar";
	public static final String SMILIES = "com.syledor.tapatalkmochi.activity.preference.smilies";
	public static final String BBCODE = "com.syledor.tapatalkmochi.activity.preference.bbcode";
	public static final String AUTOADDFAV = PREFERENCE + ".autoaddfav";
	public static final String FONTSIZE = "com.syledor.tapatalkmochi.activity.preference.fontsize";
	public static final String THREADTHEME = PREFERENCE + ".threadtheme";

	public static final String TIMEFORMAT = PREFERENCE + ".timeformat";
	/**
	 * Flag that becomes true once the user changes the time checkbox; from then on is24TimeFormat
	 * trusts TIMEFORMAT instead of the system clock setting.
	 */
	public static final String TIMEFORMATDEFAULT = PREFERENCE + ".default";
	public static final String DOWNLOADLOCATION = PREFERENCE + ".download";
	public static final int POST_COUNT = 0;

	ToggleButton sign_toggle;
	Button post_count_change;
	CheckBoxPreference adPref;
	/**
	 * Set by createPreferenceHierarchy to the screen it builds.
	 */
	PreferenceScreen root;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	public static final int CLEAR_SHORTCUTS_CONFIRM_DIALOG = 1;
	/**
	 * The five page sizes that getPostPerPageChoice can return, chosen by matching the stored list
	 * string.
	 */
	public static final int POST_PER_PAGE_CHOICE_1 = 10;
	public static final int POST_PER_PAGE_CHOICE_2 = 20;
	public static final int POST_PER_PAGE_CHOICE_3 = 30;
	public static final int POST_PER_PAGE_CHOICE_4 = 40;
	public static final int POST_PER_PAGE_CHOICE_5 = 50;
	TextView postCountText;
	int post_count_pref;
	public static final int AD_BANNER_CONFIRM_DIALOG = 2;
	public static final String NOTIFICATION_CHECK_CHOICE_4 = "notification_checkrate_4";
	/**
	 * Refers to this activity; the anonymous listeners and getSingatureList use it to reach
	 * resources and start toasts.
	 */
	private TapPreferenceActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before the hierarchy is built, because the categories and
		// getSingatureList dereference mActivity while building.
		mActivity = this;
		setPreferenceScreen(createPreferenceHierarchy());

	}

	/**
	 * Builds five categories and attaches every preference to one of them. Each keyed preference
	 * lets the framework load and save its value. Summaries are seeded here from the stored value
	 * and are afterwards kept in step by each change listener, so the text always shows the
	 * current choice.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		root = getPreferenceManager().createPreferenceScreen(this);
		// Used only to seed the summaries. Each getString default equals the preference's
		// setDefaultValue, so an unsaved choice shows the same text that the list would preselect.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		PreferenceCategory generalGroup = new PreferenceCategory(mActivity);
		generalGroup.setTitle(R.string.TapPreferenceActivity_general);
		root.addPreference(generalGroup);

		ListPreference threadThemeChoices = new ListPreference(this);
		threadThemeChoices.setDefaultValue(getString(R.string.TapPreferenceActivity_thread_theme_light));
		threadThemeChoices.setEntries(R.array.thread_theme);
		// Entries and entry values come from one array, so the stored value is the shown label.
		// The static getters compare it with individual string resources, which must stay equal to
		// those labels.
		threadThemeChoices.setEntryValues(R.array.thread_theme);
		threadThemeChoices.setDialogTitle(R.string.TapPreferenceActivity_thread_theme_title);
		threadThemeChoices.setKey(THREADTHEME);
		threadThemeChoices.setTitle(R.string.TapPreferenceActivity_thread_theme_title);
		threadThemeChoices.setSummary(prefs.getString(THREADTHEME, getString(R.string.TapPreferenceActivity_thread_theme_light)));
		threadThemeChoices.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only dark and light are real choices here. Returning true lets the framework
				// save the value, and the summary switches to it at once.
				if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_dark))
						|| newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_light))) {
					Toast.makeText(mActivity, getText(R.string.Preference_Change_Message).toString(), Toast.LENGTH_LONG).show();
					preference.setSummary(newValue.toString());
					return true;
				} else {
					// other colour themes are separate apps on the market
					String url = "";
					// Each remaining colour maps to the store listing of a separate app.
					if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_blue))) {
						url = "market://details?id=com.syledor.tapatalkblue.activity";

					} else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_red))) {
						url = "market://details?id=com.syledor.tapatalkred.activity";

					} else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_green))) {
						url = "market://details?id=com.syledor.tapatalkgreen.activity";

					} else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_pink))) {
						url = "market://details?id=com.syledor.tapatalkpink.activity";

					} else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_purple))) {
						url = "market://details?id=com.syledor.tapatalkpurple.activity";

					} else if (newValue.toString().equalsIgnoreCase(mActivity.getString(R.string.TapPreferenceActivity_thread_theme_cyan))) {
						url = "market://details?id=com.syledor.tapatalkcyan.activity";

					}

					// Opens the listing in whatever app handles market: links. Returning false
					// rejects the change, so the saved theme and the summary stay as they were.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return false;
				}
			}
		});
		generalGroup.addPreference(threadThemeChoices);
		ListPreference tabChoices = new ListPreference(this);
		// The topic tab is the default; getInitialTab also falls back to it for any unmatched
		// value.
		tabChoices.setDefaultValue(getString(R.string.forumnavigateactivity_string_TOPICTITLE));
		tabChoices.setEntries(R.array.tapatalk_tab);
		tabChoices.setEntryValues(R.array.tapatalk_tab);
		tabChoices.setDialogTitle(R.string.TapPreferenceActivity_tab_title);
		tabChoices.setKey(TABPREF);
		tabChoices.setTitle(R.string.TapPreferenceActivity_tab_title);
		tabChoices.setSummary(prefs.getString(TABPREF, getString(R.string.forumnavigateactivity_string_TOPICTITLE)));
		tabChoices.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(newValue.toString());
				return true;
			}
		});
		generalGroup.addPreference(tabChoices);
		Preference notificationSearch = new Preference(this);
		notificationSearch.setTitle(getString(R.string.notification_setting));
		notificationSearch.setSummary(getString(R.string.notification_summary));
		// Holds no value of its own; onPreferenceClick recognises it by its key and opens the
		// notification settings.
		notificationSearch.setOnPreferenceClickListener(this);
		notificationSearch.setKey(NOTIFICATION);
		generalGroup.addPreference(notificationSearch);

		PreferenceCategory layoutGroup = new PreferenceCategory(mActivity);
		layoutGroup.setTitle(R.string.TapPreferenceActivity_layout);
		root.addPreference(layoutGroup);
		ListPreference fontchoicelist = new ListPreference(this);
		fontchoicelist.setEntries(R.array.font_size_array);
		fontchoicelist.setEntryValues(R.array.font_size_array);
		fontchoicelist.setDialogTitle(R.string.TapPreferenceActivity_font_title);
		fontchoicelist.setKey(FONTSIZE);
		// The normal size is stored as the default, and getFontSize maps it to 0.
		fontchoicelist.setDefaultValue(getString(R.string.font_size_normal));
		fontchoicelist.setTitle(R.string.TapPreferenceActivity_font_title);
		fontchoicelist.setSummary(prefs.getString(FONTSIZE, getString(R.string.font_size_normal)));
		fontchoicelist.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(newValue.toString());
				return true;
			}

		});
		layoutGroup.addPreference(fontchoicelist);

		CheckBoxPreference bbcodeEnablePref = new CheckBoxPreference(this);
		bbcodeEnablePref.setKey(BBCODE);
		bbcodeEnablePref.setTitle(R.string.TapPreferenceActivity_bbcode);
		// These checkbox defaults of true match the defaults used by isEnableBBCode,
		// isEnableSmilies and isShowAvatar, so an unsaved box and the getter agree.
		bbcodeEnablePref.setDefaultValue(true);
		layoutGroup.addPreference(bbcodeEnablePref);

		CheckBoxPreference smilieEnablePref = new CheckBoxPreference(this);
		smilieEnablePref.setKey(SMILIES);
		smilieEnablePref.setTitle(R.string.TapPreferenceActivity_smilies);
		smilieEnablePref.setDefaultValue(true);
		layoutGroup.addPreference(smilieEnablePref);
		CheckBoxPreference showAvatarPref = new CheckBoxPreference(this);
		showAvatarPref.setKey(SHOWAVATAR);
		showAvatarPref.setTitle(R.string.show_avatar);
		showAvatarPref.setDefaultValue(true);
		layoutGroup.addPreference(showAvatarPref);
		CheckBoxPreference timeformat = new CheckBoxPreference(this);
		timeformat.setKey(TIMEFORMAT);
		timeformat.setTitle(R.string.TapPreferenceActivity_timeforumat_title);
		// The summary follows is24TimeFormat, which honours an explicit user choice. The default
		// value below follows only the system setting, which is what the box reflects until the
		// user first changes it.
		if (is24TimeFormat(this))
			timeformat.setSummary(mActivity.getString(R.string.TapPreferenceActivity_timeforumat_sample1));
		else
			timeformat.setSummary(mActivity.getString(R.string.TapPreferenceActivity_timeforumat_sample2));
		
		if (android.text.format.DateFormat.is24HourFormat(this)) {
			timeformat.setDefaultValue(true);
		} else {
			timeformat.setDefaultValue(false);
		}
		timeformat.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Any change sets TIMEFORMATDEFAULT to true, and nothing in this class sets it
				// back. commit writes it before the framework saves TIMEFORMAT itself.
				SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
				prefs.putBoolean(TIMEFORMATDEFAULT, true);
				prefs.commit();
				// A CheckBoxPreference passes its new state as a Boolean. True shows the first
				// sample format, which is the one used when 24-hour time is on.
				if (((Boolean) newValue).booleanValue())
					preference.setSummary(mActivity.getString(R.string.TapPreferenceActivity_timeforumat_sample1));
				else
					preference.setSummary(mActivity.getString(R.string.TapPreferenceActivity_timeforumat_sample2));
				return true;
			}
		});

		layoutGroup.addPreference(timeformat);
		ListPreference prefixchoicelist = new ListPreference(this);
		prefixchoicelist.setEntries(R.array.tapatalk_prefix);
		prefixchoicelist.setEntryValues(R.array.tapatalk_prefix);
		prefixchoicelist.setDialogTitle(R.string.TapPreferenceActivity_prefix_title);
		prefixchoicelist.setKey(PREFIX);
		// The default prefix_3 hides topic prefixes and shows thread prefixes, according to the
		// two isShow...Prefix readers.
		prefixchoicelist.setDefaultValue(getString(R.string.prefix_3));
		prefixchoicelist.setTitle(R.string.TapPreferenceActivity_prefix_title);
		prefixchoicelist.setSummary(prefs.getString(PREFIX, getString(R.string.prefix_3)));
		prefixchoicelist.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(newValue.toString());
				return true;
			}

		});
		layoutGroup.addPreference(prefixchoicelist);
		PreferenceCategory imageGroup = new PreferenceCategory(mActivity);
		imageGroup.setTitle(R.string.TapPreferenceActivity_image);
		root.addPreference(imageGroup);

		EditTextPreference pref = new EditTextPreference(this);
		pref.setDefaultValue(getString(R.string.tapatalk_download_location));
		pref.setKey(DOWNLOADLOCATION);
		pref.setTitle(R.string.download_location);
		pref.setDialogTitle(R.string.download_location);
		// Shows the saved download location, or the resource default when none is saved.
		pref.setSummary(getDownloadLocation(mActivity));
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// With a non-null second argument getLandBehavior returns that argument unchanged,
				// so the summary becomes the text just entered.
				preference.setSummary(getLandBehavior(mActivity, newValue.toString()));
				return true;
			}

		});

		imageGroup.addPreference(pref);
		ListPreference signaturechoicelist = new ListPreference(this);
		signaturechoicelist.setDefaultValue(getString(R.string.tapatalk_singature_2));
		signaturechoicelist.setKey(SIGNPREFENCE);
		signaturechoicelist.setTitle(R.string.perfernence_sign_flag_title);
		signaturechoicelist.setDialogTitle(R.string.perfernence_sign_flag_title);
		// The stored choice is resolved with this activity as the context. For the custom choice,
		// getSingature therefore returns the choice's label rather than the custom text.
		signaturechoicelist.setSummary(getSingature(mActivity, 1));
		// The shown entries are formatted with the device model by getSingatureList, while the
		// saved values are the raw array strings that getSingature matches against.
		signaturechoicelist.setEntries(getSingatureList());
		signaturechoicelist.setEntryValues(R.array.tapatalk_signature);
		signaturechoicelist.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Shows the signature text the new choice produces. The "none" choice yields null,
				// which leaves an empty summary.
				preference.setSummary(getSingature(mActivity, newValue.toString(), 1));
				return true;
			}
		});
		EditTextPreference signatureText = new EditTextPreference(this);
		signatureText.setKey(CUSTOMERSIGNPREFENCE);
		signatureText.setTitle(R.string.perfernence_sign_customer_flag_title);
		signatureText.setDialogTitle(R.string.perfernence_sign_customer_flag_title);
		// Seeds the summary with the saved custom text, or an empty string when none is saved.
		signatureText.setSummary(prefs.getString(CUSTOMERSIGNPREFENCE, ""));
		signatureText.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(newValue.toString());
				return true;
			}
		});
		PreferenceCategory postsGroup = new PreferenceCategory(mActivity);
		postsGroup.setTitle("Threads");
		root.addPreference(postsGroup);
		ListPreference postCountChoices = new ListPreference(this);
		postCountChoices.setDefaultValue(getString(R.string.post_per_page_1));
		postCountChoices.setEntries(R.array.post_per_page);
		postCountChoices.setEntryValues(R.array.post_per_page);
		postCountChoices.setDialogTitle(R.string.postperpage_choices_title);
		postCountChoices.setKey(POSTCOUNTPREF);
		postCountChoices.setTitle(R.string.postperpage_choices_title);
		// Builds the summary from the count followed by a space and the suffix resource; the
		// listener below builds it the same way.
		postCountChoices.setSummary(prefs.getString(POSTCOUNTPREF, getString(R.string.post_per_page_1)) + " " + getString(R.string.postperpage_summery));
		postCountChoices.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(newValue.toString() + " " + mActivity.getString(R.string.postperpage_summery));
				return true;
			}

		});
		postsGroup.addPreference(postCountChoices);

		ListPreference landsetting = new ListPreference(this);
		landsetting.setDefaultValue(getString(R.string.jump_unread_first_unread));
		landsetting.setKey(JUMPUNREAD);
		landsetting.setTitle(R.string.jump_unread_title);
		landsetting.setDialogTitle(R.string.jump_unread_title);
		// Shows the saved landing behaviour, or the first-unread default.
		landsetting.setSummary(getLandBehavior(mActivity));
		landsetting.setEntries(R.array.landing_behavior);
		landsetting.setEntryValues(R.array.landing_behavior);
		landsetting.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(getLandBehavior(mActivity, newValue.toString()));
				return true;
			}

		});
		postsGroup.addPreference(landsetting);
		// The two signature preferences are built above but added here, so they appear after the
		// landing choice in this group.
		postsGroup.addPreference(signaturechoicelist);
		postsGroup.addPreference(signatureText);
		PreferenceCategory miscellaneousGroup = new PreferenceCategory(mActivity);
		miscellaneousGroup.setTitle(R.string.TapPreferenceActivity_miscellaneous);
		root.addPreference(miscellaneousGroup);
		CheckBoxPreference sfrPref = new CheckBoxPreference(this);
		sfrPref.setKey(SFRPREF);
		sfrPref.setTitle(R.string.TapPreferenceActivity_sfr_title);
		// The default of false matches the default in getSFR.
		sfrPref.setDefaultValue(false);

		miscellaneousGroup.addPreference(sfrPref);

		Preference cleanSearch = new Preference(this);
		cleanSearch.setTitle(getString(R.string.clear_shortcuts));
		cleanSearch.setSummary(getString(R.string.clear_shortcuts_summary));
		cleanSearch.setOnPreferenceClickListener(this);
		// The key is what onPreferenceClick checks to open the clear-history confirmation.
		cleanSearch.setKey(CLEANSEARCHHISTORY);

		miscellaneousGroup.addPreference(cleanSearch);

		return root;

	}

	/**
	 * Returns four display labels. Entries 0 and 3 are copied as they are. Entries 1 and 2 are
	 * filled with the device model, and in the rebranding case entry 1 also takes the app title.
	 * For example, a pattern "Sent from my %s" with model X1 becomes "Sent from my X1". Both
	 * arrays must hold at least four items, or indexing throws.
	 */
	public String[] getSingatureList() {
		String singnature_duplicate[] = new String[4];
		if (getResources().getBoolean(R.bool.is_rebranding)) {
			String singnature[] = mActivity.getResources().getStringArray(R.array.rebranding_signature);

			singnature_duplicate[0] = singnature[0];
			singnature_duplicate[1] = String.format(singnature[1], Build.MODEL, ForumNavigationActivity.APP_TITLE);
			singnature_duplicate[2] = String.format(singnature[2], Build.MODEL);
			singnature_duplicate[3] = singnature[3];
		} else {
			String singnature[] = mActivity.getResources().getStringArray(R.array.tapatalk_signature);
			singnature_duplicate[0] = singnature[0];
			singnature_duplicate[1] = String.format(singnature[1], Build.MODEL);
			singnature_duplicate[2] = String.format(singnature[2], Build.MODEL);
			singnature_duplicate[3] = singnature[3];
		}
		return singnature_duplicate;

	}

	/**
	 * Returns false when nothing is saved under the key.
	 */
	public static boolean getSFR(Context activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean sfr = prefs.getBoolean(SFRPREF, false);
		return sfr;
	}
	
	/**
	 * Returns true when nothing is saved under the key; no preference on this screen writes it.
	 */
	public static boolean isAutoAddFav(Context activity){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean isAutoFav = prefs.getBoolean(AUTOADDFAV, true);
		return isAutoFav;
	}

	public static boolean isEnableBBCode(Context activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean bbcode = prefs.getBoolean(BBCODE, true);
		return bbcode;
	}

	/**
	 * Once the user has changed the checkbox, the saved choice wins. For example, if the user
	 * unchecks it on a device set to 24-hour time, the flag is true and TIMEFORMAT is false, so
	 * this returns false. Until then the system setting decides.
	 */
	public static boolean is24TimeFormat(Context activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean(TIMEFORMATDEFAULT, false)) {
			return prefs.getBoolean(TIMEFORMAT, false);
		} else {
			return android.text.format.DateFormat.is24HourFormat(activity);
		}
	}

	public static boolean isEnableSmilies(Context activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean smilies = prefs.getBoolean(SMILIES, true);
		return smilies;
	}
	public static boolean isShowAvatar(Context activity){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean showAvatar = prefs.getBoolean(SHOWAVATAR, true);
		return showAvatar;
	}
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the dark label, ignoring case, returns false. Any other stored value, including the
	 * empty string read when nothing is saved, counts as light.
	 */
	public static boolean isLightTheme(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String theme_choice = prefs.getString(THREADTHEME, "");
		if (theme_choice.equalsIgnoreCase(context.getResources().getString(R.string.TapPreferenceActivity_thread_theme_dark))) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Returns true when nothing is saved under the key.
	 */
	public static boolean isAdsOpen(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isAdsOpen = preferences.getBoolean(AD, true);
		return isAdsOpen;
	}

	/**
	 * Returns the stored theme label, or the light label when none is saved.
	 */
	public static String getTheme(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String theme = preferences.getString(THREADTHEME, context.getString(R.string.TapPreferenceActivity_thread_theme_light));
		return theme;
	}

	

	/**
	 * Turns a signature choice into the text to use. The choice is prefix when it is non-null,
	 * otherwise the saved SIGNPREFENCE value. The "none" choice yields null. Unmatched values,
	 * including the empty string when nothing is saved, yield the formatted entry 1 of the array.
	 * The rebranding branch matches singature_5 where the other branch matches singature_2, and it
	 * ignores returnEmpty.
	 */
	public static String getSingature(Context context, String prefix, int returnEmpty) {
		String singature = "";
		// A boolean resource selects which signature array and which set of matches apply.
		if (context.getResources().getBoolean(R.bool.is_rebranding)) {
			/** get the singature choices value and the array of these choices */
			String singnature_array[] = context.getResources().getStringArray(R.array.rebranding_signature);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			if (prefix != null) { // if pass the choice to the singature
									// generate
				singature = prefix;
			} else {// if not pass the choice to the singature generate
				singature = prefs.getString(SIGNPREFENCE, "");
			}
			if (singature.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_1))) // None signature
				singature = null;
			else if (singature.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_5)))
				singature = String.format(singnature_array[1], Build.MODEL, ForumNavigationActivity.APP_TITLE);
			else if (singature.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_3)))
				singature = String.format(singnature_array[2], Build.MODEL);
			else if (singature.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_4)))
				if (context instanceof TapPreferenceActivity) { // inside the preference screen the choice itself is shown
					singature = singature;
				} else {
				
					// Outside the settings screen, the custom choice becomes the saved custom
					// text, or an empty string if none was saved.
					singature = prefs.getString(CUSTOMERSIGNPREFENCE, "");
				}
			else
				singature = String.format(singnature_array[1], Build.MODEL, ForumNavigationActivity.APP_TITLE);
		} else {
			/** get the singature choices value and the array of these choices */
			String singnature_array[] = context.getResources().getStringArray(R.array.tapatalk_signature);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			if (prefix != null) { // if pass the choice to the singature
									// generate
				singature = prefix;
			} else {// if not pass the choice to the singature generate
				singature = prefs.getString(SIGNPREFENCE, "");
			}
			if (singature.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_1))) // None signature
				singature = null;
			else if (singature.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_2)))
				singature = String.format(singnature_array[1], Build.MODEL);
			else if (singature.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_3)))
				singature = String.format(singnature_array[2], Build.MODEL);
			else if (singature.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_4)))
				if (context instanceof TapPreferenceActivity) { // inside the preference screen the choice itself is shown
					singature = singature;
				} else {
					// When returnEmpty is 2, the custom choice gives the model-filled default
					// signature instead of the saved custom text. Any other value, such as the 1
					// passed by the settings screen, reads the custom text.
					if (returnEmpty == 2)
						singature = String.format(singnature_array[1], Build.MODEL);
					else singature = prefs.getString(CUSTOMERSIGNPREFENCE, "");
					
				}
			else
				singature = String.format(singnature_array[1], Build.MODEL);
		}
		return singature;
	}

	/**
	 * Resolves the saved choice, because a null prefix makes getSingature read SIGNPREFENCE.
	 */
	public static String getSingature(Context context, int returnEmpty) {

		return getSingature(context, null, returnEmpty);
	}

	/**
	 * Better quality maps to 2, fast transfer to 3 and full to 1. An empty or unmatched value
	 * keeps the starting 2, so better quality is the effective default.
	 */
	public static int getUploadQuality(Context context) {

		int uploaded_quality = 2;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String upload_choice = prefs.getString(UPLOADQUALITYPREF, "");
		if (upload_choice.equalsIgnoreCase(context.getResources().getString(R.string.TapPreferenceActivity_upload_better_quality)))
			uploaded_quality = 2;
		else if (upload_choice.equalsIgnoreCase(context.getResources().getString(R.string.TapPreferenceActivity_upload_fast_transfer)))
			uploaded_quality = 3;
		else if (upload_choice.equalsIgnoreCase(context.getResources().getString(R.string.TapPreferenceActivity_upload_full)))
			uploaded_quality = 1;

		return uploaded_quality;
	}

	/**
	 * A recognised value is replaced by its resource text, so a stored value that differs only in
	 * letter case comes back in the resource's exact form. Anything else, including the empty
	 * string when nothing is saved, maps to the topic tab.
	 */
	public static String getInitialTab(Context context) {
		String tab_choice = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		tab_choice = prefs.getString(TABPREF, "");
		if (tab_choice.equalsIgnoreCase(context.getResources().getString(R.string.forumnavigateactivity_string_TOPICTITLE)))
			tab_choice = context.getText(R.string.forumnavigateactivity_string_TOPICTITLE).toString();
		else if (tab_choice.equalsIgnoreCase(context.getResources().getString(R.string.forumnavigateactivity_string_FORUMTITLE)))
			tab_choice = context.getText(R.string.forumnavigateactivity_string_FORUMTITLE).toString();
		else if (tab_choice.equalsIgnoreCase(context.getResources().getString(R.string.forumnavigateactivity_string_SUBSCRIBETITLE)))
			tab_choice = context.getText(R.string.forumnavigateactivity_string_SUBSCRIBETITLE).toString();
		else if (tab_choice.equalsIgnoreCase(context.getResources().getString(R.string.PM_Title)))
			tab_choice = context.getText(R.string.PM_Title).toString();
		else
			tab_choice = context.getText(R.string.forumnavigateactivity_string_TOPICTITLE).toString();
		return tab_choice;
	}

	/**
	 * Normal and any unmatched or empty value give 0, large gives 17 and very large gives 21.
	 */
	public static int getFontSize(Context context) {

		int font_size_choice = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String font_choice = prefs.getString(FONTSIZE, "");
		if (font_choice.equalsIgnoreCase(context.getResources().getString(R.string.font_size_normal)))
			font_size_choice = 0;
		else if (font_choice.equalsIgnoreCase(context.getResources().getString(R.string.font_size_large)))
			font_size_choice = 17;
		else if (font_choice.equalsIgnoreCase(context.getResources().getString(R.string.font_size_very_large)))
			font_size_choice = 21;

		return font_size_choice;

	}

	

	/**
	 * prefix_1 and prefix_3 return false, while prefix_2 and any other value return true. Read
	 * together with isShowThreadPrefix: prefix_1 hides both kinds, prefix_2 shows only topic
	 * prefixes, prefix_3 shows only thread prefixes, and an unknown value shows both.
	 */
	public static boolean isShowTopicPrefix(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefix_choice = prefs.getString(PREFIX, context.getResources().getString(R.string.prefix_3));
		if (prefix_choice.equalsIgnoreCase(context.getResources().getString(R.string.prefix_1)))
			return false;
		else if (prefix_choice.equalsIgnoreCase(context.getResources().getString(R.string.prefix_2)))
			return true;
		else if (prefix_choice.equalsIgnoreCase(context.getResources().getString(R.string.prefix_3)))
			return false;

		else
			return true;
	}

	/**
	 * prefix_1 and prefix_2 return false, while prefix_3 and any other value return true; the
	 * default read is prefix_3.
	 */
	public static boolean isShowThreadPrefix(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefix_choice = prefs.getString(PREFIX, context.getResources().getString(R.string.prefix_3));
		if (prefix_choice.equalsIgnoreCase(context.getResources().getString(R.string.prefix_1)) || prefix_choice.equalsIgnoreCase(context.getResources().getString(R.string.prefix_2)))
			return false;
		else if (prefix_choice.equalsIgnoreCase(context.getResources().getString(R.string.prefix_3)))
			return true;

		else
			return true;
	}

	/**
	 * Starts at 10, so an empty or unmatched stored value gives 10. For example, a stored value
	 * equal to post_per_page_3 gives 30.
	 */
	public static int getPostPerPageChoice(Context context) {
		int post_per_page_choice = POST_PER_PAGE_CHOICE_1;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String postnum_choice = prefs.getString(POSTCOUNTPREF, "");
		if (postnum_choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_1)))
			post_per_page_choice = POST_PER_PAGE_CHOICE_1;
		else if (postnum_choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_2)))
			post_per_page_choice = POST_PER_PAGE_CHOICE_2;
		else if (postnum_choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_3)))
			post_per_page_choice = POST_PER_PAGE_CHOICE_3;
		else if (postnum_choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_4)))
			post_per_page_choice = POST_PER_PAGE_CHOICE_4;
		else if (postnum_choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_5)))
			post_per_page_choice = POST_PER_PAGE_CHOICE_5;

		return post_per_page_choice;

	}

	/**
	 * Both preferences that register this listener carry keys, so key is non-null here. Returning
	 * true marks the click as handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals(CLEANSEARCHHISTORY)) {

			// The managed dialog is created through onCreateDialog on first use and reused
			// afterwards.
			showDialog(CLEAR_SHORTCUTS_CONFIRM_DIALOG);
		} else if (key.equals(NOTIFICATION)) {
			Intent notifyIntent = new Intent(this, NotificationSetting.class);

			startActivity(notifyIntent);
		}

		return true;
	}

	/**
	 * Returns null for any id other than the clear-shortcuts confirmation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case CLEAR_SHORTCUTS_CONFIRM_DIALOG:
			return new AlertDialog.Builder(this).setTitle(R.string.clear_shortcuts)
					.setMessage(R.string.clear_shortcuts_prompt).setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// The authority and mode must match those of the directory search
							// suggestion provider, or clearHistory would target a different store.
							// Only the agree button clears; disagree just dismisses.
							SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mActivity,
									SearchDirectorySuggestionProvider.AUTHORITY, SearchDirectorySuggestionProvider.DATABASE_MODE_QUERIES);
							suggestions.clearHistory();
						}
					}).setNegativeButton(R.string.disagree, null).create();
		}
		return null;
	}

	/**
	 * A non-null pref is returned as it is, even though the stored value is still read. A null
	 * pref returns the saved landing behaviour, or the first-unread default.
	 */
	public static String getLandBehavior(Context context, String pref) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String summary = prefs.getString(JUMPUNREAD, context.getString(R.string.jump_unread_first_unread));
		if (pref == null)
			return summary;
		else
			return pref;
	}

	/**
	 * Writes the landing choice synchronously; the settings screen shows it the next time the
	 * hierarchy is built.
	 */
	public static void setLandBehavior(Context context, String pref) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(JUMPUNREAD, pref);
		edit.commit();
	}

	public static String getLandBehavior(Context context) {
		// Passing null makes the two-argument overload return the saved value.
		return getLandBehavior(context, null);
	}

	/**
	 * Returns the saved path, or the resource default when none is saved.
	 */
	public static String getDownloadLocation(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(DOWNLOADLOCATION, context.getString(R.string.tapatalk_download_location));
	}

}
