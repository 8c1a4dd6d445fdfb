/*
 * Keeps the auth token and the team member stored in preferences in two atomic references. The
 * constructor starts a background load on the RxJava io scheduler; getTeamMember and hasToken read
 * the cache and, if it is still empty, load from the same sources on the calling thread. Every
 * cache write uses compareAndSet from null, so the first value stored wins and is never replaced.
 */
package com.evdabex.pro;

import android.content.SharedPreferences;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.RestApiBase;
import com.evdabex.rest.RestController;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Caches the auth token and the stored team member in memory.
 */
class TeamMemberRepository extends RestApiBase {

    private final SharedPreferences preferences;
    private final Gson gson;
    private final AuthTokenStore authApi;
    private final AuthClient teamMemberApi;
    private final RestController webService;

    private final AtomicReference<String> cachedToken = new AtomicReference<>();
    private final AtomicReference<TeamMember> cachedTeamMember = new AtomicReference<>();

    protected TeamMemberRepository(AuthTokenStore authApi,
                                   AuthClient teamMemberApi,
                                   RestController webService,
                                   SharedPreferences preferences,
                                   Gson gson) {
        this.authApi = authApi;
        this.teamMemberApi = teamMemberApi;
        this.webService = webService;
        this.preferences = preferences;
        this.gson = gson;
        loadInBackground();
    }

    /**
     * May run before the background load finishes, in which case it parses the preferences JSON
     * itself; if the background load stored its member first, this call still returns its own
     * parsed copy.
     */
    private TeamMember loadTeamMember() {
        TeamMember member = cachedTeamMember.get();
        if (member != null) return member;
        String json = preferences.getString("team_member_json", null);
        if (json != null) {
            member = parseTeamMember(json);
            cachedTeamMember.compareAndSet(null, member);
            return member;
        }
        return null;
    }

    private void cacheTeamMember(TeamMember accessToken) throws Exception {
        cachedTeamMember.compareAndSet(null, accessToken);
    }

    private String loadToken() {
        String token = cachedToken.get();
        if (token != null) return token;
        // A null token leaves the cache empty, so hasToken returns false and the next call asks
        // the store again.
        token = authApi.getToken();
        cachedToken.compareAndSet(null, token);
        // Reads back the reference so a value cached by the background load in the meantime is
        // returned.
        return cachedToken.get();
    }

    private static void logLoaded(TeamMember member) throws Exception {
        timber.log.Timber.d("Loaded %s from cache", member);
    }

    private void cacheToken(String accessToken) throws Exception {
        cachedToken.compareAndSet(null, accessToken);
    }

    private TeamMember parseTeamMember(String json) {
        return gson.fromJson(json, TeamMember.class);
    }

    private void loadInBackground() {
        // Results are unwrapped by OptionalValue.toMaybe before caching; onErrorComplete makes any
        // failure simply leave the cache empty.
        Completable loadAccessToken = Maybe.fromCallable(this::fetchToken)
                .flatMap(OptionalValue::toMaybe)
                .doOnSuccess(this::cacheToken)
                .subscribeOn(Schedulers.io())
                .ignoreElement()
                .onErrorComplete();
        // logLoaded runs after the member is cached.
        Completable loadTeamMember = Maybe.fromCallable(this::readPrefsTeamMember)
                .flatMap(OptionalValue::toMaybe)
                .map(this::parseTeamMember)
                .doOnSuccess(this::cacheTeamMember)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(TeamMemberRepository::logLoaded)
                .ignoreElement()
                .onErrorComplete();
        // Both loads run concurrently, each subscribed on an io thread; nothing observes their
        // completion.
        Completable.mergeArray(loadAccessToken, loadTeamMember)
                .onErrorComplete().subscribe();
    }

    private OptionalValue<String> readPrefsTeamMember() throws Exception {
        String json = preferences.getString("team_member_json", null);
        return new OptionalValue<>(json);
    }

    private OptionalValue<String> fetchToken() throws Exception {
        String token = authApi.getToken();
        return new OptionalValue<>(token);
    }

    public TeamMember getTeamMember() {
        return loadTeamMember();
    }

    public boolean hasToken() {
        return loadToken() != null;
    }
}
