/* Stand-in for the device's native analysis engine (libsClip / libsClip_NEON), used on this machine:
 * plain C that computes every answer from the frames it is given (median background, no camera motion). */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_BOX 16   /* the callers pass short[16] box arrays */
#define DIFF_TH 30   /* a pixel is foreground when a channel differs from the background by more */
#define PREVIEW_RING 8

typedef struct { int l, t, r, b, cx, cy, area; } Box;   /* r, b exclusive, as android.graphics.Rect */

/* One analysis: frames are kept as RGB (3 bytes a pixel). */
typedef struct {
    int w, h, cap, n, stitched;
    uint8_t **rgb, **mask, *bg;
    int *nbox;
    Box (*box)[MAX_BOX];
} Ctx;

/* Preview extraction: a ring of the latest frames. */
typedef struct { int w, h, count, pos; uint8_t *ring[PREVIEW_RING], *bg, *mask; } Preview;

/* State is kept per SClip object; the handle arguments the Java side passes are not needed. */
typedef struct { jweak obj; Ctx *ctx; Preview *pv; } Slot;
static Slot slots[32];
static pthread_mutex_t slot_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- pixel formats (video.PixelFormat codes) ---- */

static size_t frame_bytes(int fmt, int w, int h) {
    switch (fmt) {
    case 0: return (size_t)w * h + (size_t)w * ((h + 1) / 2);   /* YUV_420: NV21, Y plane then VU rows */
    case 1: return (size_t)w * h * 2;                            /* YUV_422: per pixel chroma byte then Y (V on even x, U on odd) */
    default: return (size_t)w * h * 4;                           /* ARGB_8888: bytes A,R,G,B; ABGR_8888: a Bitmap's bytes */
    }
}

static uint8_t clamp10(int v) { return v < 0 ? 0 : v > 262143 ? 255 : (uint8_t)(v >> 10); }

static void yuv_rgb(int y, int v, int u, uint8_t *o) {   /* BT.601, same integer factors as ImageConverter */
    int y1192 = 1192 * (y - 16);
    v -= 128; u -= 128;
    o[0] = clamp10(y1192 + 1634 * v);
    o[1] = clamp10(y1192 - 833 * v - 400 * u);
    o[2] = clamp10(y1192 + 2066 * u);
}

static void to_rgb(const uint8_t *s, int fmt, int w, int h, uint8_t *d) {
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++, d += 3) {
            size_t i = (size_t)y * w + x;
            if (fmt == 0) {
                const uint8_t *c = s + (size_t)w * h + (size_t)(y >> 1) * w + (x & ~1);
                yuv_rgb(s[i], c[0], c[1], d);
            } else if (fmt == 1) {
                const uint8_t *c = s + ((size_t)y * w + (x & ~1)) * 2;
                yuv_rgb(s[i * 2 + 1], c[0], c[2], d);
            } else if (fmt == 2) {
                d[0] = s[i * 4 + 1]; d[1] = s[i * 4 + 2]; d[2] = s[i * 4 + 3];
            } else {   /* a Bitmap's memory here is B,G,R,A, the order to_bgra writes */
                d[0] = s[i * 4 + 2]; d[1] = s[i * 4 + 1]; d[2] = s[i * 4];
            }
        }
}

/* ---- analysis ---- */

static uint8_t select_k(uint8_t *a, int n, int k) {   /* k-th smallest, Hoare's select */
    int lo = 0, hi = n - 1;
    while (lo < hi) {
        uint8_t p = a[k];
        int i = lo, j = hi;
        while (i <= j) {
            while (a[i] < p) i++;
            while (a[j] > p) j--;
            if (i <= j) { uint8_t t = a[i]; a[i] = a[j]; a[j] = t; i++; j--; }
        }
        if (k <= j) hi = j; else if (k >= i) lo = i; else break;
    }
    return a[k];
}

/* bg = per-pixel, per-channel median of n RGB frames */
static void median_bg(uint8_t **fr, int n, size_t bytes, uint8_t *bg) {
    uint8_t *tmp = malloc(n);
    for (size_t i = 0; i < bytes; i++) {
        for (int f = 0; f < n; f++) tmp[f] = fr[f][i];
        bg[i] = select_k(tmp, n, n / 2);
    }
    free(tmp);
}

