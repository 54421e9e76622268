/*
 * Exposes a lower and an upper integer bound to callers.
 */
package callalert;

public interface Limits {

    int getMinValue();

    int getMaxValue();
}
