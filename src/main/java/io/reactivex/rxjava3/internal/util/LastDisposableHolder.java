/*
 * Consumer that keeps whatever Disposable it last received in a public field, for the caller to
 * read afterwards.
 */
package io.reactivex.rxjava3.internal.util;

import io.reactivex.rxjava3.disposables.Disposable;

import unnamed.ThrowingConsumer;

public final class LastDisposableHolder implements ThrowingConsumer<Disposable> {
    public Disposable disposable;

    @Override
    public void accept(Disposable disposable) throws Exception {
        // Each call replaces the previously stored disposable.
        this.disposable = disposable;
    }
}
