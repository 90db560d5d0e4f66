/* Native side of com.elneto.indexing.Link.isLink: 1 when the path is a symbolic link, else 0. */
#include <jni.h>
#include <sys/stat.h>

JNIEXPORT jint JNICALL Java_com_elneto_indexing_Link_isLink(JNIEnv *env, jclass cls, jstring filename)
{
    struct stat st;
    jint rVal = 0;
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);

    if (path != NULL) {
        if (lstat(path, &st) == 0 && S_ISLNK(st.st_mode)) {
            rVal = 1;
        }
        (*env)->ReleaseStringUTFChars(env, filename, path);
    }
    return rVal;
}
