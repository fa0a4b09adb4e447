/*
 * Stand-in for the game's native engine libdjmixer, which this project does not have. It holds
 * just the natives that the Java code calls: it keeps what it is told, reports each call through
 * android.util.Log (tag "djmixer") and draws nothing. nativeRender answers true until a back press
 * asks the game to end; nativeInit starts a new game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define MAX_TOUCHES 10

static struct {
    char user_dir[512], data_dir[512], media_path[512], language[16];
    int width, height;
    int surface_width, surface_height;
    int menu_paused;
    int end_requested;
    long frames;
    struct { int down; float x, y; } touch[MAX_TOUCHES];
} game;

static void say(JNIEnv *env, const char *format, ...)
{
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "djmixer");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static void keep(JNIEnv *env, jstring from, char *to, size_t size)
{
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_DjMixerActivity_nativeInit(JNIEnv *env, jobject activity,
        jobject assets, jstring user_dir, jstring data_dir, jstring media_path, jstring language, jint w, jint h)
{
    memset(&game, 0, sizeof game);
    keep(env, user_dir, game.user_dir, sizeof game.user_dir);
    keep(env, data_dir, game.data_dir, sizeof game.data_dir);
    keep(env, media_path, game.media_path, sizeof game.media_path);
    keep(env, language, game.language, sizeof game.language);
    game.width = w;
    game.height = h;
    say(env, "Engine: nativeInit user=%s data=%s media=%s language=%s size=%dx%d assets=%s",
        game.user_dir, game.data_dir, game.media_path, game.language, w, h, assets ? "yes" : "none");
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_DjMixerActivity_nativeBackPressed(JNIEnv *env, jobject activity)
{
    game.end_requested = 1;
    say(env, "Engine: nativeBackPressed: the game ends");
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_DjMixerActivity_nativeDestroy(JNIEnv *env, jobject activity)
{
    say(env, "Engine: nativeDestroy after %ld frames", game.frames);
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_DjMixerActivity_nativeMenuPause(JNIEnv *env, jobject activity)
{
    game.menu_paused = 1;
    say(env, "Engine: nativeMenuPause");
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_DjMixerActivity_nativeMenuResume(JNIEnv *env, jobject activity)
{
    game.menu_paused = 0;
    say(env, "Engine: nativeMenuResume");
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_OpenGLRenderer_nativeResume(JNIEnv *env, jobject renderer)
{
    say(env, "Engine: nativeResume (surface created)");
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_OpenGLRenderer_nativeResize(JNIEnv *env, jobject renderer,
        jobject assets, jint w, jint h)
{
    game.surface_width = w;
    game.surface_height = h;
    say(env, "Engine: nativeResize %dx%d assets=%s", w, h, assets ? "yes" : "none");
}

JNIEXPORT jboolean JNICALL Java_com_evletor_djmixer_OpenGLRenderer_nativeRender(JNIEnv *env, jobject renderer)
{
    game.frames++;
    say(env, "Engine: nativeRender frame %ld%s%s", game.frames, game.menu_paused ? " (menu paused)" : "",
        game.end_requested ? ": game over" : "");
    return game.end_requested ? JNI_FALSE : JNI_TRUE;
}

static void touch(JNIEnv *env, const char *what, int down, jint id, jfloat x, jfloat y)
{
    if (id >= 0 && id < MAX_TOUCHES) {
        game.touch[id].down = down;
        game.touch[id].x = x;
        game.touch[id].y = y;
    }
    say(env, "Engine: %s pointer=%d x=%.1f y=%.1f", what, id, x, y);
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_OpenGLRenderer_nativeTouchDown(JNIEnv *env, jclass renderer,
        jint id, jfloat x, jfloat y)
{
    touch(env, "nativeTouchDown", 1, id, x, y);
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_OpenGLRenderer_nativeTouchMove(JNIEnv *env, jclass renderer,
        jint id, jfloat x, jfloat y)
{
    touch(env, "nativeTouchMove", 1, id, x, y);
}

JNIEXPORT void JNICALL Java_com_evletor_djmixer_OpenGLRenderer_nativeTouchUp(JNIEnv *env, jclass renderer,
        jint id, jfloat x, jfloat y)
{
    touch(env, "nativeTouchUp", 0, id, x, y);
}
