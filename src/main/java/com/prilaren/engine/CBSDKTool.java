package com.prilaren.engine;

/**
 * This class provides support to set language, sample rate and engine configuration.
 */ 
public class CBSDKTool
{
	/**
	 * These engine configuration codes go to setEngineSupported and come back from
	 * getEngineSupported. They are ints, and 201 to 204 lie above the signed byte maximum of 127,
	 * so no value can be mistaken for a LANG_ or SUBLANG_ byte. Pass one of these four constants
	 * rather than an arbitrary int, because only they are listed for setEngineSupported.
	 */
	public static final int NO_ENGINE  = 201;
	public static final int ONLY_16K_ENGINE = 202;
	public static final int ONLY_8K_ENGINE = 203;
	public static final int ALL_8K_16K_ENGINE = 204;

	/**
	 * Indicate a neutral language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_NEUTRAL				= 0x00;
	
	/**
	 * Indicate a Arabic language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ARABIC					= 0x01;
	
	/**
	 * Indicate a Bulgarian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_BULGARIAN				= 0x02;
	
	/**
	 * Indicate a Catalan language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_CATALAN					= 0x03;
	
	/**
	 * Indicate a Chinese language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_CHINESE					= 0x04;
	
	/**
	 * Indicate a Czech language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_CZECH					= 0x05;
	
	/**
	 * Indicate a Danish language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_DANISH					= 0x06;
	
	/**
	 * Indicate a German language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_GERMAN					= 0x07;	
	
	/**
	 * Indicate a Greek language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_GREEK					= 0x08;
	
	/**
	 * Indicate a English language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ENGLISH					= 0x09;
	
	/**
	 * Indicate a Spanish language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_SPANISH					= 0x0a;
	
	/**
	 * Indicate a Finnish language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_FINNISH					= 0x0b;
	
	/**
	 * Indicate a French language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_FRENCH					= 0x0c;
	
	/**
	 * Indicate a Hebrew language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_HEBREW					= 0x0d;
	
	/**
	 * Indicate a Hungarian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_HUNGARIAN				= 0x0e;
	
	/**
	 * Indicate a Icelandic language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ICELANDIC				= 0x0f;
	
	/**
	 * Indicate a Italian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ITALIAN					= 0x10;
	
	/**
	 * Indicate a Japanese language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_JAPANESE				= 0x11;
	
	/**
	 * Indicate a Korean language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_KOREAN					= 0x12;
	
	/**
	 * Indicate a Dutch language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_DUTCH					= 0x13;
	
	/**
	 * Indicate a Norwegian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_NORWEGIAN				= 0x14;
	
	/**
	 * Indicate a Polish language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_POLISH					= 0x15;
	
	/**
	 * Indicate a Portuguese language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_PORTUGUESE				= 0x16;
	
	/**
	 * Indicate a Romanian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ROMANIAN				= 0x18;
	
	/**
	 * Indicate a Russian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_RUSSIAN					= 0x19;
	
	/**
	 * Indicate a Croatian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_CROATIAN				= 0x1a;
	
	/**
	 * Indicate a Serbian language.It is the same with 
	 *  Croatian in speech engine.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_SERBIAN					= 0x1a;
	
	/**
	 * Indicate a Slovak language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_SLOVAK					= 0x1b;
	
	/**
	 * Indicate a Albanian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ALBANIAN				= 0x1c;
	
	/**
	 * Indicate a Swedish language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_SWEDISH					= 0x1d;
	
	/**
	 * Indicate a Thai language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_THAI					= 0x1e;
	
	/**
	 * Indicate a Turkish language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_TURKISH					= 0x1f;
	
	/**
	 * Indicate a Urdu language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_URDU					= 0x20;
	
	/**
	 * Indicate a Indonesian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_INDONESIAN				= 0x21;
	
	/**
	 * Indicate a Ukrainian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_UKRAINIAN				= 0x22;
	
	/**
	 * Indicate a Belarusian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_BELARUSIAN				= 0x23;
	
	/**
	 * Indicate a Slovenian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_SLOVENIAN				= 0x24;
	
	/**
	 * Indicate a Estonian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ESTONIAN				= 0x25;
	
	/**
	 * Indicate a Latvian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_LATVIAN					= 0x26;
	
	/**
	 * Indicate a Lithuanian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_LITHUANIAN				= 0x27;
	
	/**
	 * Indicate a Farsi(Persian) language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_FARSI					= 0x29;
	
	/**
	 * Indicate a Vietnamese language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_VIETNAMESE				= 0x2a;
	
	/**
	 * Indicate a Armenian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ARMENIAN				= 0x2b;
	
	/**
	 * Indicate a Azeri language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_AZERI					= 0x2c;
	
	/**
	 * Indicate a Basque language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_BASQUE					= 0x2d;
	
	/**
	 * Indicate a Macedonian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_MACEDONIAN				= 0x2f;
	
	/**
	 * Indicate a Afrikaans language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_AFRIKAANS				= 0x36;
	
	/**
	 * Indicate a Georgian language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_GEORGIAN				= 0x37;
	
	/**
	 * Indicate a Faeroese language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_FAEROESE				= 0x38;
	
	/**
	 * Indicate a Hindi language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_HINDI					= 0x39;
	
	/**
	 * Indicate a Kazak language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_KAZAK					= 0x3f;
	
	/**
	 * Indicate a Malay language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_MALAY					= 0x3e;
	
	/**
	 * Indicate a Swahili language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_SWAHILI					= 0x41;
	
	/**
	 * Indicate a Uzbek language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_UZBEK					= 0x43;
	
	/**
	 * Indicate a Tatar language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_TATAR					= 0x44;
	
	/**
	 * Indicate a Bengali language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_BENGALI					= 0x45;
	
	/**
	 * Indicate a Punjabi language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_PUNJABI					= 0x46;
	
	/**
	 * Indicate a Gujarati language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_GUJARATI				= 0x47;
	
	/**
	 * Indicate a Oriya language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ORIYA					= 0x48;
	
	/**
	 * Indicate a Tamil language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_TAMIL					= 0x49;
	
	/**
	 * Indicate a Telugu language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_TELUGU					= 0x4a;
	
	/**
	 * Indicate a kannada language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_KANNADA					= 0x4b;
	
	/**
	 * Indicate a Malayalam language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_MALAYALAM				= 0x4c;
	
	/**
	 * Indicate a Assamese language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_ASSAMESE				= 0x4d;
	
	/**
	 * Indicate a Marathi language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_MARATHI					= 0x4e;
	
	/**
	 * Indicate a Sanskrit language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_SANSKRIT				= 0x4f;
	
	/**
	 * Indicate a Konkani language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_KONKANI					= 0x57;
	
	/**
	 * Indicate a Manipuri language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_MANIPURI				= 0x58;
	
	/**
	 * Indicate a Sindhi language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_SINDHI					= 0x59;
	
	/**
	 * Indicate a Kashmiri language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_KASHMIRI				= 0x60;
	
	/**
	 * Indicate a Nepali language.This value is used with {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte LANG_NEPALI					= 0x61;
	
	/**
	 * Indicate a Particular sub language in Azeri(Latin).This value is used with
	 *  {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_AZERI_LATIN				= 0x01;
	
	/**
	 * Indicate a Particular sub language in Azeri(cyrillic).This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 *
	 */
	public static final byte SUBLANG_AZERI_CYRILLIC				= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_DUTCH						= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_DUTCH_BELGIAN				= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_US					= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_UK					= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_AUS				= 0x03;
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_CAN				= 0x04;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_NZ				= 0x05;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_EIRE				= 0x06;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_SOUTH_AFRICA		= 0x07;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_JAMAICA			= 0x08;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_CARIBBEAN			= 0x09;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_BELIZE				= 0x0a;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_TRINIDAD			= 0x0b;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_ZIMBABWE			= 0x0c;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ENGLISH_PHILIPPINES		= 0x0d;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_FRENCH						= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_FRENCH_BELGIAN				= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_FRENCH_CANADIAN			= 0x03;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_FRENCH_SWISS				= 0x04;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_FRENCH_LUXEMBOURG			= 0x05;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_FRENCH_MONACO				= 0x06;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_GERMAN						= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_GERMAN_SWISS				= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_GERMAN_AUSTRIAN			= 0x03;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_GERMAN_LUXEMBOURG			= 0x04;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_GERMAN_LIECHTENSTEIN		= 0x05;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ITALIAN					= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ITALIAN_SWISS				= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_NORWEGIAN_BOKMAL			= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_NORWEGIAN_NYNORSK			= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_PORTUGUESE					= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_PORTUGUESE_BRAZILIAN		= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_URDU_INDIA					= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_URDU_PAKISTAN				= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_UZBEK_LATIN				= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_UZBEK_CYRILLIC				= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH					= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_MEXICAN			= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_MODERN				= 0x03;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_GUATEMALA			= 0x04;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_COSTA_RICA			= 0x05;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_PANAMA				= 0x06;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_DOMINICAN_REPUBLIC	= 0x07;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_VENEZUELA			= 0x08;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_COLOMBIA			= 0x09;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_PERU				= 0x0a;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_ARGENTINA			= 0x0b;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_ECUADOR		 	= 0x0c;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_CHILE				= 0x0d;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_URUGUAY			= 0x0e;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_PARAGUAY			= 0x0f;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_BOLIVIA			= 0x10;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_EL_SALVADOR		= 0x11;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_HONDURAS			= 0x12;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_NICARAGUA			= 0x13;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SPANISH_PUERTO_RICO		= 0x14;
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SERBIAN_LATIN = 0x02;

	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_SERBIAN_CYRILLIC = 0x03;

	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_SAUDI_ARABIA	= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_IRAQ			= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_EGYPT			= 0x03;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_LIBYA			= 0x04;
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_ALGERIA		= 0x05;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_MOROCCO		= 0x06;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_TUNISIA		= 0x07;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_OMAN			= 0x08;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_YEMEN			= 0x09;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_SYRIA		= 0x0a;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_JORDAN		= 0x0b;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_LEBANON		= 0x0c;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_KUWAIT		= 0x0d;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_UAE			= 0x0e;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_BAHRAIN		= 0x0f;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_ARABIC_QATAR		= 0x10;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_KOREAN				= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_CHINESE_TRADITIONAL	= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_CHINESE_SIMPLIFIED	= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_CHINESE_HONGKONG		= 0x03;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_CHINESE_SINGAPORE	= 0x04;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_CHINESE_MACAU		= 0x05;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_LITHUANIAN			= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_LITHUANIAN_CLASSIC			= 0x02;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_MALAY_MALAYSIA			= 0x01;
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_MALAY_BRUNEI_DARUSSALAM= 0x02;	
	
	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_KASHMIRI_INDIA			= 0x02;

