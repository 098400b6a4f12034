package com.bumptech.glide.d;

import com.bumptech.glide.load.model.k;

import java.io.File;

/**
 * Wraps a parent provider and returns its own components where they are set, falling back to the parent's
 * components otherwise.
 * <p>
 * When {@link #clone} is called any additional components set after the call to {@link #clone} will not be set on
 * the original (changes may be made to the same reference however).
 */
public class a_2<A, T, Z, R> implements f<A, T, Z, R>,
        Cloneable {

    private final f<A, T, Z, R> a;
    private com.bumptech.glide.load.e<T, Z> c;
    private com.bumptech.glide.load.b<T> f;
    private com.bumptech.glide.load.e<File, Z> b;
    private com.bumptech.glide.load.f<Z> d;
    private com.bumptech.glide.load.resource.transcode.b<Z, R> e;

    public a_2(f<A, T, Z, R> parent) {
        this.a = parent;
    }

    /**
     * Never set locally; this component always comes from the parent.
     */
    @Override
    public k<A, T> e() {
        return a.e();
    }

    public void a(com.bumptech.glide.load.e<T, Z> sourceDecoder) {
        this.c = sourceDecoder;
    }

    public void a(com.bumptech.glide.load.b<T> sourceEncoder) {
        this.f = sourceEncoder;
    }

    @Override
    public com.bumptech.glide.load.e<File, Z> a() {
        // A null local value means unset, so null can never override a parent component.
        return b != null ? b : a.a();
    }

    @Override
    public com.bumptech.glide.load.e<T, Z> b() {
        return c != null ? c : a.b();
    }

    @Override
    public com.bumptech.glide.load.b<T> c() {
        return f != null ? f : a.c();
    }

    @Override
    public com.bumptech.glide.load.f<Z> d() {
        return d != null ? d : a.d();
    }

    @Override
    public com.bumptech.glide.load.resource.transcode.b<Z, R> f() {
        return e != null ? e : a.f();
    }

    /**
     * Shallow copy: setting a component on the copy leaves this instance unchanged, but the parent
     * is shared.
     */
    public a_2<A, T, Z, R> g() {
        try {
            return (a_2<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen: this class implements Cloneable.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Routes through g() so both clone paths return the same shallow copy.
        return g();
    }
}
