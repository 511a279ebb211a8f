package com.telmezo.data.rx;

import io.reactivex.functions.Consumer;

/**
 * A consumer whose subclasses handle each value in {@link #_accept(Object)}.
 */
public abstract class DefaultConsumer<T> implements Consumer<T> {

    @Override
    public void accept(T value) {
        _accept(value);
    }

    protected abstract void _accept(T value);

}