/* Marks the pixels differing from bg, groups them into 8-connected blobs and keeps in the mask
 * only the MAX_BOX largest blobs of at least the noise size; returns their boxes, largest first,
 * and (in fg_pixels) the kept pixel count. */
static int find_fg(const uint8_t *rgb, const uint8_t *bg, int w, int h, uint8_t *mask, Box *box, int *fg_pixels) {
    int n = w * h, nb = 0, nblob = 0, kept = 0, min_area = n / 2000 < 4 ? 4 : n / 2000;
    int *label = calloc(n, sizeof(int)), *stack = malloc(sizeof(int) * n), *id = malloc(sizeof(int) * (MAX_BOX + 1));
    for (int i = 0; i < n; i++) {
        int m = 0;
        for (int c = 0; c < 3; c++) { int d = abs(rgb[i * 3 + c] - bg[i * 3 + c]); if (d > m) m = d; }
        mask[i] = m > DIFF_TH;
    }
    for (int s = 0; s < n; s++) {
        if (!mask[s] || label[s]) continue;
        Box b = { s % w, s / w, s % w + 1, s / w + 1, 0, 0, 0 };
        int sp = 0;
        label[s] = ++nblob; stack[sp++] = s;
        while (sp > 0) {
            int p = stack[--sp], x = p % w, y = p / w;
            b.area++;
            b.l = x < b.l ? x : b.l; b.r = x >= b.r ? x + 1 : b.r;
            b.t = y < b.t ? y : b.t; b.b = y >= b.b ? y + 1 : b.b;
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++) {
                    int xx = x + dx, yy = y + dy;
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h || !mask[yy * w + xx] || label[yy * w + xx]) continue;
                    label[yy * w + xx] = nblob; stack[sp++] = yy * w + xx;
                }
        }
        if (b.area < min_area) continue;
        b.cx = (b.l + b.r) / 2; b.cy = (b.t + b.b) / 2;
        int k = nb < MAX_BOX ? nb++ : MAX_BOX;            /* insert, sorted by area, largest first */
        while (k > 0 && box[k - 1].area < b.area) { if (k < MAX_BOX) { box[k] = box[k - 1]; id[k] = id[k - 1]; } k--; }
        if (k < MAX_BOX) { box[k] = b; id[k] = nblob; }
    }
    for (int i = 0; i < n; i++) {
        int in = 0;
        for (int k = 0; k < nb && !in && label[i]; k++) in = label[i] == id[k];
        mask[i] = in;
        kept += in;
    }
    free(label); free(stack); free(id);
    if (fg_pixels) *fg_pixels = kept;
    return nb;
}

static void free_preview(Preview *p) {
    if (!p) return;
    for (int k = 0; k < PREVIEW_RING; k++) free(p->ring[k]);
    free(p->bg); free(p->mask); free(p);
}

static void free_ctx(Ctx *c) {
    if (!c) return;
    for (int i = 0; i < c->cap; i++) { free(c->rgb[i]); free(c->mask[i]); }
    free(c->rgb); free(c->mask); free(c->bg); free(c->nbox); free(c->box); free(c);
}

static Ctx *new_ctx(int w, int h, int cap) {
    if (w <= 0 || h <= 0 || cap <= 0) return NULL;
    Ctx *c = calloc(1, sizeof(Ctx));
    c->w = w; c->h = h; c->cap = cap;
    c->rgb = calloc(cap, sizeof(uint8_t *)); c->mask = calloc(cap, sizeof(uint8_t *));
    c->bg = malloc((size_t)w * h * 3);
    c->nbox = calloc(cap, sizeof(int)); c->box = calloc(cap, sizeof(Box[MAX_BOX]));
    return c;
}

static int add_frame(Ctx *c, const uint8_t *buf, size_t len, int w, int h, int fmt) {
    if (!c) return 2;                                         /* OEL_ERROR_NOT_INITIALIZED */
    if (w != c->w || h != c->h || fmt < 0 || fmt > 3 || len < frame_bytes(fmt, w, h)) return 4;   /* INVALID_ARGUMENT */
    if (c->n >= c->cap) return 5;                             /* OVER_SPECIFIED_FRAME */
    c->rgb[c->n] = malloc((size_t)w * h * 3);
    to_rgb(buf, fmt, w, h, c->rgb[c->n]);
    c->n++;
    return 0;
}

