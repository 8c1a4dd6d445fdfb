/*
 * Walks a paginated endpoint. It fetches a page, and while that page reports a next page with a
 * new continuation token, it recursively fetches the page for that token and concatenates the
 * pages in order. The first page comes from the constructor's Flowable and later ones come from
 * the PageSource. WebAppHelpers.toResponses and the Page constructor turn each result into a Page.
 */
package app.webapp;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;

import logging.Logger2;

import retrofit2.adapter.rxjava2.Result;

/**
 * Fetches all pages of a paginated API one page at a time
 */
public class PageFetcher<T> {

    public interface PageSource<T> {
        Flowable<Result<T>> fetchPage(String continuationToken);
    }

    private final PageSource<T> pageSource;
    private final Flowable<Result<T>> firstPages;

    public PageFetcher(Flowable<Result<T>> firstPages, PageSource<T> pageSource) {
        this.pageSource = pageSource;
        this.firstPages = firstPages;
    }

    private static void logFirstPage(Page page) throws Exception {
        Logger2.d("fetchAllPagesFrom: first page fetched");
    }

    private static void logIterativePage(Page page) throws Exception {
        Logger2.d("fetchAllPagesFrom: iterative page fetched");
    }

    private Publisher expandPage(String continuationToken, Page o) throws Exception {
        Logger2.d("fetchAllPagesFrom: Got page %s", o);
        // Paging goes on only when the next-page flag is set and the token is present and new; a
        // page fetched with token "a" that returns "a" again stops here instead of looping.
        if (o.hasNextPage && o.continuationToken != null && !o.continuationToken.equals(continuationToken)) {
            return Flowable.just(o)
                    .concatWith(this.fetchAllPagesFrom(o.continuationToken));
        } else if (o.body != null) {
            return Flowable.just(o);//do only if body is not null
        } else {
            return Flowable.empty();//don't send empty bodies
        }
    }

    public Flowable<Page<T>> fetchAllPagesFrom(final String continuationToken) {
        Flowable<Page<T>> firstPageFetcher;
        // A null token selects the constructor's first-page stream; any other token asks the
        // PageSource.
        if (continuationToken == null) {
            // Fetch First Page
            firstPageFetcher = this.fetchFirstPage()
                    .doOnNext(PageFetcher::logFirstPage);
        } else {
            // Fetch from continuation token
            firstPageFetcher = this.fetchPageWithToken(continuationToken)
                    .doOnNext(PageFetcher::logIterativePage);
        }
        // concatMap keeps pages in order, and the next request is only built once the previous
        // page arrives.
        return firstPageFetcher.concatMap(o -> this.expandPage(continuationToken, o));
    }

    public Flowable<Page<T>> fetchFirstPage() {
        return firstPages
                .compose(WebAppService.WebAppHelpers::toResponses)
                .map(Page::new);
    }

    public Flowable<Page<T>> fetchPageWithToken(String continuationToken) {
        return pageSource
                .fetchPage(continuationToken)
                .compose(WebAppService.WebAppHelpers::toResponses)
                .map(Page::new);
    }

}
