/*
 * Stand-in for the closed native OCR library liba.so, whose JNI functions
 * pelravel.btocr.NumbersReader declares. That engine cannot be had, so this small replacement is
 * written from its callers (NumberAnalyzer, CardScanActivity): it really reads the digits printed
 * in the search band of a camera frame, by matching each glyph against the digit grids of the OCR
 * data file ASCIIMAPPING, which the app copies from its assets.
 *
 * ASCIIMAPPING: a line holding one digit, then that digit's grid, one line a row, '#' for ink
 * and '.' for paper.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

#define MAX_DIGITS 59      /* the caller's buffer holds 60 bytes: the digits, then -1 */
#define MAX_GRID 32
#define MIN_CONTRAST 48    /* a band flatter than this cannot be read: 2 asks for refocusing */
#define MIN_AGREEMENT 0.85 /* share of grid cells that must agree with the best digit */
#define MAX_ASPECT 1.6     /* a glyph is compared only with grids of about its shape */

typedef struct {
    int w, h;
    unsigned char cell[MAX_GRID][MAX_GRID];
} Grid;

typedef struct {
    Grid digit[10];
    int doublepass;
    int count;                      /* digits of the last number read, 0 for none */
    jbyte digits[MAX_DIGITS];
    jint bounds[2 * MAX_DIGITS];    /* left and right x of each digit */
    int pending;                    /* double pass: the previous frame's read, to be confirmed */
    jbyte pendingdigits[MAX_DIGITS];
    int boxw, boxh;
    unsigned char *box;             /* luminance of the number's box */
} Reader;

/* Crops a grid to the rows and columns that hold ink. */
static void crop(Grid *g)
{
    int x0 = g->w, x1 = -1, y0 = g->h, y1 = -1, x, y;
    Grid c;
    for (y = 0; y < g->h; y++)
        for (x = 0; x < g->w; x++)
            if (g->cell[y][x]) {
                if (x < x0) x0 = x;
                if (x > x1) x1 = x;
                if (y < y0) y0 = y;
                if (y > y1) y1 = y;
            }
    if (x1 < 0) {
        g->w = g->h = 0;
        return;
    }
    c.w = x1 - x0 + 1;
    c.h = y1 - y0 + 1;
    for (y = 0; y < c.h; y++)
        for (x = 0; x < c.w; x++)
            c.cell[y][x] = g->cell[y0 + y][x0 + x];
    *g = c;
}

static int load(Reader *r, const char *file)
{
    char line[256];
    int current = -1, i;
    FILE *f = fopen(file, "r");
    if (!f)
        return 0;
    while (fgets(line, sizeof line, f)) {
        size_t n = strcspn(line, "\r\n");
        line[n] = 0;
        if (n == 1 && line[0] >= '0' && line[0] <= '9') {
            current = line[0] - '0';
            r->digit[current].w = r->digit[current].h = 0;
        } else if (current >= 0 && n > 0 && n <= MAX_GRID && strspn(line, "#.") == n) {
            Grid *g = &r->digit[current];
            if (g->h == MAX_GRID || (g->h > 0 && g->w != (int)n))
                continue;
            g->w = (int)n;
            for (i = 0; i < g->w; i++)
                g->cell[g->h][i] = line[i] == '#';
            g->h++;
        }
    }
    fclose(f);
    for (i = 0; i < 10; i++) {
        crop(&r->digit[i]);
        if (r->digit[i].w == 0)
            return 0;
    }
    return 1;
}

JNIEXPORT jlong JNICALL Java_pelravel_btocr_NumbersReader_InitNativeFramesAnalyzer(JNIEnv *env, jclass cls, jstring path)
{
    const char *dir;
    char *file;
    Reader *r;
    if (path == NULL)
        return 0;
    dir = (*env)->GetStringUTFChars(env, path, NULL);
    if (dir == NULL)
        return 0;
    file = malloc(strlen(dir) + sizeof "ASCIIMAPPING");
    r = calloc(1, sizeof *r);
    if (file && r) {
        strcpy(file, dir);
        strcat(file, "ASCIIMAPPING");
        if (!load(r, file)) {
            free(r);
            r = NULL;
        }
    } else {
        free(r);
        r = NULL;
    }
    free(file);
    (*env)->ReleaseStringUTFChars(env, path, dir);
    return (jlong)(intptr_t)r;
}

JNIEXPORT void JNICALL Java_pelravel_btocr_NumbersReader_EnableDoublePass(JNIEnv *env, jclass cls, jlong h, jint enabled)
{
    Reader *r = (Reader *)(intptr_t)h;
    if (r) {
        r->doublepass = enabled != 0;
        r->pending = 0;
    }
}