static void stitch(Ctx *c) {
    if (c->stitched || c->n == 0) return;
    median_bg(c->rgb, c->n, (size_t)c->w * c->h * 3, c->bg);
    for (int f = 0; f < c->n; f++) {
        c->mask[f] = malloc((size_t)c->w * c->h);
        c->nbox[f] = find_fg(c->rgb[f], c->bg, c->w, c->h, c->mask[f], c->box[f], NULL);
    }
    c->stitched = 1;
}

static int valid(Ctx *c, int f) { return c && c->stitched && f >= 0 && f < c->n; }

static uint32_t argb(const uint8_t *p) { return 0xFF000000u | (uint32_t)p[0] << 16 | (uint32_t)p[1] << 8 | p[2]; }

/* foreground of frame f as ARGB ints (transparent off the mask), colours from src (or the kept frame) */
static void aligned_fg(Ctx *c, int f, const uint8_t *src, size_t len, int fmt, uint32_t *out) {
    size_t n = (size_t)c->w * c->h;
    uint8_t *rgb = c->rgb[f], *tmp = NULL;
    if (src && fmt >= 0 && fmt <= 3 && len >= frame_bytes(fmt, c->w, c->h)) {
        rgb = tmp = malloc(n * 3);
        to_rgb(src, fmt, c->w, c->h, tmp);
    }
    for (size_t i = 0; i < n; i++) out[i] = c->mask[f][i] ? argb(rgb + i * 3) : 0;
    free(tmp);
}

/* ARGB ints to the file/byte layout the editor reads: per pixel B,G,R,A */
static void to_bgra(const uint32_t *px, size_t n, uint8_t *d) {
    for (size_t i = 0; i < n; i++, d += 4) { d[0] = px[i]; d[1] = px[i] >> 8; d[2] = px[i] >> 16; d[3] = px[i] >> 24; }
}

static void bg_argb(Ctx *c, uint32_t *out) {
    for (size_t i = 0; i < (size_t)c->w * c->h; i++) out[i] = argb(c->bg + i * 3);
}

static void write_file(JNIEnv *env, jstring path, const void *data, size_t n) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *fp = fopen(p, "wb");
    if (fp) { fwrite(data, 1, n, fp); fclose(fp); }
    (*env)->ReleaseStringUTFChars(env, path, p);
}

/* ---- per-object state ---- */

static Slot *slot_of(JNIEnv *env, jobject thiz, int create) {
    Slot *found = NULL, *free_slot = NULL;
    pthread_mutex_lock(&slot_lock);
    for (int i = 0; i < 32 && !found; i++) {
        Slot *s = &slots[i];
        if (s->obj && (*env)->IsSameObject(env, s->obj, NULL)) {   /* owner collected without release */
            free_ctx(s->ctx);
            free_preview(s->pv);
            (*env)->DeleteWeakGlobalRef(env, s->obj);
            memset(s, 0, sizeof(*s));
        }
        if (s->obj && (*env)->IsSameObject(env, s->obj, thiz)) found = s;
        else if (!s->obj && !free_slot) free_slot = s;
    }
    if (!found && create && free_slot) { found = free_slot; found->obj = (*env)->NewWeakGlobalRef(env, thiz); }
    pthread_mutex_unlock(&slot_lock);
    return found;
}

static void drop_if_empty(JNIEnv *env, Slot *s) {
    pthread_mutex_lock(&slot_lock);
    if (s->obj && !s->ctx && !s->pv) { (*env)->DeleteWeakGlobalRef(env, s->obj); s->obj = NULL; }
    pthread_mutex_unlock(&slot_lock);
}

static Ctx *ctx_of(JNIEnv *env, jobject thiz) { Slot *s = slot_of(env, thiz, 0); return s ? s->ctx : NULL; }

#define SCLIP(ret, name) JNIEXPORT ret JNICALL Java_com_draratro_motionshot_engine_SClip_##name
#define FSHOT(name) JNIEXPORT void JNICALL Java_com_draratro_motionshot_engine_FShot_##name

/* ---- SClip: frame analysis ---- */

