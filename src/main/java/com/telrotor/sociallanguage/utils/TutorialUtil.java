/*
 * Shared static state and helpers for the tutorial flow. The learning language is cached in memory
 * and loaded lazily from SharedPreferenceMD, while setting it writes both the cache and the
 * preference. The rect helpers turn a view's window bounds into coordinates below the status bar
 * and, when shown, the action bar. A pair of static fields hold recorded audio paths and a lesson
 * intro between screens until clearLearnCache drops them.
 */
package com.telrotor.sociallanguage.utils;

import air.com.telrotor.sociallanguage.R;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;

import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.view.PopUpDialog;
import com.telrotor.sociallanguage.vo.UserLessonIntro;

import java.util.ArrayList;

public class TutorialUtil {

	private static String learningLanguage = null;
	
	private static ArrayList<String> recordPaths = null;
	private static UserLessonIntro lessonIntro = null;

	/**
	 * A blank cache, meaning null or only spaces, triggers a reload from preferences, so storing
	 * an empty language makes the next call read the preference again.
	 */
	public static String getLearningLanguage() {
		if (StringUtil.isEmpty(learningLanguage)) {
			learningLanguage = SharedPreferenceMD.getTutorialLanguage();
		}
		return learningLanguage;
	}

	public static void setLearningLanguage(String language) {
		learningLanguage = language;
		SharedPreferenceMD.putTutorialLanguage(language);
	}

	/**
	 * Window coordinates, e.g. location (10, 200) with size 100x50 gives Rect(10, 200, 110, 250).
	 */
	public static Rect getTargetBounds(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int width = view.getWidth();
		int height = view.getHeight();
		int x = location[0];
		int y = location[1];
		Rect rect = new Rect(x, y, x + width, y + height);
		return rect;
	}

	/**
	 * Adjusts the rect in place: with a title feature and a showing action bar of height 56 and a
	 * status bar of 24, a top of 250 becomes 170.
	 */
	public static void normalizeRect(Rect rect, ActionBarActivity activity) {
		if (rect == null || activity == null) return;
		Window window = activity.getWindow();
		if (window != null && !CompatUtil.getActivityFeature(activity, Window.FEATURE_NO_TITLE)) {
			ActionBar actionBar = activity.getSupportActionBar();
			if (actionBar != null && actionBar.isShowing()) {
				int actionBarHeight = actionBar.getHeight();
				rect.top -= actionBarHeight;
				rect.bottom -= actionBarHeight;
			}
		}
		int statusBarHeight = DeviceUtil.getStatusBarHeight(activity);
		rect.top -= statusBarHeight;
		rect.bottom -= statusBarHeight;
	}

	/**
	 * An argument whose static type is ActionBarActivity binds to the more specific overload, so
	 * only calls typed as a plain Activity land here and skip the action bar shift.
	 */
	public static void normalizeRect(Rect rect, Activity activity) {
		if (rect == null || activity == null) return;
		int statusBarHeight = DeviceUtil.getStatusBarHeight(activity);
		rect.top -= statusBarHeight;
		rect.bottom -= statusBarHeight;
	}

	/**
	 * Keeps the caller's list and object themselves, so later changes by the caller show through
	 * the cache.
	 */
	public static void cacheLearnInfo(ArrayList<String> aRecordPaths, UserLessonIntro aLessonIntro) {
		TutorialUtil.recordPaths = aRecordPaths;
		TutorialUtil.lessonIntro = aLessonIntro;
	}

	public static void clearLearnCache() {
		TutorialUtil.recordPaths = null;
		TutorialUtil.lessonIntro = null;
	}

	public static ArrayList<String> getCacheLearnAudios() {
		return TutorialUtil.recordPaths;
	}

	public static UserLessonIntro getCacheLessonIntro() {
		return lessonIntro;
	}
	
	/**
	 * Shows the confirmation dialog only when no user is logged in; otherwise nothing happens and
	 * onOKBtnListener is never called.
	 */
	public static void quitTutorial(final ActionBarActivity parent, final View.OnClickListener onOKBtnListener) {
		if (!ModelUtil.isLogin()) { // Not logged in yet
			PopUpDialog dialog = new PopUpDialog(parent);
			dialog.setHasCancel(true);
			String text = Controller.getInstance().getResources().getString(R.string.tutorial_quit_hint);
			String yes = Controller.getInstance().getResources().getString(R.string.tutorial_quit_ok);
			String cancel = Controller.getInstance().getResources().getString(R.string.tutorial_quit_cancel);
			dialog.setText(text);
			dialog.setOKText(yes);
			dialog.setCancelText(cancel);
			dialog.setOnOKListener(onOKBtnListener);
			dialog.show();
		}
	}

	public static boolean getRegisterProfileSuccess() {
		return SharedPreferenceMD.getRegisterProfileSuccess();
	}

	public static void setRegisterProfileSuccess(boolean isRegisterProfileSuccess) {
		SharedPreferenceMD.putRegisterProfileSuccess(isRegisterProfileSuccess);
	}
}
