/*
 * Gathers helpers that every layer calls: text and SQL list building, date conversion, the Kinvey
 * client and the logged-in user's stored record, group bookkeeping between downloads, branding
 * colours, the risk matrix, and view and file utilities. Stored values go through
 * AppSharedPreference under the keys declared below, while the client, the group lists and the
 * groups spinner list are static fields that last only as long as the process. setUserGroups must
 * run before the group getters, and getGroupsAdapter before getGroupIndexById, because each getter
 * reads what the earlier call left behind. Branding and risk values are merged with defaults
 * whenever they are read.
 */
package com.valsabex.tst.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kinvey.android.Client;
import com.kinvey.java.User;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.model.KCBrandingBean;
import com.valsabex.tst.model.KCRiskMatrixBean;
import com.valsabex.tst.model.KCRiskSliderBean;
import com.valsabex.tst.model.KCRiskStatesBean;
import com.valsabex.tst.model.RiskMatrixDataBean;
import com.valsabex.tst.model.RiskSliderBean;
import com.valsabex.tst.model.RiskStatesBean;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by every screen, DAO and the sync service: null and text handling, the
 * stored user and its groups, branding, the risk matrix, dates, files and the shared Kinvey
 * client. Everything stored lives in AppSharedPreference, so a logout (clearAppPrefs) resets it.
 */
public class AppProperties {

	private static final String TAG = "AppProperties";

	// There is no real key in the sources; the Kinvey stand-in does not check them.
	private static final String KINVEY_APP_KEY = "YOUR_KINVEY_APP_KEY";
	private static final String KINVEY_APP_SECRET = "YOUR_KINVEY_APP_SECRET";

	// Preference keys of the stored user (saveUserData)
	private static final String PREF_USER_ID = "userId";
	private static final String PREF_USER_OWNER_KEY = "userOwnerKey";
	private static final String PREF_USER_PLAN_ID = "userPlanId";
	private static final String PREF_USER_ADMIN = "userIsAdmin";
	private static final String PREF_USER_ACTIVE = "userIsActive";
	private static final String PREF_USER_ARCHIVED = "userIsArchived";
	private static final String PREF_USER_FREE_TRIAL = "userIsFreeTrial";
	// Keys of the Kinvey user record
	private static final String KC_OWNER_KEY = "owner_key";
	private static final String KC_IS_ADMIN = "is_admin";
	private static final String KC_IS_ACTIVE = "is_active";
	private static final String KC_FREE_TRIAL = "free_trial";
	private static final String KC_IS_ARCHIVED = "is_archived";
	private static final String KC_PLAN_ID = "plan_id";
	/**
	 * The user-record key read by setUserGroups; its value may be a list, an array or
	 * comma-separated text.
	 */
	private static final String KC_GROUPS = "groups";

	// Groups
	private static final String PREF_USER_GROUPS = "userGroups";
	// Branding
	private static final String PREF_HAS_BRANDING = "hasBranding";
	private static final String PREF_BRAND_NAV_COLOR = "brandNavColor";
	private static final String PREF_BRAND_NAV_TEXT_COLOR = "brandNavTextColor";
	private static final String PREF_BRAND_NAV_TEXT = "brandNavText";
	private static final String PREF_BRAND_HEADING_COLOR = "brandHeadingColor";
	private static final String PREF_BRAND_BUTTON_COLOR = "brandButtonColor";
	private static final String PREF_BRAND_LOGO = "brandLogo";
	private static final String PREF_BRAND_LOGO_APP = "brandLogoApp";
	private static final String PREF_BRANDING_LMT = "brandingLMT";
	// Risk matrix
	private static final String PREF_RISK_MATRIX = "riskMatrixData";
	private static final String PREF_RISK_MATRIX_LMT = "riskMatrixLMT";

	/**
	 * Used when no branding is saved or when the saved colour does not parse.
	 */
	private static final String DEFAULT_NAV_COLOR = "#FFFFFF";
	private static final String DEFAULT_NAV_TEXT_COLOR = "#0D004C";
	private static final String DEFAULT_NAV_TEXT = "Job Safety Analysis";

	/**
	 * The three default arrays are indexed by level minus 1, so level 1 uses index 0; all three
	 * must keep four entries in the same order.
	 */
	private static final String[] DEFAULT_RISK_NAMES = { "Low Risk",
			"Medium Risk", "High Risk", "Extreme Risk" };
	private static final String[] DEFAULT_RISK_COLORS = { "#92D050",
			"#FFFF00", "#FFC000", "#FF0000" };
	private static final String[] DEFAULT_RISK_DESCRIPTIONS = {
			"Acceptable risk. Manage by routine procedures.",
			"Tolerable risk. Manage by specific monitoring or procedures, with the responsibility assigned.",
			"Undesirable risk. Further controls are needed and senior management must be informed before work goes ahead.",
			"Unacceptable risk. Do not start or continue the work until the risk has been reduced." };
	/**
	 * Title and colour for any level outside 1 to 4; the colour always passes Color.parseColor,
	 * which a saved one may not.
	 */
	private static final String NOT_RATED_TITLE = "Not Rated";
	private static final String NOT_RATED_COLOR = "#CCCCCC";

	// Gallery images are stored as PNG blobs, so they are decoded no larger than this on their
	// longest side.
	private static final int DECODE_MAX_SIZE = 640;

