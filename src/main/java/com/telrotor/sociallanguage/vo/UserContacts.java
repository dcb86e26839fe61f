/*
 * Counts and lists of a user's tutors, students, followers and followed users; nothing here
 * derives the counts from the list sizes.
 */
package com.telrotor.sociallanguage.vo;

import java.util.List;

public class UserContacts {

	public int tutorNum;
	public int studentNum;
	public int followerNum;
	public int followingNum;
	public List<UserProfile> tutorList;
	public List<UserProfile> studentList;
	public List<UserProfile> followerList;
	public List<UserProfile> followingList;
}
