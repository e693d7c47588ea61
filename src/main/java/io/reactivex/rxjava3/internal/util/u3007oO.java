package io.reactivex.rxjava3.internal.util;

import io.reactivex.rxjava3.disposables.u3007Ooo;

import unnamed.ThrowingConsumer;

public final class u3007oO implements ThrowingConsumer<u3007Ooo> {
    public u3007Ooo 〇Ooo;

    @Override
    public void accept(u3007Ooo disposable) throws Exception {
        // Each call replaces the previously stored disposable.
        this.〇Ooo = disposable;
    }
}
