/*
 * Supplies a binding variable id and a layout resource id for each list position.
 */
package org.syroren.Gazimustafakemal;

public interface PositionBinder {
    int getBindingVariableId(int position);
    int getLayoutResId(int position);
}
