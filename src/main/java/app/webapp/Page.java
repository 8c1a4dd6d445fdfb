/*
 * Wraps one Retrofit response as a page: its body plus pagination state read from the
 * X-Continuation-Token and X-Next-Page headers.
 */
package app.webapp;

import retrofit2.Response;

public final class Page<T> {
    final public T body;
    final public String continuationToken;
    final public boolean hasNextPage;

    public Page(Response<T> r) {
        this.body = r.body();
        this.continuationToken = r.headers().get("X-Continuation-Token");
        // Boolean.parseBoolean gives false for a missing header or for any value other than "true"
        // in any case, which ends paging.
        this.hasNextPage = Boolean.parseBoolean(r.headers().get("X-Next-Page"));
    }

    public T getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Page{" +
                "body[null?]=" + (body == null) +
                ", nextToken='" + continuationToken + '\'' +
                ", hasNextPage=" + hasNextPage +
                '}';
    }
}