	/**
	 * Replaced by getKinveyClient when the application context differs from kinveyContext; both
	 * fields are touched only under the class lock.
	 */
	private static Client kinveyClient = null;
	private static Context kinveyContext = null;

	/**
	 * Filled by setUserGroups and returned as they are by the getters; they stay null until the
	 * first call in this process.
	 */
	private static ArrayList<String> userGroupsCurrent = null;
	private static ArrayList<String> userGroupsAdded = null;
	private static ArrayList<String> userGroupsToUpdateData = null;
	private static ArrayList<String> userGroupsRemoved = null;
	/**
	 * The list behind the last groups spinner, so getGroupIndexById answers in that spinner's
	 * positions.
	 */
	private static ArrayList<LabelValueBean> groupsAdapterList = null;

	// ------------------------------------------------------------------
	// Null, conversion and SQL text
	// ------------------------------------------------------------------

	/**
	 * True for null, empty or blank text.
	 */
	public static boolean isNull(String value) {
		// For example, " \t" gives true, because trim drops every character up to the space, tabs
		// and newlines included.
		return value == null || value.trim().length() == 0;
	}

	/**
	 * True when isNull, or when the value is a negative number, such as the local placeholder
	 * "-1".
	 */
	public static boolean isNullOrNegative(String value) {
		if (isNull(value))
			return true;
		try {
			// For example, "-1" and "-0.5" give true, while "0" and "abc" give false; "-0" parses
			// to -0.0, which is not below 0.
			return Double.parseDouble(value.trim()) < 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * defValue when value is null, empty or blank; otherwise value unchanged.
	 */
	public static String NVL(String value, String defValue) {
		// Blank text is replaced, but other text is not trimmed: "  x " comes back as "  x ".
		return isNull(value) ? defValue : value;
	}

	/**
	 * "" when value is null, empty or blank.
	 */
	public static String NVL(String value) {
		return NVL(value, "");
	}

	/**
	 * The trimmed text as an int; defValue when it is null or not a number.
	 */
	public static int getInteger(String value, int defValue) {
		if (value == null)
			return defValue;
		try {
			// Only the parse is trimmed. "12.5", "" and values beyond the int range all throw and
			// give defValue.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * The number as text; defValue for 0.
	 */
	public static String getString(int value, String defValue) {
		// 0 is the starting value of the beans' int ids, so it maps to defValue; negative numbers
		// come back as text, for example -1 gives "-1".
		if (value == 0)
			return defValue;
		return String.valueOf(value);
	}

	/**
	 * Two digits, e.g. 3 gives "03".
	 */
	public static String getDateTimeZero(int value) {
		// Negative values get no padding, so -3 gives "-3"; values of 10 and above pass through,
		// so 12 gives "12".
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	/**
	 * "a,b" gives 'a','b' for an SQL IN list; each item is trimmed, empty items are dropped and
	 * single quotes are doubled.
	 */
	public static String getQueryString(String csv) {
		// For example, " a, ,b'c" gives 'a','b''c'; null or an all-blank input gives "".
		return getCsvQueryStringFromArrayList(getArrayListFromCSV(csv));
	}

	/**
	 * The same quoted IN list as getQueryString, from a list.
	 */
	public static String getCsvQueryStringFromArrayList(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				if (isNull(item))
					continue;
				if (sb.length() > 0)
					sb.append(",");
				// Duplicates are kept, and each item is wrapped in quotes only after any quote
				// inside it has been doubled.
				sb.append("'").append(item.trim().replace("'", "''")).append("'");
			}
		}
		return sb.toString();
	}

	/**
	 * Splits on commas; items are trimmed and empty ones dropped. Null gives an empty list.
	 */
	public static ArrayList<String> getArrayListFromCSV(String csv) {
		ArrayList<String> list = new ArrayList<String>();
		if (csv == null)
			return list;
		// split drops trailing empty pieces and the blank check drops the rest, so "a,,b," gives
		// [a, b].
		for (String item : csv.split(",")) {
			if (!isNull(item))
				list.add(item.trim());
		}
		return list;
	}

	/**
	 * Removes one trailing comma: "a,b," gives "a,b". Null gives "".
	 */
	public static String trimLastComma(String value) {
		if (value == null)
			return "";
		// Only one comma is removed and anything after it stops the match: "a,," gives "a,", and
		// "a, " is unchanged.
		if (value.endsWith(","))
			return value.substring(0, value.length() - 1);
		return value;
	}

	/**
	 * " AND ownerKey IN('-1','<owner key>') ", to follow a WHERE: the shared rows plus the user's
	 * own. The key is "-1" when there is none, and is escaped for SQL.
	 */
	public static String getSelectWhereClause(Context context) {
		// A blank stored key also becomes "-1", so with no stored key only shared rows match; a
		// stored key k gives " AND ownerKey IN('-1','k') ".
		String ownerKey = NVL(getUserOwnerKey(context), "-1");
		return " AND ownerKey IN('-1','" + ownerKey.replace("'", "''") + "') ";
	}

	// ------------------------------------------------------------------
	// Dates
	// ------------------------------------------------------------------

	/**
	 * Strips an ISODate("...") wrapper, the form signature times and uploaded JSA dates are
	 * stored in.
	 */
	private static String stripIsoDate(String value) {
		// Only an exact ISODate( prefix with a closing parenthesis is unwrapped, and any other
		// text comes back trimmed: ISODate("x") and ISODate(x) both give x.
		String v = value.trim();
		if (v.startsWith("ISODate(") && v.endsWith(")")) {
			v = v.substring("ISODate(".length(), v.length() - 1).trim();
			if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
				v = v.substring(1, v.length() - 1);
		}
		return v;
	}

	/**
	 * Reads date with inFormat and writes it with outFormat (Locale.US). An ISODate("...")
	 * wrapper is read through. A pattern ending in the literal 'Z' is read as UTC and shown in
	 * the device's time zone; any other is read and shown in the device's zone. Returns "" when
	 * date is empty or does not match inFormat exactly.
	 */
	public static String changeDateFormat(String date, String inFormat, String outFormat) {
		if (isNull(date))
			return "";
		String value = stripIsoDate(date);
		try {
			SimpleDateFormat in = new SimpleDateFormat(inFormat, Locale.US);
			// Strict parsing rejects out-of-range fields, such as a month of 13, instead of
			// rolling them into the next year.
			in.setLenient(false);
			// Only a literal 'Z' at the end of the pattern switches parsing to UTC; a pattern that
			// ends in the zone letter Z reads the offset from the text instead.
			if (inFormat.endsWith("'Z'"))
				in.setTimeZone(TimeZone.getTimeZone("UTC"));
			ParsePosition pos = new ParsePosition(0);
			// ParsePosition shows how far parsing got: "10:20x" against "HH:mm" stops at index 5
			// of 6, so the check below returns "".
			Date parsed = in.parse(value, pos);
			if (parsed == null || pos.getIndex() != value.length())
				return "";
			// The output formatter uses the device's default zone, which is where UTC input
			// becomes local time.
			return new SimpleDateFormat(outFormat, Locale.US).format(parsed);
		} catch (Exception e) {
			Log.e(TAG, "changeDateFormat: " + e.toString());
		}
		return "";
	}

	/**
	 * Reads an ISO-8601 date or date-time (also inside ISODate("...")) and writes it with
	 * outFormat in UTC, so the stored day does not shift. "" for null, empty or unreadable
	 * input.
	 */
	public static String changeDateFormatISO(String isoDate, String outFormat) {
		if (isNull(isoDate))
			return "";
		try {
			// dateTimeParser takes a date alone or a date-time with or without an offset. Text
			// without an offset is read as UTC, and text with one is converted, so T01:00+10:00
			// prints as 15:00 on the previous day.
			DateTime dt = ISODateTimeFormat.dateTimeParser().withZoneUTC()
					.parseDateTime(stripIsoDate(isoDate));
			return DateTimeFormat.forPattern(outFormat).withZoneUTC()
					.withLocale(Locale.US).print(dt);
		} catch (Exception e) {
			Log.e(TAG, "changeDateFormatISO: " + e.toString());
		}
		return "";
	}

	/**
	 * The modified_on text of the app: yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC. null for null.
	 */
	public static String convertDateToString(Date date) {
		if (date == null)
			return null;
		// A new formatter on every call, because SimpleDateFormat keeps state while it works and
		// cannot be shared between threads; setTimeZone makes the printed time UTC, which the
		// literal Z then marks.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	// ------------------------------------------------------------------
	// Kinvey client and the stored user
	// ------------------------------------------------------------------

	/**
	 * The one client shared by every screen and SyncService, built on first use.
	 */
	public static synchronized Client getKinveyClient(Context context) {
		Context appContext = context.getApplicationContext();
		// When getApplicationContext gives null, the context passed in is used as it is, and the
		// client is tied to that context.
		if (appContext == null)
			appContext = context;
		// Compared by identity: a different application context gets a newly built client, and the
		// previous one is dropped.
		if (kinveyClient == null || kinveyContext != appContext) {
			kinveyClient = new Client.Builder(KINVEY_APP_KEY, KINVEY_APP_SECRET,
					appContext).build();
			kinveyContext = appContext;
		}
		return kinveyClient;
	}

	/**
	 * Asks the shared client whether a user is logged in. False on any error.
	 */
	public static boolean isUserLoggedIn(Context context) {
		try {
			// The first call here also builds the shared client.
			return getKinveyClient(context).user().isUserLoggedIn();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The value of key in the user record: a declared field or an unknown key.
	 */
	private static Object getUserValue(User user, String key) {
		Object value = null;
		try {
			// Either lookup may throw or find nothing, so each is tried on its own, and a value
			// found in the declared fields wins.
			value = user.get(key);
		} catch (Exception e) {
		}
		if (value == null) {
			try {
				value = user.getUnknownKeys().get(key);
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * Stores the refreshed user: its id, owner_key, plan_id and the is_admin, is_active,
	 * is_archived and free_trial flags (Boolean or text).
	 */
	public static void saveUserData(Context context, User user) {
		if (user == null)
			return;
		// Values missing from the record are stored as null, and the getters below turn null or
		// blank back into null.
		AppSharedPreference.putData(context, PREF_USER_ID, user.getId());
		Object ownerKey = getUserValue(user, KC_OWNER_KEY);
		AppSharedPreference.putData(context, PREF_USER_OWNER_KEY,
				ownerKey == null ? null : String.valueOf(ownerKey));
		Object planId = getUserValue(user, KC_PLAN_ID);
		AppSharedPreference.putData(context, PREF_USER_PLAN_ID,
				planId == null ? null : String.valueOf(planId));
		// Each flag goes through getBooleanKinvey, so a key missing from the record stores false.
		AppSharedPreference.putBoolean(context, PREF_USER_ADMIN,
				getBooleanKinvey(getUserValue(user, KC_IS_ADMIN)));
		AppSharedPreference.putBoolean(context, PREF_USER_ACTIVE,
				getBooleanKinvey(getUserValue(user, KC_IS_ACTIVE)));
		AppSharedPreference.putBoolean(context, PREF_USER_ARCHIVED,
				getBooleanKinvey(getUserValue(user, KC_IS_ARCHIVED)));
		AppSharedPreference.putBoolean(context, PREF_USER_FREE_TRIAL,
				getBooleanKinvey(getUserValue(user, KC_FREE_TRIAL)));
	}

	/**
	 * Boolean as is, text "true" (any case), a non-zero number; false otherwise.
	 */
	public static boolean getBooleanKinvey(Object value) {
		// For example, " TRUE " and 2 give true, while "1", "yes" and 0.0 give false.
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof String)
			return "true".equalsIgnoreCase(((String) value).trim());
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		return false;
	}

	/**
	 * The stored user id, or null when none is stored.
	 */
	public static String getUserId(Context context) {
		// Blank stored text also counts as no user id.
		String value = AppSharedPreference.getData(context, PREF_USER_ID, null);
		return isNull(value) ? null : value;
	}

	/**
	 * For example, getUserId(ctx, "-1") gives "-1" when no id is stored.
	 */
	public static String getUserId(Context context, String defValue) {
		return NVL(getUserId(context), defValue);
	}

	/**
	 * The stored owner_key, or null when none is stored.
	 */
	public static String getUserOwnerKey(Context context) {
		String value = AppSharedPreference.getData(context, PREF_USER_OWNER_KEY, null);
		return isNull(value) ? null : value;
	}

	public static String getUserOwnerKey(Context context, String defValue) {
		return NVL(getUserOwnerKey(context), defValue);
	}

	/**
	 * Written by saveUserData from plan_id as text; null when it is absent or blank.
	 */
	public static String getUserPlanId(Context context) {
		String value = AppSharedPreference.getData(context, PREF_USER_PLAN_ID, null);
		return isNull(value) ? null : value;
	}

	/**
	 * All four flags read false when nothing is stored, such as before the first saveUserData or
	 * after clearAppPrefs.
	 */
	public static boolean isUserAdmin(Context context) {
		return AppSharedPreference.getBoolean(context, PREF_USER_ADMIN, false);
	}

	public static boolean isUserActive(Context context) {
		return AppSharedPreference.getBoolean(context, PREF_USER_ACTIVE, false);
	}

	public static boolean isUserArchived(Context context) {
		return AppSharedPreference.getBoolean(context, PREF_USER_ARCHIVED, false);
	}

	public static boolean isUserFreeTrial(Context context) {
		return AppSharedPreference.getBoolean(context, PREF_USER_FREE_TRIAL, false);
	}

	/**
	 * The account uses sync: a user is logged in and the plan check of the last download passed
	 * ("can_sync").
	 */
	public static boolean isSyncRequired(Context context) {
		// The login check runs first, so "can_sync" is read only while a user is logged in.
		return isUserLoggedIn(context)
				&& AppSharedPreference.getBoolean(context, "can_sync", false);
	}

	/**
	 * Saving and emailing a JSA: bought on this device ("isPremiumUser"), or a logged-in user
	 * whose stored record is active. A free trial alone does not grant it.
	 */
	public static boolean canSaveAndEmail(Context context) {
		// The device purchase is checked first and needs no login; otherwise both the session and
		// the stored active flag are required.
		return AppSharedPreference.getBoolean(context, "isPremiumUser", false)
				|| (isUserLoggedIn(context) && isUserActive(context));
	}

	/**
	 * A row without creator (null, blank or "-1"), a row the user created, or any row for an
	 * admin.
	 */
	public static boolean isDeletePermission(Context context, String creatorId) {
		// Rows without a creator are open to anyone, and this is decided before the user id or the
		// admin flag is read.
		if (isNull(creatorId) || "-1".equals(creatorId.trim()))
			return true;
		// With no stored user id, equals(null) is false, so the admin flag decides.
		if (creatorId.trim().equals(getUserId(context)))
			return true;
		return isUserAdmin(context);
	}

	// ------------------------------------------------------------------
	// Groups
	// ------------------------------------------------------------------

	/**
	 * The user's "groups" key as a list of ids; null when the key is missing.
	 */
	private static ArrayList<String> toStringList(Object value) {
		if (value == null)
			return null;
		// A Collection or array becomes text items with blanks and duplicates removed, so [a, a,
		// null, " "] gives [a]. Text goes through getArrayListFromCSV, which keeps duplicates, and
		// any other type gives an empty list rather than null.
		Collection<?> items = null;
		if (value instanceof Collection)
			items = (Collection<?>) value;
		else if (value instanceof Object[])
			items = Arrays.asList((Object[]) value);
		else if (value instanceof String)
			return getArrayListFromCSV((String) value);
		ArrayList<String> list = new ArrayList<String>();
		if (items != null) {
			for (Object item : items) {
				// Each item is compared and stored in its String.valueOf form.
				if (item != null && !isNull(String.valueOf(item)) && !list.contains(String.valueOf(item)))
					list.add(String.valueOf(item));
			}
		}
		return list;
	}

	/**
	 * Reads the user's "groups" (group ids), compares them with the list stored by the previous
	 * call, stores the new list and fills the four lists: current, added (new since last time;
	 * all of them after a logout), to update (in both) and removed (gone since last time).
	 */
	public static synchronized void setUserGroups(Context context, User user) {
		// A null user is treated like one without groups, so every stored group is then reported
		// as removed.
		ArrayList<String> current = user == null ? null : toStringList(getUserValue(user, KC_GROUPS));
		ArrayList<String> previous = null;
		// Unreadable stored JSON is logged and treated as no previous list, so every current group
		// then counts as added.
		try {
			String json = AppSharedPreference.getData(context, PREF_USER_GROUPS, null);
			if (!isNull(json))
				previous = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
				}.getType());
		} catch (Exception e) {
			Log.e(TAG, "setUserGroups: " + e.toString());
		}
		if (previous == null)
			previous = new ArrayList<String>();

		ArrayList<String> added = new ArrayList<String>();
		ArrayList<String> toUpdate = new ArrayList<String>();
		ArrayList<String> removed = new ArrayList<String>();
		// For example, previous [a, b] and current [b, c] give added [c], to update [b] and
		// removed [a].
		if (current != null) {
			for (String id : current) {
				if (previous.contains(id))
					toUpdate.add(id);
				else
					added.add(id);
			}
		}
		for (String id : previous) {
			if (current == null || !current.contains(id))
				removed.add(id);
		}

		// Stores [] rather than null, so the next call always has a list to compare with.
		AppSharedPreference.putData(context, PREF_USER_GROUPS,
				new Gson().toJson(current == null ? new ArrayList<String>() : current));
		// The getters return these same list objects, so a caller's edits to them change what
		// later getter calls return.
		userGroupsCurrent = current;
		userGroupsAdded = added;
		userGroupsToUpdateData = toUpdate;
		userGroupsRemoved = removed;
	}

	/**
	 * The group ids of the last setUserGroups; null when the user has no "groups" key.
	 */
	public static ArrayList<String> getUserGroupsCurrent() {
		return userGroupsCurrent;
	}

	public static ArrayList<String> getUserGroupsAdded() {
		return userGroupsAdded;
	}

	public static ArrayList<String> getUserGroupsToUpdateData() {
		return userGroupsToUpdateData;
	}

	public static ArrayList<String> getUserGroupsRemoved() {
		return userGroupsRemoved;
	}

	/**
	 * The active groups of the user's owner key (and shared ones), labelled by name with the
	 * group's serverId as value, after a placeholder of value "". getGroupIndexById looks
	 * positions up in the list of the last call.
	 */
	public static ArrayAdapter<LabelValueBean> getGroupsAdapter(Context context) {
		ArrayList<LabelValueBean> list = null;
		try {
			// Asks CommonDao for the groups of the stored owner key, or "-1" when none is stored;
			// any failure leaves the list with only the placeholder.
			list = new CommonDao(context).getUserGroups(context, NVL(getUserOwnerKey(context), "-1"));
		} catch (Exception e) {
			Log.e(TAG, "getGroupsAdapter: " + e.toString());
		}
		if (list == null)
			list = new ArrayList<LabelValueBean>();
		// Inserted at 0, so each group sits one position after its index in the DAO's list, and
		// position 0 means no group.
		list.add(0, new LabelValueBean("Group - Please select", ""));
		// Kept for getGroupIndexById; building the adapter for another spinner replaces it.
		groupsAdapterList = list;
		ArrayAdapter<LabelValueBean> adapter = new ArrayAdapter<LabelValueBean>(context,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * The value (group serverId) of the selected item; "" for the placeholder or no selection.
	 */
	public static String getGroupSpinnerValue(Spinner spinner) {
		if (spinner == null)
			return "";
		Object item = spinner.getSelectedItem();
		// Any spinner whose items are LabelValueBean works here; any other item type gives "".
		if (item instanceof LabelValueBean)
			return NVL(((LabelValueBean) item).getValue());
		return "";
	}

	/**
	 * Position of groupId in the list of the last getGroupsAdapter call; 0 (the placeholder) when
	 * it is not there.
	 */
	public static int getGroupIndexById(String groupId) {
		ArrayList<LabelValueBean> list = groupsAdapterList;
		if (list == null || isNull(groupId))
			return 0;
		for (int i = 0; i < list.size(); i++) {
			// An exact, case-sensitive match on serverId: with groups g1 and g2 the list is
			// [placeholder, g1, g2], and "g2" gives 2.
			if (groupId.equals(list.get(i).getValue()))
				return i;
		}
		return 0;
	}

	// ------------------------------------------------------------------
	// Branding
	// ------------------------------------------------------------------

	/**
	 * Stores the branding fields and its last-modified time ("brandingLMT", read by the next
	 * download).
	 */
	public static void saveBrandingBean(Context context, KCBrandingBean bean) {
		if (bean == null)
			return;
		// Each field is stored exactly as sent, null and blank included; the readers below apply
		// the defaults.
		AppSharedPreference.putData(context, PREF_BRAND_NAV_COLOR, bean.getNavColor());
		AppSharedPreference.putData(context, PREF_BRAND_NAV_TEXT_COLOR, bean.getNavTextColor());
		AppSharedPreference.putData(context, PREF_BRAND_NAV_TEXT, bean.getNavText());
		AppSharedPreference.putData(context, PREF_BRAND_HEADING_COLOR, bean.getHeadingColor());
		AppSharedPreference.putData(context, PREF_BRAND_BUTTON_COLOR, bean.getBtnColor());
		AppSharedPreference.putData(context, PREF_BRAND_LOGO, bean.getLogo());
		AppSharedPreference.putData(context, PREF_BRAND_LOGO_APP, bean.getLogoApp());
		// Set even when every field is empty, so hasBrandig reports that a branding record
		// arrived, not that it has any content.
		AppSharedPreference.putBoolean(context, PREF_HAS_BRANDING, true);
		// A record without a last-modified time keeps the previously stored brandingLMT.
		if (bean.getMetadata() != null && !isNull(bean.getMetadata().getLmt()))
			AppSharedPreference.putData(context, PREF_BRANDING_LMT, bean.getMetadata().getLmt());
	}

	/**
	 * True once branding has been saved.
	 */
	public static boolean hasBrandig(Context context) {
		return AppSharedPreference.getBoolean(context, PREF_HAS_BRANDING, false);
	}

	/**
	 * "#" added when missing, so "ff0000" and "#ff0000" both parse. null for blank text.
	 */
	private static String normalizeColor(String color) {
		if (isNull(color))
			return null;
		String c = color.trim();
		// For example, " ff0000 " gives "#ff0000", while a colour name such as "red" becomes
		// "#red" and fails to parse later.
		return c.startsWith("#") ? c : "#" + c;
	}

	private static int parseColor(String color, String defColor) {
		try {
			// Any unparseable colour falls back to defColor, for example the five-digit "#12345".
			String c = normalizeColor(color);
			if (c != null)
				return Color.parseColor(c);
		} catch (Exception e) {
		}
		return Color.parseColor(defColor);
	}

	private static boolean isColor(String color) {
		try {
			// Color.parseColor accepts #AARRGGBB as well as #RRGGBB, so a saved alpha channel
			// passes this check and is kept.
			Color.parseColor(color);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int brandNavColor(Context context) {
		// A missing or unparseable saved colour gives DEFAULT_NAV_COLOR.
		return parseColor(AppSharedPreference.getData(context, PREF_BRAND_NAV_COLOR, null),
				DEFAULT_NAV_COLOR);
	}

	public static int brandNavTextColor(Context context) {
		return parseColor(AppSharedPreference.getData(context, PREF_BRAND_NAV_TEXT_COLOR, null),
				DEFAULT_NAV_TEXT_COLOR);
	}

	public static String brandNavText(Context context) {
		// Blank saved text also gets the default title.
		return NVL(AppSharedPreference.getData(context, PREF_BRAND_NAV_TEXT, null), DEFAULT_NAV_TEXT);
	}

	/**
	 * The logo URL, or null when none is saved.
	 */
	public static String brandLogo(Context context) {
		// Returned as stored, blank included; ImageLoader.DisplayImage shows only the stub for a
		// null URL.
		return AppSharedPreference.getData(context, PREF_BRAND_LOGO, null);
	}

	/**
	 * The home screen's logo URL, or null when none is saved.
	 */
	public static String brandLogoApp(Context context) {
		return AppSharedPreference.getData(context, PREF_BRAND_LOGO_APP, null);
	}

	/**
	 * "#RRGGBB" text, or null without branding.
	 */
	public static String brandHeadingColor(Context context) {
		// Not validated here: an unparseable saved colour comes back with its "#" added, and
		// setButtonStateList checks it with isColor before use.
		return normalizeColor(AppSharedPreference.getData(context, PREF_BRAND_HEADING_COLOR, null));
	}

	/**
	 * "#RRGGBB" text, or null without branding.
	 */
	public static String brandButtonColor(Context context) {
		return normalizeColor(AppSharedPreference.getData(context, PREF_BRAND_BUTTON_COLOR, null));
	}

	/**
	 * Gives view the brand button colour, darker while pressed. Without a brand button colour
	 * the view keeps its own background.
	 */
	public static void setButtonStateList(Context context, View view) {
		setButtonStateList(context, view, brandButtonColor(context));
	}

	/**
	 * Gives view the colour (e.g. "#e47505"), darker while pressed. A null or unreadable colour
	 * leaves the view as it is.
	 */
	@SuppressWarnings("deprecation")
	public static void setButtonStateList(Context context, View view, String color) {
		String c = normalizeColor(color);
		if (view == null || c == null || !isColor(c))
			return;
		int normal = Color.parseColor(c);
		// Each RGB channel is scaled to 80 % and truncated while alpha is kept: "#e47505", which
		// is (228, 117, 5), gives a pressed colour of (182, 93, 4).
		int pressed = Color.argb(Color.alpha(normal), (int) (Color.red(normal) * 0.8f),
				(int) (Color.green(normal) * 0.8f), (int) (Color.blue(normal) * 0.8f));
		StateListDrawable states = new StateListDrawable();
		// The pressed entry is added first because a StateListDrawable uses the first entry that
		// matches, and the empty state set matches every state.
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
		states.addState(new int[] {}, new ColorDrawable(normal));
		// setBackgroundDrawable is the older name of setBackground, which is why the deprecation
		// warning is suppressed.
		view.setBackgroundDrawable(states);
	}

	// ------------------------------------------------------------------
	// Risk matrix
	// ------------------------------------------------------------------

	/**
	 * Stores the server matrix as the app shows it (states in array order, Low first; slider_text
	 * 0 likelihood, 1 consequence) and its last-modified time ("riskMatrixLMT").
	 */
	public static void saveRiskMatrixData(Context context, KCRiskMatrixBean bean) {
		if (bean == null)
			return;
		// Slots the server leaves out stay null; Gson omits null fields by default, and
		// getRiskMatrixDataBean refills those slots with defaults.
		RiskStatesBean[] states = new RiskStatesBean[4];
		ArrayList<KCRiskStatesBean> kcStates = bean.getStates();
		for (int i = 0; i < 4; i++) {
			KCRiskStatesBean kc = kcStates != null && kcStates.size() > i ? kcStates.get(i) : null;
			if (kc != null) {
				String color = normalizeColor(kc.getColor());
				// The level is the index plus one, and each part falls back on its own: index 2
				// sent with colour "zz" becomes level 3 with "#FFC000", keeping its title and
				// description.
				states[i] = new RiskStatesBean(i + 1, NVL(kc.getTitle(), DEFAULT_RISK_NAMES[i]),
						color != null && isColor(color) ? color : DEFAULT_RISK_COLORS[i],
						NVL(kc.getDescription(), DEFAULT_RISK_DESCRIPTIONS[i]));
			}
		}
		RiskSliderBean[] sliders = new RiskSliderBean[2];
		ArrayList<KCRiskSliderBean> kcSliders = bean.getSliderText();
		for (int i = 0; i < 2; i++) {
			KCRiskSliderBean kc = kcSliders != null && kcSliders.size() > i ? kcSliders.get(i) : null;
			if (kc != null) {
				// Every blank entry takes the matching default, so a consequence slider sent with
				// only a name still gets Insignificant to Extreme.
				RiskSliderBean def = getDefaultSlider(i);
				sliders[i] = new RiskSliderBean(NVL(kc.getName(), def.getName()),
						NVL(kc.getEntry1(), def.getEntry1()), NVL(kc.getEntry2(), def.getEntry2()),
						NVL(kc.getEntry3(), def.getEntry3()), NVL(kc.getEntry4(), def.getEntry4()),
						NVL(kc.getEntry5(), def.getEntry5()));
			}
		}
		RiskMatrixDataBean data = new RiskMatrixDataBean(states[0], states[1], states[2],
				states[3], sliders[0], sliders[1]);
		AppSharedPreference.putData(context, PREF_RISK_MATRIX, new Gson().toJson(data));
		// A matrix without a last-modified time keeps the previously stored riskMatrixLMT.
		if (bean.getMetadata() != null && !isNull(bean.getMetadata().getLmt()))
			AppSharedPreference.putData(context, PREF_RISK_MATRIX_LMT, bean.getMetadata().getLmt());
	}

	private static RiskStatesBean getDefaultState(int i) {
		return new RiskStatesBean(i + 1, DEFAULT_RISK_NAMES[i], DEFAULT_RISK_COLORS[i],
				DEFAULT_RISK_DESCRIPTIONS[i]);
	}

	/**
	 * Any index other than 0 gives the consequence slider.
	 */
	private static RiskSliderBean getDefaultSlider(int i) {
		if (i == 0)
			return new RiskSliderBean("Likelihood", "Rare", "Unlikely", "Possible",
					"Likely", "Almost Certain");
		return new RiskSliderBean("Consequence", "Insignificant", "Minor", "Moderate",
				"Major", "Extreme");
	}

	/**
	 * The saved matrix, with the defaults for whatever was not saved. Never null, nor are its
	 * states or sliders.
	 */
	public static RiskMatrixDataBean getRiskMatrixDataBean(Context context) {
		RiskMatrixDataBean saved = null;
		try {
			String json = AppSharedPreference.getData(context, PREF_RISK_MATRIX, null);
			if (!isNull(json))
				saved = new Gson().fromJson(json, RiskMatrixDataBean.class);
		} catch (Exception e) {
			// A failed read leaves saved as null, so every part below then comes from the
			// defaults.
			Log.e(TAG, "getRiskMatrixDataBean: " + e.toString());
		}
		RiskStatesBean[] states = new RiskStatesBean[4];
		RiskSliderBean sliderOne = null, sliderTwo = null;
		if (saved != null) {
			states[0] = saved.getStateZero();
			states[1] = saved.getStateOne();
			states[2] = saved.getStateTwo();
			states[3] = saved.getStateThree();
			sliderOne = saved.getSliderOne();
			sliderTwo = saved.getSliderTwo();
		}
		// Missing states are replaced one at a time, so the result may mix levels from the server
		// with default levels.
		for (int i = 0; i < 4; i++) {
			if (states[i] == null)
				states[i] = getDefaultState(i);
		}
		return new RiskMatrixDataBean(states[0], states[1], states[2], states[3],
				sliderOne != null ? sliderOne : getDefaultSlider(0),
				sliderTwo != null ? sliderTwo : getDefaultSlider(1));
	}

	/**
	 * The state of level 1 (Low) to 4 (Extreme); any other level, such as 0 or -1, gives a "Not
	 * Rated" state of index 0. Never null, and its colour always parses.
	 */
	public static RiskStatesBean getRiskBeanById(int level, Context context) {
		// Checked before the matrix is read, so an out-of-range level never indexes the states
		// array.
		if (level < 1 || level > 4)
			return new RiskStatesBean(0, NOT_RATED_TITLE, NOT_RATED_COLOR, "");
		// Reads and parses the stored JSON on every call, so a caller looping over many steps
		// repeats that work for each one.
		RiskMatrixDataBean data = getRiskMatrixDataBean(context);
		RiskStatesBean[] states = { data.getStateZero(), data.getStateOne(),
				data.getStateTwo(), data.getStateThree() };
		RiskStatesBean state = states[level - 1];
		// A state read from the JSON with no title or an unparseable colour gets the default
		// colour of its level, while its saved description is kept.
		if (state.getColor() == null || !isColor(state.getColor()) || state.getTitle() == null) {
			state = new RiskStatesBean(level, NVL(state.getTitle(), DEFAULT_RISK_NAMES[level - 1]),
					DEFAULT_RISK_COLORS[level - 1], state.getDescription());
		}
		return state;
	}

	/**
	 * The title of level 1 to 4 ("Low Risk" ... "Extreme Risk" unless the saved matrix names them
	 * otherwise); "" for any other level.
	 */
	public static String getRiskNameByNum(int level, Context context) {
		if (level < 1 || level > 4)
			return "";
		// For levels 1 to 4 getRiskBeanById never gives a null title, so this NVL only replaces a
		// title that is blank.
		return NVL(getRiskBeanById(level, context).getTitle(), DEFAULT_RISK_NAMES[level - 1]);
	}

	/**
	 * The level (1 to 4) of a risk name, matched without case against the default names and the
	 * saved titles; 0 for null or an unknown name.
	 */
	public static int getRiskNumberByName(String name, Context context) {
		if (isNull(name))
			return 0;
		String n = name.trim();
		// Default names are tried first, so "High Risk" gives 3 even when the saved matrix has
		// renamed level 3, and a level 1 titled "Medium Risk" resolves to 2.
		for (int i = 0; i < 4; i++) {
			if (DEFAULT_RISK_NAMES[i].equalsIgnoreCase(n))
				return i + 1;
		}
		// Each getRiskNameByNum call reads the stored matrix again, so this loop can read it up to
		// four times.
		for (int i = 1; i <= 4; i++) {
			if (n.equalsIgnoreCase(getRiskNameByNum(i, context)))
				return i;
		}
		return 0;
	}

	// ------------------------------------------------------------------
	// Views and files
	// ------------------------------------------------------------------

	/**
	 * A short fade out and back on the tapped view.
	 */
	public static void animateClick(View view, Context context) {
		if (view == null)
			return;
		// Fades to half opacity over 100 ms and, through one reversed repeat, back over another
		// 100 ms, 200 ms in all; the view's own alpha property is left as it was.
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
		anim.setDuration(100);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(anim);
	}

	/**
	 * Hides the keyboard of the focused view. Nothing happens when no view has focus.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can be null, and the NullPointerException that follows is caught
			// below.
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so it shows every row inside a
	 * ScrollView.
	 */
	public static void getTotalHeightofListView(ListView listView) {
		if (listView == null)
			return;
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		// Before the first layout the width is 0, so rows are then measured at an unspecified
		// width, which can give different heights for wrapping text.
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new row view is made for each position, with no convertView, so measuring does not
			// disturb the rows the list is showing.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// A list without layout params is left as it is.
		if (params == null)
			return;
		// For example, three rows of 50 px, a 2 px divider and no padding give 150 + 2 x 2 = 154
		// px; dividers number one fewer than rows, and zero for an empty list.
		params.height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom()
				+ listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Decodes an image file scaled down by a power of two until its longest side is at most
	 * DECODE_MAX_SIZE. null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(File file) {
		if (file == null || !file.exists())
			return null;
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
			int scale = 1;
			// For example, 3000 x 2000: 3000/2 = 1500 and 3000/4 = 750 are still above 640 and
			// 3000/8 = 375 is not, so scale is 8. A file that is not an image reports sizes of -1,
			// keeps scale 1 and decodes to null.
			while (Math.max(bounds.outWidth, bounds.outHeight) / scale > DECODE_MAX_SIZE) {
				scale *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (Throwable e) {
			// Throwable is caught, so an OutOfMemoryError while decoding also ends in null.
			Log.e(TAG, "decodeFile: " + e.toString());
		}
		return null;
	}

	/**
	 * The one temp file that downloads go through; the same file on every call.
	 */
	public static File getTempFile(Context context) {
		// Only builds the path; creating, overwriting and deleting the file are left to the
		// caller.
		return new File(context.getCacheDir(), "kinvey_download.tmp");
	}

	/**
	 * A file named fileName in the app's external files directory (internal when there is no
	 * external storage), where the camera app can write.
	 */
	public static File getTempFile(Context context, String fileName) {
		// getExternalFilesDir gives a folder private to the app, and null when shared storage is
		// not available.
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		// The mkdirs result is not checked, so a failure shows up only when the file is written.
		if (!dir.exists())
			dir.mkdirs();
		return new File(dir, fileName);
	}

	/**
	 * A file named fileName in the app's private files directory.
	 */
	public static File getFileName(Context context, String fileName) {
		// getFilesDir gives an existing directory, and the file itself is not created here.
		return new File(context.getFilesDir(), fileName);
	}
}
