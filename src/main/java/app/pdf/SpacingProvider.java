/*
 * Supplies two float values, spacing before and top padding, for layout.
 */
package app.pdf;

public interface SpacingProvider {

    float getSpacingBefore();

    float getPaddingTop();

}
