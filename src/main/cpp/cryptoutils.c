#include <jni.h>
#include <stddef.h>

/* MainViewModel$OnKeySuccess.c(String): keeps the key response as the device key in PreferenceStore. */
static void store_device_key(JNIEnv *env, jobject self, jstring res) {
    jclass keys = (*env)->FindClass(env, "common/PrefKeys");
    jclass store = (*env)->FindClass(env, "common/PreferenceStore");
    if (keys == NULL || store == NULL) return;
    jfieldID field = (*env)->GetStaticFieldID(env, keys, "KEY_DEVICE_KEY", "Ljava/lang/String;");
    jmethodID put = (*env)->GetStaticMethodID(env, store, "put", "(Ljava/lang/String;Ljava/lang/Object;)V");
    if (field == NULL || put == NULL) return;
    (*env)->CallStaticVoidMethod(env, store, put, (*env)->GetStaticObjectField(env, keys, field), res);
}

/* The classes whose natives live here, by index, each with its natives. */
static const char *classes[] = {[4] = "com/valnonix/MainViewModel$OnKeySuccess"};
static const JNINativeMethod natives[][1] = {[4] = {{"c", "(Ljava/lang/String;)V", (void *) store_device_key}}};

JNIEXPORT jint JNICALL Java_com_valnonix_utils_CryptoUtils_00024Loader_register(JNIEnv *env, jobject self, jint index) {
    if (index < 0 || index > 4 || classes[index] == NULL) return -1;
    jclass cls = (*env)->FindClass(env, classes[index]);
    return cls == NULL ? -1 : (*env)->RegisterNatives(env, cls, natives[index], 1);
}
