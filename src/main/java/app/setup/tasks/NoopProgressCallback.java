package app.setup.tasks;

public final class NoopProgressCallback extends i.d_2 implements h.k_2 {
    public static final NoopProgressCallback INSTANCE = new NoopProgressCallback();

    @Override
    public final Object a(Object progress) {
        ((Number) progress).intValue();
        return b.d_2.a;
    }
}
