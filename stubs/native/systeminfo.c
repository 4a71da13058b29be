/* Stand-in for the device's native systemInfo library, used on this machine: it reports this
 * machine (its name from uname) and NEON support only on aarch64. */
#include <jni.h>
#include <stdio.h>
#include <sys/utsname.h>

JNIEXPORT jstring JNICALL Java_com_draratro_motionshot_Util_SystemInfo_nGetName(JNIEnv *env, jclass cls) {
    struct utsname u;
    char name[sizeof u.sysname + sizeof u.machine + 2] = "unknown";
    if (uname(&u) == 0) snprintf(name, sizeof name, "%s %s", u.sysname, u.machine);
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jboolean JNICALL Java_com_draratro_motionshot_Util_SystemInfo_nGetNeonSupported(JNIEnv *env, jclass cls) {
#if defined(__aarch64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}
