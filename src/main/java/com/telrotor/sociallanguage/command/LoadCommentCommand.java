/*
 * Returns the user's comment for a learned lesson, identified by the learn id in the request data.
 * When the local lesson row already has a positive score, the cached comment goes to the listener
 * first. The server is then always queried, a successful reply is written back to the lesson row,
 * and the listener is notified again. A null learn id does nothing and notifies no one.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserLessonDao;
import com.telrotor.sociallanguage.service.LoadCommentService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.vo.Comment;
import com.telrotor.sociallanguage.vo.LearnedLesson;

public class LoadCommentCommand extends AbstractCommand {
    private String mLearnId = null;
    private UserLessonDao mUserLessonDao = null;

    @Override
    protected void go() {
        Logger.d(tag, "go");
        mLearnId = (String) request.getData();
        Comment oldComment = null;
        Comment newComment = null;

        if (mLearnId != null) {
            mUserLessonDao =
                    DatabaseHelper.getInstance().getUsreLessonDao();
            LearnedLesson learnedLesson =
                    mUserLessonDao.searchByLearnId(mLearnId);
            if (learnedLesson != null) {
                int score = learnedLesson.getScore();
                String commentURL = learnedLesson.getCommentURL();
                // A score above zero marks the lesson as already commented, so the cached fields
                // form the first reply.
                if (score > 0) {
                    // 已经评论过，有cache数据
                    oldComment = new Comment();
                    oldComment.score = score;
                    oldComment.commentURL = commentURL;
                    oldComment.lessonName = learnedLesson.getLessonName();
                    oldComment.isLike = learnedLesson.isLiked();
                    response.setResultCode(0);
                    response.setData(oldComment);
                    notifyListener(true);
                }
            }
                
            LoadCommentService service = new LoadCommentService();
            RequestResult result =
                    service.request(ModelUtil.getMyUserId(),
                            ModelUtil.getSession(), mLearnId);
            newComment = (Comment) result.data;
  
            // Only a successful reply goes to the cache. The listener gets the server's result
            // code, with the cached comment (if any) when the request fails.
            if (result.resultCode == 0) {
                storeToCache(newComment);
                response.setData(newComment);
            } else {
                response.setData(oldComment);
            }
            response.setResultCode(result.resultCode);
            // The flag is true even when the request failed; success shows only in the result
            // code.
            notifyListener(true);
        }
    }

    private void storeToCache(Comment newComment) {
        // Only an existing lesson row is updated; a reply for a lesson with no local row is not
        // stored.
        if (mLearnId != null && newComment != null) {
            LearnedLesson learnedLesson =
                    mUserLessonDao.searchByLearnId(mLearnId);
            if (learnedLesson != null) {
                learnedLesson.setScore(newComment.score);
                learnedLesson.setCommentURL(newComment.commentURL);
                learnedLesson.setLiked(newComment.isLike);
                learnedLesson.setLessonName(newComment.lessonName);
                
                mUserLessonDao.update(learnedLesson);
            }
        }
    }
}
