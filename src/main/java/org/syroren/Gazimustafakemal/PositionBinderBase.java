/*
 * PositionBinder that returns the same binding variable id and layout resource id for every
 * position, ignoring the position argument.
 */
package org.syroren.Gazimustafakemal;

public class PositionBinderBase implements PositionBinder {
    protected final int bindingVariableId;
    protected final int layoutId;

    public PositionBinderBase(int bindingVariableId, int layoutId) {
        this.bindingVariableId = bindingVariableId;
        this.layoutId = layoutId;
    }

    @Override
    public int getBindingVariableId(int position) {
        return bindingVariableId;
    }

    @Override
    public int getLayoutResId(int position) {
        return layoutId;
    }
}
