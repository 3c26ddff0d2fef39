// Stand-in for the host's event bus contract: an RxJava 1 subject shared by host and plug-ins.
package com.sysaren.linkme.lib.bisbus;

import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public interface ILibBisBusContract {

    /** A hot stream of every event sent after subscription. */
    Observable<BusEvent> toObservable();

    void send(BusEvent event);

    boolean hasObservers();

    class Factory {
        private static final ILibBisBusContract INSTANCE = new ILibBisBusContract() {
            private final Subject<BusEvent, BusEvent> bus = new SerializedSubject<>(PublishSubject.<BusEvent>create());

            @Override
            public Observable<BusEvent> toObservable() {
                return bus.asObservable();
            }

            @Override
            public void send(BusEvent event) {
                bus.onNext(event);
            }

            @Override
            public boolean hasObservers() {
                return bus.hasObservers();
            }
        };

        public static ILibBisBusContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
