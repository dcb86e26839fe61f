/*
 * A lesson entry as listed for a user. It carries the ids linking it to its lesson, a learning
 * record, a publication and an owner, plus display names in two forms, a price and a score. It has
 * no ORMLite annotations, so it is not a table of its own. Because it extends AbstractLesson, it
 * can travel inside other objects, such as a unit's serialized lesson list.
 */
package com.telrotor.sociallanguage.vo;

/**
 * A lesson as the server lists it for a user. Serializable through AbstractLesson.
 */
public class UserLessonIntro extends AbstractLesson {

	private String lessonId;
	private String learnId;
	private String publishId;
	private String ownerId;
	private String language;
	private String lessonName;
	private String lessonNameZh;
	/**
	 * price and score are primitive ints, so an entry built without them holds 0 for both.
	 */
	private int price;
	private int score;

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getLearnId() {
		return learnId;
	}

	public void setLearnId(String learnId) {
		this.learnId = learnId;
	}

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLessonName() {
		return lessonName;
	}

	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}

	public String getLessonNameZh() {
		return lessonNameZh;
	}

	public void setLessonNameZh(String lessonNameZh) {
		this.lessonNameZh = lessonNameZh;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
