/*
 * Stand-in for libffmpeggk.so, the native media library behind com.media.AdapterJni
 * (FFmpeg decoding of the class streams and microphone encoding). No decoder or device is
 * here: each call is taken and answers success (0), so the Java side runs its own logic.
 */
#include <jni.h>

#define ADAPTER(name) Java_com_media_AdapterJni_##name

JNIEXPORT jint JNICALL ADAPTER(startDecode)(JNIEnv *env, jobject self, jstring url, jobject idx,
		jobject width, jobject height, jobject tcId, jobject channels) { return 0; }

JNIEXPORT jint JNICALL ADAPTER(startVodDecode)(JNIEnv *env, jobject self, jstring url, jobject idx,
		jobject width, jobject height, jobject tcId, jobject channels, jint state) { return 0; }

JNIEXPORT jint JNICALL ADAPTER(setPlayState)(JNIEnv *env, jobject self, jint idx, jint state) { return 0; }

JNIEXPORT jint JNICALL ADAPTER(seekPos)(JNIEnv *env, jobject self, jint idx, jint pos) { return 0; }

JNIEXPORT void JNICALL ADAPTER(stopDecode)(JNIEnv *env, jobject self, jint idx) { }

JNIEXPORT void JNICALL ADAPTER(stopVodDecode)(JNIEnv *env, jobject self, jint idx) { }

JNIEXPORT jint JNICALL ADAPTER(startEncode)(JNIEnv *env, jobject self, jstring url) { return 0; }

JNIEXPORT jint JNICALL ADAPTER(stopEncode)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL ADAPTER(startDecodeA)(JNIEnv *env, jobject self, jstring url, jobject idx,
		jobject tcId, jobject channels) { return 0; }