/* Share of grid g's cells that agree with the ink of the glyph at gx, gy (gw x gh pixels). */
static double agreement(const Grid *g, const unsigned char *ink, int width, int gx, int gy, int gw, int gh)
{
    int agree = 0, cx, cy, x, y;
    for (cy = 0; cy < g->h; cy++) {
        int ya = gy + cy * gh / g->h, yb = gy + (cy + 1) * gh / g->h;
        if (yb <= ya) yb = ya + 1;
        for (cx = 0; cx < g->w; cx++) {
            int xa = gx + cx * gw / g->w, xb = gx + (cx + 1) * gw / g->w, inked = 0, all = 0;
            if (xb <= xa) xb = xa + 1;
            for (y = ya; y < yb; y++)
                for (x = xa; x < xb; x++) {
                    inked += ink[y * width + x];
                    all++;
                }
            agree += (2 * inked >= all) == g->cell[cy][cx];
        }
    }
    return (double)agree / (g->w * g->h);
}

/* The digit whose grid agrees best with the glyph, or -1 when none agrees well enough. */
static int classify(const Reader *r, const unsigned char *ink, int width, int gx, int gy, int gw, int gh)
{
    int best = -1, d;
    double bestscore = MIN_AGREEMENT;
    for (d = 0; d < 10; d++) {
        const Grid *g = &r->digit[d];
        double ratio = ((double)gw / gh) / ((double)g->w / g->h), s;
        if (ratio > MAX_ASPECT || ratio < 1.0 / MAX_ASPECT)
            continue;
        s = agreement(g, ink, width, gx, gy, gw, gh);
        if (s >= bestscore) {
            bestscore = s;
            best = d;
        }
    }
    return best;
}

/* Reads the band [left, right) x [top, bottom) of the frame's luminance plane (fractions of its
 * size). Returns 1 when every glyph there is a digit, 2 when the band is too flat to read, else 0. */
static int readframe(Reader *r, const unsigned char *lum, int width, int height, float left, float right, float top, float bottom, int inverted)
{
    int x0 = (int)(left * width), x1 = (int)(right * width), y0 = (int)(top * height), y1 = (int)(bottom * height);
    int lo = 255, hi = 0, thr, x, y, n = 0, bx0 = 0, bx1 = 0, by0 = height, by1 = 0;
    jbyte digits[MAX_DIGITS];
    jint bounds[2 * MAX_DIGITS];
    unsigned char *ink;
    if (x0 < 0) x0 = 0;
    if (y0 < 0) y0 = 0;
    if (x1 > width) x1 = width;
    if (y1 > height) y1 = height;
    if (x1 - x0 < 2 || y1 - y0 < 2)
        return 0;
    for (y = y0; y < y1; y++)
        for (x = x0; x < x1; x++) {
            int v = lum[y * width + x];
            if (v < lo) lo = v;
            if (v > hi) hi = v;
        }
    if (hi - lo < MIN_CONTRAST)
        return 2;
    thr = (lo + hi) / 2;
    ink = calloc((size_t)width * height, 1);
    if (!ink)
        return 0;
    for (y = y0; y < y1; y++)
        for (x = x0; x < x1; x++) {
            int v = lum[y * width + x];
            ink[y * width + x] = inverted ? v > thr : v < thr;
        }
    /* glyphs are the runs of columns that hold ink */
    for (x = x0; x < x1;) {
        int sx, gy0 = y1, gy1 = y0, d;
        for (; x < x1; x++) {
            for (y = y0; y < y1 && !ink[y * width + x]; y++);
            if (y < y1)
                break;
        }
        if (x == x1)
            break;
        for (sx = x; x < x1; x++) {
            int any = 0;
            for (y = y0; y < y1; y++)
                if (ink[y * width + x]) {
                    any = 1;
                    if (y < gy0) gy0 = y;
                    if (y >= gy1) gy1 = y + 1;
                }
            if (!any)
                break;
        }
        d = n < MAX_DIGITS ? classify(r, ink, width, sx, gy0, x - sx, gy1 - gy0) : -1;
        if (d < 0) {
            n = -1;
            break;
        }
        if (n == 0)
            bx0 = sx;
        bx1 = x;
        if (gy0 < by0) by0 = gy0;
        if (gy1 > by1) by1 = gy1;
        digits[n] = (jbyte)d;
        bounds[2 * n] = sx;
        bounds[2 * n + 1] = x;
        n++;
    }
    free(ink);
    if (n <= 0) {
        r->pending = 0;
        return 0;
    }
    if (r->doublepass && (r->pending != n || memcmp(r->pendingdigits, digits, n) != 0)) {
        r->pending = n;
        memcpy(r->pendingdigits, digits, n);
        return 0;
    }
    r->pending = 0;
    free(r->box);
    r->boxw = bx1 - bx0;
    r->boxh = by1 - by0;
    r->box = malloc((size_t)r->boxw * r->boxh);
    if (!r->box) {
        r->boxw = r->boxh = 0;
    } else {
        for (y = 0; y < r->boxh; y++)
            memcpy(r->box + y * r->boxw, lum + (by0 + y) * width + bx0, r->boxw);
    }
    r->count = n;
    memcpy(r->digits, digits, n);
    memcpy(r->bounds, bounds, 2 * n * sizeof(jint));
    return 1;
}