/* start(src_w, src_h, frames, direction, handle) */
SCLIP(jint, nStart)(JNIEnv *env, jobject thiz, jint w, jint h, jint num, jboolean dir, jint handle) {
    Slot *s = slot_of(env, thiz, 1);
    if (!s) return 2;
    free_ctx(s->ctx);
    s->ctx = new_ctx(w, h, num);
    return s->ctx ? 0 : 4;
}

/* addFrameBuffer(buffer, width, height, PixelFormat code, handle) */
SCLIP(jint, nAddFrameBuffer)(JNIEnv *env, jobject thiz, jbyteArray b, jint w, jint h, jint fmt, jint handle) {
    Ctx *c = ctx_of(env, thiz);
    if (!b) return 4;
    jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
    int r = add_frame(c, (uint8_t *)p, (*env)->GetArrayLength(env, b), w, h, fmt);
    (*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
    return r;
}

/* size <- {width, height, f_start, f_end}: frame 0 and, when all frames came, the last one are the
 * shared ends; the frames in between are the outputs. */
SCLIP(jint, nStitch)(JNIEnv *env, jobject thiz, jintArray size, jint handle) {
    Ctx *c = ctx_of(env, thiz);
    jint out[4] = { 0, 0, 1, 0 };
    if (c && c->n > 0) {
        stitch(c);
        out[0] = c->w; out[1] = c->h;
        out[3] = c->n == c->cap ? c->n - 2 : c->n - 1;
    }
    (*env)->SetIntArrayRegion(env, size, 0, 4, out);
    return c ? 0 : 2;
}

SCLIP(jint, nGetFgNum)(JNIEnv *env, jobject thiz, jint f, jint handle) {
    Ctx *c = ctx_of(env, thiz);
    return valid(c, f) ? c->nbox[f] : 0;
}

/* lefts, tops, rights, bottoms, centre xs, centre ys; largest box first */
SCLIP(void, nGetFgBbox)(JNIEnv *env, jobject thiz, jint f, jshortArray l, jshortArray t, jshortArray r,
                        jshortArray b, jshortArray cx, jshortArray cy, jint handle) {
    Ctx *c = ctx_of(env, thiz);
    if (!valid(c, f)) return;
    jshortArray arr[6] = { l, t, r, b, cx, cy };
    for (int k = 0; k < 6; k++) {
        if (!arr[k]) continue;
        jshort v[MAX_BOX];
        int n = c->nbox[f], len = (*env)->GetArrayLength(env, arr[k]);
        if (n > len) n = len;
        for (int i = 0; i < n; i++) {
            Box *bx = &c->box[f][i];
            int vals[6] = { bx->l, bx->t, bx->r, bx->b, bx->cx, bx->cy };
            v[i] = (jshort)vals[k];
        }
        (*env)->SetShortArrayRegion(env, arr[k], 0, n, v);
    }
}

/* a <- {u, v, r}: the shift that lays the frame's foreground on its own picture; with the camera
 * still, each foreground already stands where its subject is */
SCLIP(void, nGetFgMvector)(JNIEnv *env, jobject thiz, jint f, jshortArray a, jint handle) {
    jshort v[3] = { 0, 0, 0 };
    (*env)->SetShortArrayRegion(env, a, 0, 3, v);
}

/* a <- {u, v}: the background never moves here */
SCLIP(void, nGetBgMvector)(JNIEnv *env, jobject thiz, jintArray a, jint f, jint handle) {
    jint v[2] = { 0, 0 };
    (*env)->SetIntArrayRegion(env, a, 0, 2, v);
}

/* get_aligned_fg(int[w*h] ARGB out, frame, frame buffer, flip, PixelFormat code, handle) */
SCLIP(void, nGetAlignedFg)(JNIEnv *env, jobject thiz, jintArray p, jint f, jbyteArray b, jboolean flip, jint fmt, jint handle) {
    Ctx *c = ctx_of(env, thiz);
    size_t n;
    if (!valid(c, f) || !p || (size_t)(*env)->GetArrayLength(env, p) < (n = (size_t)c->w * c->h)) return;
    uint32_t *out = malloc(n * 4);
    jbyte *src = b ? (*env)->GetByteArrayElements(env, b, NULL) : NULL;
    aligned_fg(c, f, (uint8_t *)src, b ? (*env)->GetArrayLength(env, b) : 0, fmt, out);
    if (src) (*env)->ReleaseByteArrayElements(env, b, src, JNI_ABORT);
    (*env)->SetIntArrayRegion(env, p, 0, n, (jint *)out);
    free(out);
}

/* save_aligned_fg(path, frame, frame buffer, PixelFormat code, handle): w*h*4 bytes B,G,R,A */
SCLIP(void, nSaveAlignedFg)(JNIEnv *env, jobject thiz, jstring path, jint f, jbyteArray b, jint fmt, jint handle) {
    Ctx *c = ctx_of(env, thiz);
    if (!valid(c, f) || !path) return;
    size_t n = (size_t)c->w * c->h;
    uint32_t *px = malloc(n * 4);
    uint8_t *bytes = malloc(n * 4);
    jbyte *src = b ? (*env)->GetByteArrayElements(env, b, NULL) : NULL;
    aligned_fg(c, f, (uint8_t *)src, b ? (*env)->GetArrayLength(env, b) : 0, fmt, px);
    if (src) (*env)->ReleaseByteArrayElements(env, b, src, JNI_ABORT);
    to_bgra(px, n, bytes);
    write_file(env, path, bytes, n * 4);
    free(px); free(bytes);
}

/* the background (identical for every frame) as w*h*4 bytes B,G,R,A; the last argument is the handle */
SCLIP(void, nGetAlignedBg)(JNIEnv *env, jobject thiz, jbyteArray p, jint f, jboolean flip, jint handle) {
    Ctx *c = ctx_of(env, thiz);
    if (!c || !c->stitched || !p) return;
    size_t n = (size_t)c->w * c->h, len = (*env)->GetArrayLength(env, p);
    uint32_t *px = malloc(n * 4);
    uint8_t *bytes = malloc(n * 4);
    bg_argb(c, px);
    to_bgra(px, n, bytes);
    (*env)->SetByteArrayRegion(env, p, 0, len < n * 4 ? len : n * 4, (jbyte *)bytes);
    free(px); free(bytes);
}

/* with no background motion the aligned image is the image itself */
SCLIP(void, nGetAlignedImg)(JNIEnv *env, jobject thiz, jbyteArray dst, jint dst_size, jbyteArray src, jint f, jint flip) {
    if (!dst || !src) return;
    size_t n = dst_size < 0 ? 0 : dst_size, a = (*env)->GetArrayLength(env, dst), b = (*env)->GetArrayLength(env, src);
    if (n > a) n = a;
    if (n > b) n = b;
    jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, dst, 0, n, s);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}

