/* Stand-in for the app's native "keys" library: it loads, and its getEncryptKey refuses with an
 * exception. The real library's key is not part of this project. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_belvilio_bujo_1platforms_BujoPlatformsPlugin_getEncryptKey(JNIEnv *env, jobject self) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnsupportedOperationException"),
                     "no encrypt key in this build");
    return NULL;
}
