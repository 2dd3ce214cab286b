/*
 * Base class for provider configs; it fixes the pay type that KooPayer dispatches on.
 */
package net.ixleria.lib.pay.core;

public abstract class AbsConfig {

    private PayTypeEnum type;

    public AbsConfig(PayTypeEnum type) {
        this.type = type;
    }

    public PayTypeEnum getPayType() {
        return type;
    }
}
