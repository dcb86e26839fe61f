/*
 * Pushes a profile change to the server in up to three requests run in order: the profile fields,
 * then photo deletions, then photo edits together with the avatar and self-introduction upload.
 * Each request runs only when its input is present. The first request that fails sets HTTP_ERROR
 * with a message and notifies failure, so the later requests never run. Before the photo requests,
 * simplifyActions collapses the raw photo actions into the editList and deleteList fields.
 * Success, with result code 0, is reported only after every request that ran has succeeded.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.SubmitProfileParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.DeleteProfilePhotoService;
import com.telrotor.sociallanguage.service.SubmitProfileService;
import com.telrotor.sociallanguage.service.UploadProfileService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.vo.PhotoAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubmitProfileCommand extends AbstractCommand {

	/**
	 * Raw photo actions copied from the parameter; simplifyActions reads them to fill the two
	 * lists below.
	 */
	private List<PhotoAction> actionList = null;
	/**
	 * These start empty and are only ever appended to, never cleared, so each instance is meant
	 * for a single run of go.
	 */
	private List<PhotoAction> editList = new ArrayList<PhotoAction>();
	private List<PhotoAction> deleteList = new ArrayList<PhotoAction>();
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		SubmitProfileParam param = (SubmitProfileParam)request.getData();
		// A missing parameter is the only case reported as PARAM_ERROR rather than HTTP_ERROR.
		if(param == null) {
			response.setResultCode(ResultCode.PARAM_ERROR);
			notifyListener(false);
		} else {
			// Profile fields are optional; without them the command goes straight to photo
			// handling.
			if(param.userProfile!=null) {
				// The default locale in its toString form, such as en_US, is sent as the native
				// language.
				String nativeLanguage =  Locale.getDefault().toString();
				SubmitProfileService sPService = new SubmitProfileService();
				RequestResult result = sPService.request(ModelUtil.getMyUserId(), 
						ModelUtil.getSession(), 
						param.userProfile, 
						nativeLanguage
						);
				// Any nonzero code is a failure, and returning here leaves the local database and
				// the photos untouched.
				if(result.resultCode!=0) {
					Logger.d(tag, "submit profile error!");
					response.setData("submit profile error!");
					response.setResultCode(ResultCode.HTTP_ERROR);
					notifyListener(false);
					return;
				}
				
				String userId = param.userProfile.getUserId();
				// A null user id counts as not self, so the tutorial flag is set only for the
				// signed-in user's own profile.
				boolean isSelf = userId!=null && userId.equals(ModelUtil.getMyUserId());
				if(!TutorialUtil.getRegisterProfileSuccess() && isSelf) {
					TutorialUtil.setRegisterProfileSuccess(true);
				}
				
				// The local copy is written only after the server has accepted the profile.
				UserProfileDao mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
				mUserProfileDao.update(param.userProfile);
			}

			actionList = param.actionList;
			// Must run before the size checks below, which read the lists it fills.
			simplifyActions();
			// Deletions are sent before uploads, so a failed delete stops any upload.
			if(deleteList.size()>0) {
				DeleteProfilePhotoService dPService = new DeleteProfilePhotoService();
				RequestResult result = dPService.request(ModelUtil.getMyUserId(), 
						ModelUtil.getSession(), 
						deleteList
						);
				if(result.resultCode!=0) {
					Logger.d(tag, "delete profile error!");
					response.setData("delete profile error!");
					response.setResultCode(ResultCode.HTTP_ERROR);
					notifyListener(false);
					return;
				}
			}

			// With no edits, avatar or intro, this block is skipped and the success report after
			// it runs instead.
			if(editList.size()>0 || param.avatar!=null || param.selfIntro!=null) {
				UploadProfileService uPService = new UploadProfileService();
				RequestResult result = uPService.request(ModelUtil.getMyUserId(), 
						ModelUtil.getSession(), 
						editList,
						param.avatar,
						param.selfIntro
						);
				if(result.resultCode!=0) {
					Logger.d(tag, "upload profile error!");
					response.setData("upload profile error!");
					response.setResultCode(ResultCode.HTTP_ERROR);
					notifyListener(false);
					return;
				}
				response.setResultCode(0);
				notifyListener(true);
				return;
			}
			
			response.setResultCode(0);
			notifyListener(true);
		}
	}
	
	// Keeps only the latest action per photo index, split into edits and deletions
	private void simplifyActions() {
		// Walks from the last action to the first, so the newest action for an index is kept and
		// older ones for the same index are dropped. For example, [EDIT 2, DELETE 2, EDIT 3] gives
		// editList [EDIT 3] and deleteList [DELETE 2], and the first EDIT 2 is dropped.
		if(actionList!=null && actionList.size()>0) {
			for(int i=actionList.size()-1; i>=0; i--) {
				PhotoAction action = actionList.get(i);
				boolean abandon = false;
				// Both lists are checked because an index may appear in only one of them after
				// simplification.
				for(int j=0;j<deleteList.size();j++) {
					if(deleteList.get(j).index==action.index) {
						abandon = true;
						break;
					}
				}
				if(!abandon) {
					for(int j=0;j<editList.size();j++) {
						if(editList.get(j).index==action.index) {
							abandon = true;
							break;
						}
					}
				}
				if(!abandon) {
					// Any action value other than exactly "EDIT" is treated as a deletion.
					if(action.action.equals("EDIT")) {
						editList.add(action);
					} else {
						deleteList.add(action);
					}
				}
			}
		}
	}

}
