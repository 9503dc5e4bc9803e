/*
 * Stand-in for libandroidmainruns, the game SDK's native client-log library that HttpUtil loads.
 * It POSTs data to a plain http:// URL over a socket, sends version, cert and id as the headers
 * X-Version, X-Cert and X-Id, and answers JNI_TRUE when the server replies with a 2xx status.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

/* Sends all len bytes; 0 on success. */
static int send_all(int fd, const char *buf, size_t len) {
    while (len > 0) {
        ssize_t n = send(fd, buf, len, 0);
        if (n <= 0) return -1;
        buf += n;
        len -= (size_t) n;
    }
    return 0;
}

/* Posts the body; returns the HTTP status, or -1 when the URL is not http:// or the exchange fails. */
static int post(const char *url, const char *body, const char *version, const char *cert, const char *id) {
    char host[256], port[8] = "80", head[2048], status[64];
    const char *p, *path, *colon;
    struct addrinfo hints, *res, *ai;
    int fd = -1, code = -1;
    size_t hlen;
    ssize_t got = 0, n;

    if (strncmp(url, "http://", 7) != 0) return -1;
    p = url + 7;
    path = strchr(p, '/');
    if (path == NULL) path = p + strlen(p);
    colon = memchr(p, ':', (size_t) (path - p));
    hlen = (size_t) ((colon ? colon : path) - p);
    if (hlen == 0 || hlen >= sizeof(host)) return -1;
    memcpy(host, p, hlen);
    host[hlen] = 0;
    if (colon) snprintf(port, sizeof(port), "%.*s", (int) (path - colon - 1), colon + 1);

    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        if (fd >= 0) close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) return -1;

    n = snprintf(head, sizeof(head),
            "POST %s HTTP/1.1\r\nHost: %s:%s\r\nContent-Type: text/plain; charset=utf-8\r\n"
            "Content-Length: %zu\r\nX-Version: %s\r\nX-Cert: %s\r\nX-Id: %s\r\nConnection: close\r\n\r\n",
            *path ? path : "/", host, port, strlen(body), version, cert, id);
    if (n > 0 && (size_t) n < sizeof(head) && send_all(fd, head, (size_t) n) == 0
            && send_all(fd, body, strlen(body)) == 0) {
        /* The status line "HTTP/1.1 200 OK" is all that is needed. */
        while (got < (ssize_t) sizeof(status) - 1 && (n = recv(fd, status + got, sizeof(status) - 1 - got, 0)) > 0) {
            got += n;
            status[got] = 0;
            if (strchr(status, '\n')) break;
        }
        status[got > 0 ? got : 0] = 0;
        if (sscanf(status, "HTTP/%*s %d", &code) != 1) code = -1;
    }
    close(fd);
    return code;
}

/* Reads a Java string as real UTF-8 bytes (String.getBytes("UTF-8")); null becomes "". The caller frees it. */
static char *utf(JNIEnv *env, jstring s) {
    jclass cls;
    jbyteArray bytes;
    jsize n;
    char *copy;
    if (s == NULL) return strdup("");
    cls = (*env)->GetObjectClass(env, s);
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, s,
            (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "UTF-8"));
    n = (*env)->GetArrayLength(env, bytes);
    copy = malloc((size_t) n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) copy);
    copy[n] = 0;
    return copy;
}

JNIEXPORT jboolean JNICALL Java_com_netease_ntunisdk_modules_clientlog_utils_HttpUtil_postData(
        JNIEnv *env, jclass cls, jstring url, jstring data, jstring version, jstring cert, jstring id) {
    char *u = utf(env, url), *d = utf(env, data), *v = utf(env, version), *c = utf(env, cert), *i = utf(env, id);
    int code = post(u, d, v, c, i);
    free(u); free(d); free(v); free(c); free(i);
    return code >= 200 && code < 300 ? JNI_TRUE : JNI_FALSE;
}
