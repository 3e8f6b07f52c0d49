/*
 * ProviderHolder subtype that only passes variant to its parent's constructor.
 */
package app.security;

public final class DefaultProviderHolder extends ProviderHolder {
    public DefaultProviderHolder(int variant) {
        super(variant);
    }
}
