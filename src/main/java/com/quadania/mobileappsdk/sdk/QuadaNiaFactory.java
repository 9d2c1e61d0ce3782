package com.quadania.mobileappsdk.sdk;

/**
 * Creates the protocol of version v, the class QuadaNia&lt;v&gt; of this package; a version that
 * does not exist throws.
 */
public class QuadaNiaFactory {

    public static QuadaNiaListener getInstance(int v) {
        try {
            // The name is built from this package, e.g. v=4 gives "...sdk.QuadaNia4". It needs an
            // accessible no-argument constructor. A class that is not a QuadaNiaListener throws
            // ClassCastException, which is not caught here.
            return (QuadaNiaListener) Class.forName(QuadaNiaFactory.class.getPackage().getName() + ".QuadaNia" + v)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("没有版本 " + v + " 的协议", e);
        }
    }
}