/* int[w*h] ARGB background */
SCLIP(void, nGetStitchedBg)(JNIEnv *env, jobject thiz, jintArray p, jint handle) {
    Ctx *c = ctx_of(env, thiz);
    size_t n;
    if (!c || !c->stitched || !p || (size_t)(*env)->GetArrayLength(env, p) < (n = (size_t)c->w * c->h)) return;
    uint32_t *px = malloc(n * 4);
    bg_argb(c, px);
    (*env)->SetIntArrayRegion(env, p, 0, n, (jint *)px);
    free(px);
}

/* background file: w*h*4 bytes B,G,R,A */
SCLIP(void, nSaveStitchedBg)(JNIEnv *env, jobject thiz, jstring path, jint handle) {
    Ctx *c = ctx_of(env, thiz);
    if (!c || !c->stitched || !path) return;
    size_t n = (size_t)c->w * c->h;
    uint32_t *px = malloc(n * 4);
    uint8_t *bytes = malloc(n * 4);
    bg_argb(c, px);
    to_bgra(px, n, bytes);
    write_file(env, path, bytes, n * 4);
    free(px); free(bytes);
}

SCLIP(jint, nRelease)(JNIEnv *env, jobject thiz, jint handle) {
    Slot *s = slot_of(env, thiz, 0);
    if (!s) return 0;
    free_ctx(s->ctx);
    s->ctx = NULL;
    drop_if_empty(env, s);
    return 0;
}

