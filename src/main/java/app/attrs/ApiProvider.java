/*
 * Declares a provider that exposes two ApiCallback instances, a primary and a secondary.
 */
package app.attrs;

public interface ApiProvider {
    ApiCallback getPrimaryApi();

    ApiCallback getSecondaryApi();
}
