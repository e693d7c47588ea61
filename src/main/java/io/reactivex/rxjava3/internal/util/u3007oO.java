package io.reactivex.rxjava3.internal.util;

import io.reactivex.rxjava3.disposables.Disposable;

import unnamed.ThrowingConsumer;

public final class u3007oO implements ThrowingConsumer<Disposable> {
    public Disposable 〇Ooo;

    @Override
    public void accept(Disposable disposable) throws Exception {
        // Each call replaces the previously stored disposable.
        this.〇Ooo = disposable;
    }
}
