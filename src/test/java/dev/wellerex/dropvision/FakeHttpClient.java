/*
 * Provides an HttpClient that never uses the network. A test fills bodies with full URI strings
 * mapped to response bodies, and every send goes through sendAsync, which records the request and
 * answers at once. Tests then read requests, paths() or body() to check what the code under test
 * sent. Both collections are concurrent, so requests made on other threads are recorded and
 * visible.
 */
package dev.wellerex.dropvision;

import java.io.IOException;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Flow;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;

/** Answers requests from fixed bodies by exact URI (404 otherwise) and records every request. */
public final class FakeHttpClient extends HttpClient {
    /**
     * Keys are exact URI strings, so a different query or a trailing slash misses and gets a 404.
     */
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    public final List<HttpRequest> requests = new CopyOnWriteArrayList<>();

    /** Paths of the requests made so far, with their query. */
    public List<String> paths() {
        // For a URI with path /a/b and query x=1 this gives /a/b?x=1; with no query the ? is left
        // off, and the raw forms keep percent-escapes as they were sent.
        return requests.stream().map(request -> request.uri().getRawPath()
                + (request.uri().getRawQuery() == null ? "" : "?" + request.uri().getRawQuery())).toList();
    }

    /** The bytes a request's body publisher sends, as UTF-8. */
    public static String body(HttpRequest request) {
        StringBuilder text = new StringBuilder();
        // Demand is unbounded; only bytes delivered before subscribe returns end up in the result,
        // and a request with no body publisher throws NoSuchElementException.
        request.bodyPublisher().orElseThrow().subscribe(new Flow.Subscriber<ByteBuffer>() {
            public void onSubscribe(Flow.Subscription subscription) { subscription.request(Long.MAX_VALUE); }
            public void onNext(ByteBuffer item) { text.append(StandardCharsets.UTF_8.decode(item)); }
            public void onError(Throwable throwable) { throw new AssertionError(throwable); }
            public void onComplete() { }
        });
        return text.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> CompletableFuture<HttpResponse<T>> sendAsync(HttpRequest request, HttpResponse.BodyHandler<T> handler) {
        // The request is recorded before the lookup, so requests answered with 404 are in the list
        // too.
        requests.add(request);
        String body = bodies.get(request.uri().toString());
        int status = body == null ? 404 : 200;
        // The handler is never used: the response always carries a String body, and the cast hands
        // it out as whatever T the caller asked for; an unknown URI gets status 404 with the body
        // {}.
        return CompletableFuture.completedFuture((HttpResponse<T>) new Response(request, status, body == null ? "{}" : body));
    }

    @Override
    public <T> CompletableFuture<HttpResponse<T>> sendAsync(HttpRequest request, HttpResponse.BodyHandler<T> handler,
            HttpResponse.PushPromiseHandler<T> push) {
        return sendAsync(request, handler);
    }

    @Override
    public <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler) throws IOException {
        // The future is already complete, so join returns without waiting.
        return sendAsync(request, handler).join();
    }

    private record Response(HttpRequest request, int statusCode, String body) implements HttpResponse<String> {
        public Optional<HttpResponse<String>> previousResponse() { return Optional.empty(); }
        public HttpHeaders headers() { return HttpHeaders.of(Map.of(), (name, value) -> true); }
        public Optional<SSLSession> sslSession() { return Optional.empty(); }
        public URI uri() { return request.uri(); }
        public Version version() { return Version.HTTP_1_1; }
    }

    public Optional<CookieHandler> cookieHandler() { return Optional.empty(); }
    public Optional<Duration> connectTimeout() { return Optional.empty(); }
    public Redirect followRedirects() { return Redirect.NEVER; }
    public Optional<ProxySelector> proxy() { return Optional.empty(); }
    public SSLContext sslContext() { return null; }
    public SSLParameters sslParameters() { return null; }
    public Optional<Authenticator> authenticator() { return Optional.empty(); }
    public Version version() { return Version.HTTP_1_1; }
    public Optional<Executor> executor() { return Optional.empty(); }
}
