/*
 * Stand-in for the speech engine's native library libCBSDKToolPro.so (cannot be had): the JNI
 * natives com.prilaren.engine.CBSDKTool declares. It keeps the sample rate, language, paths and
 * engine setting; getEngineSupported reports a 16 kHz engine only when the engine data files
 * RecognizerManager copies are present in the resource directory.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define NO_ENGINE 201
#define ONLY_16K_ENGINE 202

static int sample_rate = 16000;
static jshort language = 0;
static int engine = -1;
static int competing_model = 0;
static char lib_dir[1024];
static char res_dir[1024];

static void copy_path(JNIEnv *env, jstring s, char *dst, size_t cap)
{
	const char *c;
	dst[0] = 0;
	if (s == NULL)
		return;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL)
		return;
	snprintf(dst, cap, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static int has_file(const char *name)
{
	char path[1200];
	struct stat st;
	snprintf(path, sizeof path, "%s%s", res_dir, name);
	return stat(path, &st) == 0 && st.st_size > 0;
}

/* langid layout [sub:6|primary:10], e.g. 0x0409 for English (US) */
JNIEXPORT jshort JNICALL Java_com_prilaren_engine_CBSDKTool_specifyLanguage__BB(JNIEnv *env, jclass cls, jbyte primary, jbyte sub)
{
	language = (jshort) (((sub & 0x3f) << 10) | (primary & 0xff));
	return 0;
}

JNIEXPORT jshort JNICALL Java_com_prilaren_engine_CBSDKTool_specifyLanguage__S(JNIEnv *env, jclass cls, jshort langid)
{
	language = langid;
	return 0;
}

JNIEXPORT jshort JNICALL Java_com_prilaren_engine_CBSDKTool_getSpecifiedLanguage(JNIEnv *env, jclass cls)
{
	return language;
}

/* The stand-in uses the OS layout for its language ids, so there is nothing to convert. */
JNIEXPORT jint JNICALL Java_com_prilaren_engine_CBSDKTool_convertLangVSR2OS(JNIEnv *env, jclass cls, jint langid)
{
	return langid & 0xffff;
}

JNIEXPORT void JNICALL Java_com_prilaren_engine_CBSDKTool_setEngineSupported(JNIEnv *env, jclass cls, jint value)
{
	engine = value;
}

JNIEXPORT jint JNICALL Java_com_prilaren_engine_CBSDKTool_getEngineSupported(JNIEnv *env, jclass cls)
{
	if (engine != -1)
		return engine;
	if (sample_rate == 16000 && has_file("Garb04G_16k_36d_TW_INT.mod")
			&& has_file("VSRPro_Bilingual_16k.0804.bin") && has_file("VSRPro_Bilingual_CP_16k.0804.bin"))
		return ONLY_16K_ENGINE;
	return NO_ENGINE;
}

JNIEXPORT void JNICALL Java_com_prilaren_engine_CBSDKTool_SetSampleRate(JNIEnv *env, jclass cls, jint hz)
{
	sample_rate = hz;
}

JNIEXPORT void JNICALL Java_com_prilaren_engine_CBSDKTool_setLibResDir(JNIEnv *env, jclass cls, jstring lib, jstring res)
{
	copy_path(env, lib, lib_dir, sizeof lib_dir);
	copy_path(env, res, res_dir, sizeof res_dir);
	engine = -1;
}

JNIEXPORT void JNICALL Java_com_prilaren_engine_CBSDKTool_EnableCompetingModel(JNIEnv *env, jclass cls, jobject status)
{
	jmethodID value;
	if (status == NULL)
		return;
	value = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Boolean"), "booleanValue", "()Z");
	competing_model = (*env)->CallBooleanMethod(env, status, value);
}
