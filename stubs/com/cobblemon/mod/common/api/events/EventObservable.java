// Stand-in for Cobblemon's event observable: subscribers called in Priority order, then in the order they subscribed.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private record Subscriber<T>(Priority priority, Consumer<T> handler) {
    }

    private final List<Subscriber<T>> subscribers = new ArrayList<>();

    public synchronized void subscribe(Priority priority, Function1<T, Unit> handler) {
        subscribe(priority, (Consumer<T>) handler::invoke);
    }

    public synchronized void subscribe(Priority priority, Consumer<T> handler) {
        subscribers.add(new Subscriber<>(priority, handler));
        // A stable sort keeps the subscription order within one priority.
        subscribers.sort(Comparator.comparing(Subscriber::priority));
    }

    /** Calls every subscriber in priority order with the event and returns it. */
    public T emit(T event) {
        List<Subscriber<T>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(subscribers);
        }
        for (Subscriber<T> subscriber : snapshot) {
            subscriber.handler().accept(event);
        }
        return event;
    }

    /** Emits the event and runs {@code ifAllowed} only when no subscriber cancelled it. */
    public T postThen(T event, Consumer<T> ifAllowed) {
        emit(event);
        if (!(event instanceof Cancelable cancelable && cancelable.isCanceled())) {
            ifAllowed.accept(event);
        }
        return event;
    }
}
