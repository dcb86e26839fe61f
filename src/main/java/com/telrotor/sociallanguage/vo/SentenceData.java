/*
 * Serializable bean for one sentence's original text, translation, voice text, symbol string and
 * audio reference. All of its fields are Strings, so default Java serialization needs nothing
 * more.
 */
package com.telrotor.sociallanguage.vo;

import java.io.Serializable;

/**
 * One sentence of a standard lesson; audio is an asset name or an http URL.
 */
public class SentenceData implements Serializable {

	private String audio;
	private String original;
	private String translate;
	private String voiceText;
	private String symbol;

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getTranslate() {
		return translate;
	}

	public void setTranslate(String translate) {
		this.translate = translate;
	}

	public String getVoiceText() {
		return voiceText;
	}

	public void setVoiceText(String voiceText) {
		this.voiceText = voiceText;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