	/**
	 * Indicate a Particular sub language.This value is used with
	 * {@link #specifyLanguage(byte, byte)}.
	 */
	public static final byte SUBLANG_NEPALI_INDIA			= 0x02;

    /**
     * SUBLANG_NEUTRAL has the same value, 0x00, as LANG_NEUTRAL. Sub language IDs are reused
     * across languages: 0x01 is SUBLANG_ENGLISH_US, SUBLANG_FRENCH, SUBLANG_GERMAN and
     * SUBLANG_KOREAN at once. A sub ID therefore means something only when paired with its primary
     * ID in specifyLanguage(byte, byte), and the same applies to primary IDs, since LANG_SERBIAN
     * and LANG_CROATIAN are both 0x1a.
     */
    public static final byte SUBLANG_NEUTRAL = 0x00;
    /**
     * SUBLANG_DEFAULT is numerically equal to SUBLANG_ENGLISH_US and the other 0x01 sub IDs, so
     * passing it with LANG_ENGLISH gives exactly the same arguments as passing SUBLANG_ENGLISH_US.
     * In the Windows LANGID layout, the sub ID sits above the low 10 bits that hold the primary
     * ID. For example, (0x01 << 10) | 0x09 = 0x0400 | 0x09 = 0x0409, which is the English value
     * documented for getSpecifiedLanguage. A sub ID that would need more than 6 bits does not fit
     * that 16-bit short.
     */
    public static final byte SUBLANG_DEFAULT = 0x01;

