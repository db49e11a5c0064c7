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

static const JNINativeMethod key_success_methods[] = {{"c", "(Ljava/lang/String;)V", (void *) store_device_key}};

/* The classes whose natives live here, by index. */
static const struct { const char *name; const JNINativeMethod *methods; int count; } classes[] = {
    [4] = {"com/valnonix/MainViewModel$OnKeySuccess", key_success_methods, 1},
};

JNIEXPORT jint JNICALL Java_com_valnonix_utils_CryptoUtils_00024Loader_register(JNIEnv *env, jobject self, jint index) {
    if (index < 0 || index >= (jint) (sizeof classes / sizeof classes[0]) || classes[index].name == NULL) return -1;
    jclass cls = (*env)->FindClass(env, classes[index].name);
    if (cls == NULL) return -1;
    return (*env)->RegisterNatives(env, cls, classes[index].methods, classes[index].count);
}