/* The arguments come in the order NumberAnalyzer.AnalyzeSingleFrame passes them. */
JNIEXPORT jint JNICALL Java_pelravel_btocr_NumbersReader_NewFrame(JNIEnv *env, jclass cls, jlong h, jbyteArray pixels, jint width, jint height,
        jfloat left, jfloat right, jfloat top, jfloat bottom, jint hotline, jint inverted)
{
    Reader *r = (Reader *)(intptr_t)h;
    jbyte *lum;
    int res;
    if (!r || !pixels || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, pixels) < width * height)
        return 0;
    lum = (*env)->GetByteArrayElements(env, pixels, NULL);
    if (!lum)
        return 0;
    res = readframe(r, (const unsigned char *)lum, width, height, left, right, top, bottom, inverted);
    (*env)->ReleaseByteArrayElements(env, pixels, lum, JNI_ABORT);
    return res;
}

JNIEXPORT void JNICALL Java_pelravel_btocr_NumbersReader_ResetNativeFramesAnalyzer(JNIEnv *env, jclass cls, jlong h)
{
    Reader *r = (Reader *)(intptr_t)h;
    if (r) {
        r->count = 0;
        r->pending = 0;
        r->boxw = r->boxh = 0;
    }
}

JNIEXPORT void JNICALL Java_pelravel_btocr_NumbersReader_GetDetectedNumber(JNIEnv *env, jclass cls, jlong h, jbyteArray result)
{
    Reader *r = (Reader *)(intptr_t)h;
    jbyte end = -1;
    int len, n;
    if (!r || !result)
        return;
    len = (*env)->GetArrayLength(env, result);
    n = r->count < len ? r->count : len;
    (*env)->SetByteArrayRegion(env, result, 0, n, r->digits);
    if (n < len)
        (*env)->SetByteArrayRegion(env, result, n, 1, &end);
}

JNIEXPORT void JNICALL Java_pelravel_btocr_NumbersReader_GetResultantNumsBound(JNIEnv *env, jclass cls, jlong h, jintArray result)
{
    Reader *r = (Reader *)(intptr_t)h;
    int len;
    if (!r || !result)
        return;
    len = (*env)->GetArrayLength(env, result);
    (*env)->SetIntArrayRegion(env, result, 0, 2 * r->count < len ? 2 * r->count : len, r->bounds);
}

JNIEXPORT void JNICALL Java_pelravel_btocr_NumbersReader_FreeNativeFramesAnalyzer(JNIEnv *env, jclass cls, jlong h)
{
    Reader *r = (Reader *)(intptr_t)h;
    if (r) {
        free(r->box);
        free(r);
    }
}

JNIEXPORT void JNICALL Java_pelravel_btocr_NumbersReader_GetResultantBitmapData(JNIEnv *env, jclass cls, jlong h, jbyteArray data, jint w)
{
    Reader *r = (Reader *)(intptr_t)h;
    int len, n;
    if (!r || !data || !r->box)
        return;
    len = (*env)->GetArrayLength(env, data);
    n = r->boxw * r->boxh < len ? r->boxw * r->boxh : len;
    (*env)->SetByteArrayRegion(env, data, 0, n, (const jbyte *)r->box);
}

JNIEXPORT jint JNICALL Java_pelravel_btocr_NumbersReader_GetResultantBitmapWidth(JNIEnv *env, jclass cls, jlong h)
{
    Reader *r = (Reader *)(intptr_t)h;
    return r ? r->boxw : 0;
}

JNIEXPORT jint JNICALL Java_pelravel_btocr_NumbersReader_GetResultantBitmapHeight(JNIEnv *env, jclass cls, jlong h)
{
    Reader *r = (Reader *)(intptr_t)h;
    return r ? r->boxh : 0;
}
