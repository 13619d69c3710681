/*
 * JNI library "dyncall" of com.veltera.so.DynamicCall: opens shared libraries and calls their C
 * functions by name, through libffi.
 */
#include <jni.h>
#include <dlfcn.h>
#include <ffi.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_LIBS 256

/* The libraries opened, by the name they were opened under (NULL: the program itself). */
static struct {
	char *name;
	void *handle;
} libs[MAX_LIBS];
static int nlibs;

static jclass varClass, numberClass;
static jmethodID getBytes, setBytes, longValue;

JNIEXPORT void JNICALL Java_com_veltera_so_DynamicCall_init(JNIEnv *env, jclass cls)
{
	varClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/veltera/rts/ICobolVar"));
	numberClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Number"));
	getBytes = (*env)->GetMethodID(env, varClass, "getBytes", "()[B");
	setBytes = (*env)->GetMethodID(env, varClass, "set", "([BIIZ)V");
	longValue = (*env)->GetMethodID(env, numberClass, "longValue", "()J");
}

static int findLib(const char *name)
{
	int i;
	for (i = 0; i < nlibs; i++)
		if (libs[i].name == name || (name && libs[i].name && !strcmp(libs[i].name, name)))
			return i;
	return -1;
}

JNIEXPORT jboolean JNICALL Java_com_veltera_so_DynamicCall_peerOpen(JNIEnv *env, jclass cls, jstring jname)
{
	const char *name = jname ? (*env)->GetStringUTFChars(env, jname, NULL) : NULL;
	void *handle = NULL;
	int i = findLib(name);
	if (i >= 0)
		handle = libs[i].handle;
	else if (nlibs < MAX_LIBS && (handle = dlopen(name, RTLD_NOW | RTLD_GLOBAL)) != NULL) {
		libs[nlibs].name = name ? strdup(name) : NULL;
		libs[nlibs++].handle = handle;
	}
	if (name)
		(*env)->ReleaseStringUTFChars(env, jname, name);
	return handle != NULL;
}

/*
 * An ICobolVar goes by reference to a copy of its bytes, copied back after the call; a Number
 * goes by value, null as a null pointer. The result is the function's int.
 */
JNIEXPORT jlong JNICALL Java_com_veltera_so_DynamicCall_peerCall(JNIEnv *env, jclass cls, jstring jname,
		jint callConv, jobjectArray argv)
{
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	int n = argv ? (*env)->GetArrayLength(env, argv) : 0;
	void *fn = NULL;
	int i;
	for (i = 0; i < nlibs && !fn; i++)
		fn = dlsym(libs[i].handle, name);
	if (!fn) {
		char msg[300];
		snprintf(msg, sizeof msg, "%s not found", name);
		(*env)->ReleaseStringUTFChars(env, jname, name);
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), msg);
		return 0;
	}
	(*env)->ReleaseStringUTFChars(env, jname, name);
	(*env)->EnsureLocalCapacity(env, 2 * n + 8);

	ffi_type *types[n + 1];
	void *values[n + 1], *ptrs[n + 1];
	jlong nums[n + 1];
	jobject objs[n + 1];
	jbyteArray arrays[n + 1];
	jsize lens[n + 1];
	for (i = 0; i < n; i++) {
		objs[i] = (*env)->GetObjectArrayElement(env, argv, i);
		arrays[i] = NULL;
		ptrs[i] = NULL;
		types[i] = &ffi_type_pointer;
		values[i] = &ptrs[i];
		if (objs[i] == NULL)
			continue;
		if ((*env)->IsInstanceOf(env, objs[i], varClass)) {
			arrays[i] = (*env)->CallObjectMethod(env, objs[i], getBytes);
			lens[i] = (*env)->GetArrayLength(env, arrays[i]);
			ptrs[i] = malloc(lens[i] > 0 ? lens[i] : 1);
			(*env)->GetByteArrayRegion(env, arrays[i], 0, lens[i], ptrs[i]);
		} else if ((*env)->IsInstanceOf(env, objs[i], numberClass)) {
			nums[i] = (*env)->CallLongMethod(env, objs[i], longValue);
			types[i] = &ffi_type_sint64;
			values[i] = &nums[i];
		} else {
			n = i;
			(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
					"argument neither ICobolVar nor Number");
			break;
		}
	}
	ffi_cif cif;
	ffi_arg rc = 0;
	if (!(*env)->ExceptionCheck(env)) {
		if (ffi_prep_cif(&cif, FFI_DEFAULT_ABI, n, &ffi_type_sint, types) == FFI_OK)
			ffi_call(&cif, FFI_FN(fn), &rc, values);
		else
			(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), "ffi_prep_cif");
	}
	for (i = 0; i < n; i++) {
		if (arrays[i] == NULL)
			continue;
		if (!(*env)->ExceptionCheck(env)) {
			(*env)->SetByteArrayRegion(env, arrays[i], 0, lens[i], ptrs[i]);
			(*env)->CallVoidMethod(env, objs[i], setBytes, arrays[i], 0, lens[i], JNI_FALSE);
		}
		free(ptrs[i]);
	}
	return (jlong) (int) rc;
}

JNIEXPORT jstring JNICALL Java_com_veltera_so_DynamicCall_peerClose(JNIEnv *env, jclass cls, jstring jname)
{
	const char *name = jname ? (*env)->GetStringUTFChars(env, jname, NULL) : NULL;
	const char *msg = "";
	int i = findLib(name);
	if (i < 0)
		msg = "library not open";
	else {
		if (dlclose(libs[i].handle) != 0)
			msg = dlerror();
		free(libs[i].name);
		libs[i] = libs[--nlibs];
	}
	if (name)
		(*env)->ReleaseStringUTFChars(env, jname, name);
	return (*env)->NewStringUTF(env, msg);
}
