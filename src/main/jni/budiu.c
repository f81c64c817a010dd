/*
 * libbudiu: the request signature behind JniInterface.getEncInfo.
 *
 * _sign = lower-case hex MD5 of  UTF-8(sorted parameter string) + "&key=" + APP_KEY
 *
 * The sorted parameter string is the one APIParams hands over ("k=v&k=v", keys ascending).
 * The stand-in server (stubs/server) checks it the same way.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const char APP_KEY[] = "budiu-app-2015-sign";

typedef struct {
	uint32_t a, b, c, d;
	uint64_t len;
	unsigned char buf[64];
	size_t used;
} md5_ctx;

static const uint32_t K[64] = {
	0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};

static const int R[64] = {
	7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
	5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
	4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
	6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
};

static void md5_block(md5_ctx *c, const unsigned char *p)
{
	uint32_t w[16], a = c->a, b = c->b, cc = c->c, d = c->d;
	int i;
	for (i = 0; i < 16; i++) {
		w[i] = (uint32_t)p[i * 4] | ((uint32_t)p[i * 4 + 1] << 8)
			| ((uint32_t)p[i * 4 + 2] << 16) | ((uint32_t)p[i * 4 + 3] << 24);
	}
	for (i = 0; i < 64; i++) {
		uint32_t f;
		int g;
		if (i < 16) {
			f = (b & cc) | (~b & d);
			g = i;
		} else if (i < 32) {
			f = (d & b) | (~d & cc);
			g = (5 * i + 1) % 16;
		} else if (i < 48) {
			f = b ^ cc ^ d;
			g = (3 * i + 5) % 16;
		} else {
			f = cc ^ (b | ~d);
			g = (7 * i) % 16;
		}
		f += a + K[i] + w[g];
		a = d;
		d = cc;
		cc = b;
		b += (f << R[i]) | (f >> (32 - R[i]));
	}
	c->a += a;
	c->b += b;
	c->c += cc;
	c->d += d;
}

static void md5_init(md5_ctx *c)
{
	c->a = 0x67452301;
	c->b = 0xefcdab89;
	c->c = 0x98badcfe;
	c->d = 0x10325476;
	c->len = 0;
	c->used = 0;
}

static void md5_update(md5_ctx *c, const unsigned char *p, size_t n)
{
	c->len += n;
	while (n > 0) {
		size_t take = 64 - c->used;
		if (take > n) {
			take = n;
		}
		memcpy(c->buf + c->used, p, take);
		c->used += take;
		p += take;
		n -= take;
		if (c->used == 64) {
			md5_block(c, c->buf);
			c->used = 0;
		}
	}
}

static void md5_hex(md5_ctx *c, char out[33])
{
	static const char hex[] = "0123456789abcdef";
	unsigned char pad[72], digest[16];
	uint64_t bits = c->len * 8;
	size_t padlen = (c->used < 56) ? 56 - c->used : 120 - c->used;
	uint32_t v[4];
	int i;
	memset(pad, 0, sizeof(pad));
	pad[0] = 0x80;
	for (i = 0; i < 8; i++) {
		pad[padlen + i] = (unsigned char)(bits >> (8 * i));
	}
	md5_update(c, pad, padlen + 8);
	v[0] = c->a;
	v[1] = c->b;
	v[2] = c->c;
	v[3] = c->d;
	for (i = 0; i < 16; i++) {
		digest[i] = (unsigned char)(v[i / 4] >> (8 * (i % 4)));
	}
	for (i = 0; i < 16; i++) {
		out[i * 2] = hex[digest[i] >> 4];
		out[i * 2 + 1] = hex[digest[i] & 0x0f];
	}
	out[32] = '\0';
}

/* UTF-16 (as Java holds it) to standard UTF-8; returns the byte count. out must hold 3 * n bytes. */
static size_t to_utf8(const jchar *s, jsize n, unsigned char *out)
{
	size_t k = 0;
	jsize i;
	for (i = 0; i < n; i++) {
		uint32_t cp = s[i];
		if (cp >= 0xd800 && cp <= 0xdbff && i + 1 < n && s[i + 1] >= 0xdc00 && s[i + 1] <= 0xdfff) {
			cp = 0x10000 + ((cp - 0xd800) << 10) + (s[i + 1] - 0xdc00);
			i++;
		}
		if (cp < 0x80) {
			out[k++] = (unsigned char)cp;
		} else if (cp < 0x800) {
			out[k++] = (unsigned char)(0xc0 | (cp >> 6));
			out[k++] = (unsigned char)(0x80 | (cp & 0x3f));
		} else if (cp < 0x10000) {
			out[k++] = (unsigned char)(0xe0 | (cp >> 12));
			out[k++] = (unsigned char)(0x80 | ((cp >> 6) & 0x3f));
			out[k++] = (unsigned char)(0x80 | (cp & 0x3f));
		} else {
			out[k++] = (unsigned char)(0xf0 | (cp >> 18));
			out[k++] = (unsigned char)(0x80 | ((cp >> 12) & 0x3f));
			out[k++] = (unsigned char)(0x80 | ((cp >> 6) & 0x3f));
			out[k++] = (unsigned char)(0x80 | (cp & 0x3f));
		}
	}
	return k;
}

JNIEXPORT jstring JNICALL
Java_com_albevia_budiu_framework_utils_JniInterface_getEncInfo(JNIEnv *env, jclass cls, jstring str)
{
	md5_ctx ctx;
	char hex[33];
	jsize n;
	const jchar *chars;
	unsigned char *utf8;
	size_t len;
	(void)cls;

	if (str == NULL) {
		return (*env)->NewStringUTF(env, "");
	}
	n = (*env)->GetStringLength(env, str);
	utf8 = malloc((size_t)n * 3 + 1);
	if (utf8 == NULL) {
		return NULL;
	}
	chars = (*env)->GetStringChars(env, str, NULL);
	len = to_utf8(chars, n, utf8);
	(*env)->ReleaseStringChars(env, str, chars);

	md5_init(&ctx);
	md5_update(&ctx, utf8, len);
	md5_update(&ctx, (const unsigned char *)"&key=", 5);
	md5_update(&ctx, (const unsigned char *)APP_KEY, strlen(APP_KEY));
	md5_hex(&ctx, hex);
	free(utf8);
	return (*env)->NewStringUTF(env, hex);
}
