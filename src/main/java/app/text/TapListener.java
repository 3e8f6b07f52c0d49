/*
 * Callback receiving each tap as a TapEvent with its TapContext.
 */
package app.text;

public interface TapListener {
    void onTap(TapEvent event, TapContext context);
}
