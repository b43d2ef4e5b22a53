/*
 * Replacement of libPFormat.so, the native framing library that PFormatEngine loads and that is
 * not in the tree. It frames one (id, payload) message as:
 *   0xA5 0x5A | id | length (2 bytes, big-endian) | payload | checksum (sum of id, length and
 *   payload bytes, modulo 256)
 * and decodes a byte stream back into messages, resynchronising on the sync bytes after noise or
 * a bad checksum. Handles are small ints, as PFormatEngine keeps them in an int.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENGINES 64
#define MAX_PAYLOAD 2560
#define BUF_SIZE (4 * (MAX_PAYLOAD + 6))

typedef struct {
    unsigned char buf[BUF_SIZE];
    int len;
} Engine;

static Engine *engines[MAX_ENGINES];

static Engine *get(jint ins) {
    return (ins > 0 && ins <= MAX_ENGINES) ? engines[ins - 1] : NULL;
}

JNIEXPORT jint JNICALL Java_jp_selvedex_toyota_aamservice_pformat_PFormatEngine_create(JNIEnv *env, jobject self) {
    for (int i = 0; i < MAX_ENGINES; i++) {
        if (engines[i] == NULL) {
            engines[i] = calloc(1, sizeof(Engine));
            return engines[i] ? i + 1 : 0;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_jp_selvedex_toyota_aamservice_pformat_PFormatEngine_initialize(JNIEnv *env, jobject self, jint ins) {
    Engine *e = get(ins);
    if (e) e->len = 0;
}

JNIEXPORT void JNICALL Java_jp_selvedex_toyota_aamservice_pformat_PFormatEngine_destroy(JNIEnv *env, jobject self, jint ins) {
    if (get(ins)) {
        free(engines[ins - 1]);
        engines[ins - 1] = NULL;
    }
}

JNIEXPORT jint JNICALL Java_jp_selvedex_toyota_aamservice_pformat_PFormatEngine_encode(JNIEnv *env, jobject self,
        jint ins, jbyte id, jbyteArray data, jint dataLen, jbyteArray result) {
    if (!get(ins) || data == NULL || result == NULL || dataLen < 0 || dataLen > MAX_PAYLOAD
            || dataLen > (*env)->GetArrayLength(env, data) || dataLen + 6 > (*env)->GetArrayLength(env, result)) {
        return 0;
    }
    unsigned char out[MAX_PAYLOAD + 6];
    out[0] = 0xA5;
    out[1] = 0x5A;
    out[2] = (unsigned char) id;
    out[3] = (unsigned char) (dataLen >> 8);
    out[4] = (unsigned char) dataLen;
    (*env)->GetByteArrayRegion(env, data, 0, dataLen, (jbyte *) out + 5);
    unsigned int sum = 0;
    for (int i = 2; i < dataLen + 5; i++) sum += out[i];
    out[dataLen + 5] = (unsigned char) sum;
    (*env)->SetByteArrayRegion(env, result, 0, dataLen + 6, (jbyte *) out);
    return dataLen + 6;
}

JNIEXPORT jboolean JNICALL Java_jp_selvedex_toyota_aamservice_pformat_PFormatEngine_decode(JNIEnv *env, jobject self,
        jint ins, jbyteArray data, jint dataLen) {
    Engine *e = get(ins);
    if (!e || data == NULL || dataLen <= 0 || dataLen > (*env)->GetArrayLength(env, data)) {
        return JNI_FALSE;
    }
    if (e->len + dataLen > BUF_SIZE) {
        e->len = 0; /* overflow: drop what was pending and start over */
        if (dataLen > BUF_SIZE) return JNI_FALSE;
    }
    (*env)->GetByteArrayRegion(env, data, 0, dataLen, (jbyte *) e->buf + e->len);
    e->len += dataLen;
    return JNI_TRUE;
}

/* Returns the payload length of the next whole frame, or 0 when none is complete yet. */
JNIEXPORT jint JNICALL Java_jp_selvedex_toyota_aamservice_pformat_PFormatEngine_getDecodedResult(JNIEnv *env, jobject self,
        jint ins, jbyteArray id, jbyteArray out) {
    Engine *e = get(ins);
    if (!e || id == NULL || out == NULL) return 0;
    int start = 0;
    while (start + 6 <= e->len) {
        if (e->buf[start] != 0xA5 || e->buf[start + 1] != 0x5A) { start++; continue; }
        int len = (e->buf[start + 3] << 8) | e->buf[start + 4];
        if (len > MAX_PAYLOAD) { start++; continue; }
        if (start + len + 6 > e->len) break;
        unsigned int sum = 0;
        for (int i = start + 2; i < start + len + 5; i++) sum += e->buf[i];
        if ((unsigned char) sum != e->buf[start + len + 5] || len > (*env)->GetArrayLength(env, out)) { start++; continue; }
        (*env)->SetByteArrayRegion(env, id, 0, 1, (jbyte *) e->buf + start + 2);
        (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) e->buf + start + 5);
        int next = start + len + 6;
        memmove(e->buf, e->buf + next, e->len - next);
        e->len -= next;
        return len;
    }
    memmove(e->buf, e->buf + start, e->len - start);
    e->len -= start;
    return 0;
}
