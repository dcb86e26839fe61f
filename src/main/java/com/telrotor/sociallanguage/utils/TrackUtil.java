package com.telrotor.sociallanguage.utils;

/**
 * Holds string constants for event names and their parameter keys, plus one in-memory boolean flag
 * read and written through a static getter and setter.
 */
public class TrackUtil {

	// Event
	public static String EVENT_REGISTER = "Register";
	public static String EVENT_LOGIN = "Login";

	public static String EVENT_CHAT_INVITE = "Chat_Invite";
	public static String EVENT_CHAT_ACCEPTE = "Chat_Accept";
	public static String EVENT_CHAT_REJECT = "Chat_Reject";
	public static String EVENT_CHAT_WITH = "Chat_With";

	public static String EVENT_FOLLOW = "Follow";

	public static String EVENT_PUBLISH = "Lesson_Published";
	public static String EVENT_LEARN = "Lesson_Learned";
	public static String EVENT_MORE_TUTORIAL = "More_Tutorial";

	public static String EVENT_MORE_PICK_BOTTLES = "More_Pick_Bottles";
	public static String EVENT_SUBMIT_PASSIVE_BOTTLES = "Submit_Passive_Bottles";

	public static String EVENT_OPEN_FILTER = "Open_Filter";
	public static String EVENT_DROP_MENU = "Feature_List";

	public static String EVENT_MAP_PROGRESS = "Map_Progress";

	// Key
	public static String KEY_LESSON_ID = "lesson_id";
	public static String KEY_OWNER = "owner";
	public static String KEY_USER_ID = "user_id";
	public static String KEY_DROP_MENU = "dropmenu_index";
	public static String KEY_MAP_PROGRESS_UNIT_ID = "map_unit_id";
	public static String KEY_MAP_PROGRESS_LESSON_ID = "map_lesson_id";
	
	// Cache
	private static boolean isDriftPassive = false;
	
	/**
	 * The flag lives only in this static field, so it starts as false in each new process and is
	 * not persisted.
	 */
	public static boolean isDriftPassive() {
		return isDriftPassive;
	}

	public static void setDriftPassive(boolean isDriftPassive) {
		TrackUtil.isDriftPassive = isDriftPassive;
	}
}
