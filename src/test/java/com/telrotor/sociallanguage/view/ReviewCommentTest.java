/*
 * Builds a learned lesson with recordings for the registered user. A second user then draws it as
 * a drift bottle, sets a nickname, and rates it four stars with a voice comment, all by calling
 * the services directly. The drift bottle history then opens the review, where the reviewer,
 * lesson line, rating, playback, history link and like are checked in that order. The like is
 * finally read back through LoadCommentService. NATIVE graphics mode makes Robolectric draw real
 * pixels for the screenshot of the review screen.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadCommentService;
import com.telrotor.sociallanguage.service.LoadDriftBottleService;
import com.telrotor.sociallanguage.service.SubmitCommentVoiceService;
import com.telrotor.sociallanguage.service.SubmitProfileService;
import com.telrotor.sociallanguage.vo.Comment;
import com.telrotor.sociallanguage.vo.DriftBottle;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewCommentTest {

	/**
	 * The learner opens the review from the drift bottle history's LEARN row: the reviewer, score
	 * and comment (1070) show, the comment plays, History opens LessonHistoryAcitivity, and a like
	 * is sent with OK (1072).
	 */
	@Test
	public void readPlayLikeAndHistory() throws Exception {
		Jobs.register("me@example.com");
		// The user id and session passed here are those set by the register call just above, so
		// the order of these two lines matters.
		Jobs.learnWithRecordings(new String[] {ModelUtil.getMyUserId(), ModelUtil.getSession()});
		// Nina draws the bottle and sends four stars with a voice comment.
		String[] nina = Jobs.otherUser("nina@example.com");
		UserProfile profile = new UserProfile();
		profile.setNickname("Nina");
		// A resultCode of 0 is the success value that every direct service call here is checked
		// against.
		assertEquals(0, new SubmitProfileService().request(nina[0], nina[1], profile, null).resultCode);
		// The bottle drawn here must be the lesson just learned, because its learn id is what the
		// comment is attached to.
		DriftBottle bottle = (DriftBottle) new LoadDriftBottleService().request(nina[0], nina[1]).data;
		// A bundled audio asset is copied to a file so it can be submitted as the voice comment's
		// path.
		File voice = Jobs.copyAsset("audios/standard/en_sl_1_1_1.amr", "record_20240105_120000.amr");
		// The last argument, 4, is the star rating that the RatingBar must later show.
		assertEquals(0, new SubmitCommentVoiceService().request(nina[0], nina[1], bottle.getLearnId(),
				List.of(voice.getPath()), 4).resultCode);

		DriftBottleHistoryActivity history =
				Robolectric.buildActivity(DriftBottleHistoryActivity.class, new Intent()).setup().get();
		Jobs.settle();
		ListView rows = ((PullToRefreshListView) history.findViewById(R.id.bottle_history_list)).getRefreshableView();
		// Position 1 is the row the review opens from. The child view at that index is passed as
		// the clicked view.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent intent = Jobs.started(history, ReviewCommentActivity.class);
		ReviewCommentActivity review = Robolectric.buildActivity(ReviewCommentActivity.class, intent).setup().get();
		Jobs.settle();

		assertEquals("Nina", ((TextView) review.findViewById(R.id.review_comment_nickname)).getText().toString());
		// The lesson line is review_comment_intro formatted with the reviewer's nickname and the
		// lesson id.
		assertEquals(review.getString(R.string.review_comment_intro, "Nina", "en_sl_1_1"),
				((TextView) review.findViewById(R.id.review_comment_lesson)).getText().toString());
		// A delta of 0 means the rating must be exactly 4 stars.
		assertEquals(4, ((RatingBar) review.findViewById(R.id.review_comment_rating_bar)).getRating(), 0);
		Jobs.shot(review.getWindow().getDecorView(), "review-comment");

		View play = review.findViewById(R.id.review_comment_play_btn);
		assertTrue(play.isEnabled());
		play.performClick();
		// The button stays selected while playing and clears once playback completes after the
		// main looper idles.
		assertTrue(play.isSelected());
		shadowOf(Looper.getMainLooper()).idle(); // Robolectric reads no length: playback ends at once
		assertFalse(play.isSelected());

		review.findViewById(R.id.review_comment_history_btn).performClick();
		Intent lessonIntent = Jobs.started(review, LessonHistoryAcitivity.class);
		LessonHistoryAcitivity lesson = Robolectric.buildActivity(LessonHistoryAcitivity.class, lessonIntent).setup().get();
		Jobs.settle();
		// The lesson history opened from the review lists the three sentence rows of the learned
		// lesson.
		assertEquals(3, ((LinearLayout) lesson.findViewById(R.id.learn_history_sentence_layout)).getChildCount());

		View like = review.findViewById(R.id.review_comment_like_btn);
		like.performClick();
		assertTrue(like.isSelected());
		review.findViewById(R.id.action_right_btn).performClick();
		Jobs.settle();
		// After like and OK, the review screen must be finishing.
		assertTrue(review.isFinishing());
		// 1070 answers from the local copy first: the stand-in is asked directly.
		assertTrue(((Comment) new LoadCommentService().request(ModelUtil.getMyUserId(), ModelUtil.getSession(),
				bottle.getLearnId()).data).isLike);
	}
}
