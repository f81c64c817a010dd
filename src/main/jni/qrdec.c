/*
 * libqrdec: the native side of com.albevia.budiu.framework.zxing.QRDec.
 *
 * decode(yuv, width, height, needRot, left, top, right, bottom) takes a camera preview frame
 * (NV21 / YUV420SP: the luminance plane comes first, width * height bytes), turns its
 * luminance plane a quarter turn clockwise when needRot is set (a landscape camera frame shown
 * on a portrait screen), cuts out the scan window [left, right) x [top, bottom) given in the
 * coordinates of the turned frame, and reads a QR code from it. The QR reading itself is handed
 * to zxing core (com.google.zxing.qrcode.QRCodeReader on a PlanarYUVLuminanceSource) through
 * JNI. Returns the code's text, or null when no code is found.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

static jobject new_object(JNIEnv *env, const char *cls_name, const char *sig, ...)
{
	jclass cls;
	jmethodID ctor;
	jobject obj;
	va_list args;

	cls = (*env)->FindClass(env, cls_name);
	if (cls == NULL)
		return NULL;
	ctor = (*env)->GetMethodID(env, cls, "<init>", sig);
	if (ctor == NULL) {
		(*env)->DeleteLocalRef(env, cls);
		return NULL;
	}
	va_start(args, sig);
	obj = (*env)->NewObjectV(env, cls, ctor, args);
	va_end(args);
	(*env)->DeleteLocalRef(env, cls);
	return obj;
}

/* The luminance plane turned a quarter turn clockwise: out is height wide and width high. */
static void rotate_luma(const jbyte *in, jbyte *out, int width, int height)
{
	int x, y;

	for (y = 0; y < height; y++)
		for (x = 0; x < width; x++)
			out[x * height + (height - 1 - y)] = in[y * width + x];
}

/* Keeps the window inside the frame; an empty window means the whole frame. */
static void clip_window(int width, int height, int *l, int *t, int *r, int *b)
{
	if (*l < 0) *l = 0;
	if (*t < 0) *t = 0;
	if (*r > width) *r = width;
	if (*b > height) *b = height;
	if (*r <= *l || *b <= *t) {
		*l = 0;
		*t = 0;
		*r = width;
		*b = height;
	}
}

static jstring read_qr(JNIEnv *env, jbyteArray luma, int width, int height,
		int l, int t, int r, int b)
{
	jobject source, binarizer, bitmap, reader, result;
	jclass reader_cls, result_cls;
	jmethodID decode_id, text_id;
	jstring text = NULL;

	source = new_object(env, "com/google/zxing/PlanarYUVLuminanceSource", "([BIIIIIIZ)V",
			luma, width, height, l, t, r - l, b - t, JNI_FALSE);
	if (source == NULL)
		return NULL;
	binarizer = new_object(env, "com/google/zxing/common/HybridBinarizer",
			"(Lcom/google/zxing/LuminanceSource;)V", source);
	if (binarizer == NULL)
		return NULL;
	bitmap = new_object(env, "com/google/zxing/BinaryBitmap",
			"(Lcom/google/zxing/Binarizer;)V", binarizer);
	if (bitmap == NULL)
		return NULL;
	reader = new_object(env, "com/google/zxing/qrcode/QRCodeReader", "()V");
	if (reader == NULL)
		return NULL;

	reader_cls = (*env)->GetObjectClass(env, reader);
	decode_id = (*env)->GetMethodID(env, reader_cls, "decode",
			"(Lcom/google/zxing/BinaryBitmap;)Lcom/google/zxing/Result;");
	if (decode_id == NULL)
		return NULL;
	result = (*env)->CallObjectMethod(env, reader, decode_id, bitmap);
	if ((*env)->ExceptionCheck(env)) {
		/* NotFoundException, ChecksumException, FormatException: no readable code here */
		(*env)->ExceptionClear(env);
		return NULL;
	}
	if (result == NULL)
		return NULL;
	result_cls = (*env)->GetObjectClass(env, result);
	text_id = (*env)->GetMethodID(env, result_cls, "getText", "()Ljava/lang/String;");
	if (text_id == NULL)
		return NULL;
	text = (jstring) (*env)->CallObjectMethod(env, result, text_id);
	return text;
}

JNIEXPORT jstring JNICALL Java_com_albevia_budiu_framework_zxing_QRDec_decode(JNIEnv *env,
		jobject thiz, jbyteArray data, jint width, jint height, jboolean needRot,
		jint left, jint top, jint right, jint bottom)
{
	jbyteArray luma;
	jbyte *frame, *turned;
	int w = width, h = height;
	int l = left, t = top, r = right, b = bottom;
	jstring text;

	if (data == NULL || width <= 0 || height <= 0
			|| (*env)->GetArrayLength(env, data) < (jsize) width * height)
		return NULL;

	if (needRot) {
		frame = (*env)->GetByteArrayElements(env, data, NULL);
		if (frame == NULL)
			return NULL;
		turned = malloc((size_t) width * height);
		if (turned == NULL) {
			(*env)->ReleaseByteArrayElements(env, data, frame, JNI_ABORT);
			return NULL;
		}
		rotate_luma(frame, turned, width, height);
		(*env)->ReleaseByteArrayElements(env, data, frame, JNI_ABORT);
		w = height;
		h = width;
		luma = (*env)->NewByteArray(env, w * h);
		if (luma != NULL)
			(*env)->SetByteArrayRegion(env, luma, 0, w * h, turned);
		free(turned);
		if (luma == NULL)
			return NULL;
	} else {
		/* PlanarYUVLuminanceSource reads only the first width * height bytes */
		luma = data;
	}

	clip_window(w, h, &l, &t, &r, &b);
	text = read_qr(env, luma, w, h, l, t, r, b);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	return text;
}
