/*
 * Keeps one RxJava PublishSubject per event class, created on first use by either post or queue,
 * so subscribers only get events posted after they subscribe. Each subject is serialized, so posts
 * from several threads reach observers one at a time.
 */
package com.telmezo.data.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event queues, each keyed by the class of its events.
 */
@Singleton
public class EventBus {

    private final Map<Class<?>, Subject<Object>> _queues = new ConcurrentHashMap<>();

    @Inject
    public EventBus() {
    }

    public <T> Observable<T> queue(Class<T> key) {
        // Events are stored as Object; the cast brings them back to the key's type.
        return _queue(key).cast(key);
    }

    public <T> void post(Class<T> key, T event) {
        _queue(key).onNext(event);
    }

    private Subject<Object> _queue(Class<?> key) {
        return _queues.computeIfAbsent(key, k -> PublishSubject.create().toSerialized());
    }

}
