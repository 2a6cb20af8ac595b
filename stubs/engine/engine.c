/*
 * Stand-in for the native game engine, which is not rebuilt here: it draws no board and shows no
 * hint overlay. It keeps the plain state that the Java code asks for: whether auto-pencilmarks
 * are on, and whether the pencilmarks were cleared when they were turned off.
 */
#include <jni.h>

static jboolean autoFillOn = JNI_FALSE;
static jboolean marksCleared = JNI_FALSE;

JNIEXPORT jboolean JNICALL Java_com_valvodex_generic_GenPuzzleActivity_nativeGetIsAutoFillOn(JNIEnv *env, jclass cls)
{
    return autoFillOn;
}

/* No hint overlay is drawn, so none is ever displayed. */
JNIEXPORT jboolean JNICALL Java_com_valvodex_generic_GenPuzzleActivity_nativeGetIsAssistantHintDisplayed(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

/* Asked with auto mode, the assistant turns auto-pencilmarks on for its hint. */
JNIEXPORT void JNICALL Java_com_valvodex_generic_GenPuzzleActivity_nativeShowAssistant(JNIEnv *env, jclass cls, jboolean withAutoMode)
{
    if (withAutoMode) {
        autoFillOn = JNI_TRUE;
        marksCleared = JNI_FALSE;
    }
}

/* The hints work from pencilmarks. */
JNIEXPORT jboolean JNICALL Java_com_valvodex_kakuro_KakPuzzleActivity_nativeIsNextMoveHintRequiredAutoMode(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_valvodex_kakuro_KakPuzzleActivity_nativeAutofillMarks(JNIEnv *env, jclass cls)
{
    autoFillOn = JNI_TRUE;
    marksCleared = JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_valvodex_kakuro_KakPuzzleActivity_nativeClearMarks(JNIEnv *env, jclass cls)
{
    autoFillOn = JNI_FALSE;
    marksCleared = JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_valvodex_kakuro_KakPuzzleActivity_nativeClearKeepMarks(JNIEnv *env, jclass cls)
{
    autoFillOn = JNI_FALSE;
    marksCleared = JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_valvodex_kakuro_KakPuzzleActivity_nativeIsClearMarks(JNIEnv *env, jclass cls)
{
    return marksCleared;
}