	/**
	 * Specifies a language and sub language.
	 * @param primaryID	The language ID, such as {@link #LANG_ENGLISH}, {@link #LANG_KOREAN}
	 * @param subID		The sub language ID, such as {@link #SUBLANG_ENGLISH_US}, {@link #SUBLANG_ENGLISH_UK}
	 * @return {@code 0}: success <br>
	 * 		otherwise: failure, duplicate set of language
	 * @see	#specifyLanguage(short)
	 */
	public native static short specifyLanguage(byte primaryID, byte subID);
	
	/**
	 * Specifies a langid.
	 * @param langid	The [langid|terms] bytes as define in Windows Lcid.h, such as {@code 0x0009},(English)
	 * @return {@code 0}: success <br>
	 * 		otherwise: failure, duplicate set of language
	 * @see	#specifyLanguage(byte, byte)
	 */
	public native static short specifyLanguage(short langid);	
	
	/**
	 * Returns the preference of language.
	 * @return The preference of language in bytes such as {@code 0x0409},(English)
	 */
	public native static short getSpecifiedLanguage();
	
	/**
	 * Converts Microsoft Voice Platform SDK [LangID] to Windows LCID.
	 * @param langid	The [langid|terms] bytes as define in Microsoft Voice Platform SDK.
	 * @return The Windows langid DWORD.
	 */
	public native static int convertLangVSR2OS(int langid);	
	
