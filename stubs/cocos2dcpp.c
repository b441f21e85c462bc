/* Stand-in for the native game libcocos2dcpp.so: each native method that the Java side calls
 * prints one line through Java's System.out, so runs and tests see what reached the game. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *name, const char *arg) {
	char line[128];
	snprintf(line, sizeof line, arg ? "game: %s %s" : "game: %s", name, arg);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void sayInt(JNIEnv *env, const char *name, jint value) {
	char arg[16];
	snprintf(arg, sizeof arg, "%d", (int) value);
	say(env, name, arg);
}

JNIEXPORT void JNICALL Java_crazy_Ad_AdCallBackFunc_showVideoAdCallFunc(JNIEnv *env, jclass cls, jint state) {
	sayInt(env, "showVideoAdCallFunc", state);
}

JNIEXPORT void JNICALL Java_crazy_Ad_AdCallBackFunc_checkVideoAdCallFunc(JNIEnv *env, jclass cls, jint state) {
	sayInt(env, "checkVideoAdCallFunc", state);
}

JNIEXPORT void JNICALL Java_crazy_Ad_AdCallBackFunc_showSpotAdSuccess(JNIEnv *env, jclass cls) {
	say(env, "showSpotAdSuccess", NULL);
}

JNIEXPORT void JNICALL Java_crazy_Ad_AdCallBackFunc_clickSpotAd(JNIEnv *env, jclass cls) {
	say(env, "clickSpotAd", NULL);
}

JNIEXPORT void JNICALL Java_com_pay_MobileMM_IAPListener_onBillingFinish(JNIEnv *env, jclass cls, jint code) {
	sayInt(env, "onBillingFinish", code);
}