/* size = {src_w, src_h, src_num, dst_size, ->dst_w, ->dst_h, ->dst_num}. src holds src_num frames
 * (NV21, 4:2:2 or R,G,B,A bytes, told apart by their length); dst gets the background and then each
 * frame's foreground, w*h*4 bytes B,G,R,A apiece, as many as dst_size holds; dst_num counts the
 * foregrounds. */
SCLIP(void, sClip)(JNIEnv *env, jobject thiz, jintArray size, jbyteArray src, jbyteArray dst) {
    jint sz[7] = { 0 };
    (*env)->GetIntArrayRegion(env, size, 0, 4, sz);
    int w = sz[0], h = sz[1], num = sz[2];
    size_t len = src ? (*env)->GetArrayLength(env, src) : 0;
    size_t dlen = dst ? (*env)->GetArrayLength(env, dst) : 0, img = (size_t)w * h * 4;
    if (sz[3] >= 0 && (size_t)sz[3] < dlen) dlen = sz[3];
    Ctx *c = src ? new_ctx(w, h, num) : NULL;
    if (c) {
        size_t per = len / num;
        int fmt = per >= frame_bytes(3, w, h) ? 3 : per >= frame_bytes(1, w, h) ? 1 : 0;
        per = frame_bytes(fmt, w, h);
        jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
        for (int f = 0; f < num && (size_t)(f + 1) * per <= len; f++) add_frame(c, (uint8_t *)s + f * per, per, w, h, fmt);
        (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
        if (c->n > 0 && dlen >= img) {
            uint32_t *px = malloc(img);
            uint8_t *bytes = malloc(img);
            stitch(c);
            bg_argb(c, px);
            to_bgra(px, (size_t)w * h, bytes);
            (*env)->SetByteArrayRegion(env, dst, 0, img, (jbyte *)bytes);
            sz[4] = w; sz[5] = h;
            for (int f = 0; f < c->n && (size_t)(f + 2) * img <= dlen; f++, sz[6]++) {
                aligned_fg(c, f, NULL, 0, 0, px);
                to_bgra(px, (size_t)w * h, bytes);
                (*env)->SetByteArrayRegion(env, dst, (f + 1) * img, img, (jbyte *)bytes);
            }
            free(px); free(bytes);
        }
        free_ctx(c);
    }
    (*env)->SetIntArrayRegion(env, size, 4, 3, sz + 4);
}

/* ---- SClip: preview extraction ---- */

/* startPreview(width, height) */
SCLIP(void, nStartPreview)(JNIEnv *env, jobject thiz, jint w, jint h) {
    Slot *s = slot_of(env, thiz, 1);
    if (!s || w <= 0 || h <= 0) return;
    free_preview(s->pv);
    Preview *p = s->pv = calloc(1, sizeof(Preview));
    p->w = w; p->h = h;
    for (int k = 0; k < PREVIEW_RING; k++) p->ring[k] = malloc((size_t)w * h * 3);
    p->bg = malloc((size_t)w * h * 3); p->mask = malloc((size_t)w * h);
}

SCLIP(void, nStopPreview)(JNIEnv *env, jobject thiz) {
    Slot *s = slot_of(env, thiz, 0);
    if (!s) return;
    free_preview(s->pv);
    s->pv = NULL;
    drop_if_empty(env, s);
}

SCLIP(void, nResetExtraction)(JNIEnv *env, jobject thiz) {
    Slot *s = slot_of(env, thiz, 0);
    if (s && s->pv) s->pv->count = s->pv->pos = 0;
}

/* One NV21 preview frame in; out <- int[w*h] ARGB of the moving object against the median of the
 * latest frames. Returns 0 with an object, 1 when most of the picture changed (start over), 2 with
 * nothing to show yet. */
SCLIP(jint, nExtractPreviewObject)(JNIEnv *env, jobject thiz, jintArray out, jbyteArray yuv) {
    Slot *s = slot_of(env, thiz, 0);
    Preview *p = s ? s->pv : NULL;
    size_t n;
    if (!p || !out || !yuv || (size_t)(*env)->GetArrayLength(env, out) < (n = (size_t)p->w * p->h)
        || (size_t)(*env)->GetArrayLength(env, yuv) < frame_bytes(0, p->w, p->h)) return 2;
    jbyte *y = (*env)->GetByteArrayElements(env, yuv, NULL);
    uint8_t *cur = p->ring[p->pos];
    to_rgb((uint8_t *)y, 0, p->w, p->h, cur);
    (*env)->ReleaseByteArrayElements(env, yuv, y, JNI_ABORT);
    p->pos = (p->pos + 1) % PREVIEW_RING;
    if (p->count < PREVIEW_RING) p->count++;
    if (p->count < 3) return 2;
    uint8_t *frames[PREVIEW_RING];
    for (int k = 0; k < p->count; k++) frames[k] = p->ring[k];
    median_bg(frames, p->count, n * 3, p->bg);
    Box box[MAX_BOX];
    int fg = 0, nb = find_fg(cur, p->bg, p->w, p->h, p->mask, box, &fg);
    if (fg > (int)(n / 2)) return 1;
    if (nb == 0) return 2;
    uint32_t *px = malloc(n * 4);
    for (size_t i = 0; i < n; i++) px[i] = p->mask[i] ? argb(cur + i * 3) : 0;
    (*env)->SetIntArrayRegion(env, out, 0, n, (jint *)px);
    free(px);
    return 0;
}

/* ---- FShot: ARGB int pixel helpers ---- */

/* destination <- source drawn over destination by source alpha */
FSHOT(blend)(JNIEnv *env, jclass cls, jint w, jint h, jintArray source, jintArray destination) {
    jint *s = (*env)->GetIntArrayElements(env, source, NULL), *d = (*env)->GetIntArrayElements(env, destination, NULL);
    for (int i = 0; i < w * h; i++) {
        uint32_t a = (uint32_t)s[i] >> 24, sp = s[i], dp = d[i], o = 0xFF000000u | (dp & 0xFF000000u);
        for (int sh = 0; sh < 24; sh += 8)
            o |= (((sp >> sh & 255) * a + (dp >> sh & 255) * (255 - a)) / 255) << sh;
        d[i] = (jint)o;
    }
    (*env)->ReleaseIntArrayElements(env, source, s, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, destination, d, 0);
}

/* destination holds a background; it becomes source where source differs from it by more than the
 * threshold (mode, or the engine's default when mode <= 0), transparent elsewhere */
FSHOT(createMaskedFg)(JNIEnv *env, jclass cls, jint w, jint h, jint mode, jintArray source, jintArray destination) {
    int th = mode > 0 ? mode : DIFF_TH;
    jint *s = (*env)->GetIntArrayElements(env, source, NULL), *d = (*env)->GetIntArrayElements(env, destination, NULL);
    for (int i = 0; i < w * h; i++) {
        int m = 0;
        for (int sh = 0; sh < 24; sh += 8) { int df = abs((int)((uint32_t)s[i] >> sh & 255) - (int)((uint32_t)d[i] >> sh & 255)); if (df > m) m = df; }
        d[i] = m > th ? (jint)((uint32_t)s[i] | 0xFF000000u) : 0;
    }
    (*env)->ReleaseIntArrayElements(env, source, s, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, destination, d, 0);
}

/* each pixel becomes the mean of the pixels along (offsetX, offsetY) from it, edges clamped */
FSHOT(motionblur)(JNIEnv *env, jclass cls, jint w, jint h, jintArray pixels, jint ox, jint oy) {
    int steps = abs(ox) > abs(oy) ? abs(ox) : abs(oy);
    if (steps == 0 || w <= 0 || h <= 0) return;
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    uint32_t *src = malloc((size_t)w * h * 4);
    memcpy(src, p, (size_t)w * h * 4);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            uint32_t sum[4] = { 0 };
            for (int k = 0; k <= steps; k++) {
                int xx = x + ox * k / steps, yy = y + oy * k / steps;
                xx = xx < 0 ? 0 : xx >= w ? w - 1 : xx;
                yy = yy < 0 ? 0 : yy >= h ? h - 1 : yy;
                for (int c = 0; c < 4; c++) sum[c] += src[yy * w + xx] >> (c * 8) & 255;
            }
            uint32_t o = 0;
            for (int c = 0; c < 4; c++) o |= (sum[c] / (steps + 1)) << (c * 8);
            p[y * w + x] = (jint)o;
        }
    free(src);
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}