	/**
	 * Specifies the engine:  8Khz,  16K or no engine.
	 * @param engine (ONLY_16K_ENGINE, ONLY_8K_ENGINE, ALL_8K_16K_ENGINE, NO_ENGINE)
	 * @see	#getEngineSupported()
	 */
	public native static void setEngineSupported(int engine);
	
	/**
	 * Returns the engine configuration.
	 * @return The engine: 8Khz, 16K or no engine.
	 * @see	#setEngineSupported(int )
	 */
	public native static int getEngineSupported();	
	
	/**
	 * Specifies the sample rate of speech
	 * @param HZ	8000 to specify sample rate to be 8000 Hz and 16000 to specify sample rate to be 16000 Hz
	 */  
	public native static void SetSampleRate(int HZ);
	
    /**
	 * @param libPath The path of library (e.g. "/data/data/com.prilaren.cvsdemo/lib")
	 * @param resPath The path of resource (e.g. "/data/data/com.prilaren.cvsdemo/processed_res")
	 */    	
	public native static void setLibResDir(String libPath, String resPath);

	/**
	 * Enables or disables competing model.
	 * @param status Enables if status is TRUE. Disables if status is FALSE.
	 */
	public native static void EnableCompetingModel(Boolean status);
	
	/**
	 * This block runs once, when the class is first initialized, which must happen before any
	 * native method here can be called. Reading the static final primitive constants above does
	 * not trigger it, because the compiler inlines them into the caller. Code that only uses LANG_
	 * or engine constants therefore never loads the library. If loading throws, initialization
	 * fails and every later use of the class throws NoClassDefFoundError, so the failure shows up
	 * only at the first native call.
	 */
	static
	{
		// The name carries no prefix or extension; the runtime maps it to the platform file name,
		// such as libCBSDKToolPro.so on Android, and searches the app's native library
		// directories. If this is called again with the same name in the same class loader, the
		// later calls are ignored.
		System.loadLibrary("CBSDKToolPro");
	}
}
