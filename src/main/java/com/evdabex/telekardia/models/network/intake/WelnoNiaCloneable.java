/*
 * Gives subclasses getCloned, which returns a field-by-field shallow copy made by Object.clone,
 * and marks them Serializable.
 */
package com.evdabex.telekardia.models.network.intake;

import java.io.Serializable;

public class WelnoNiaCloneable implements Cloneable, Serializable {

    @SuppressWarnings("unused")
    public Object getCloned() {
        Object returnVal = null;
        try {

            returnVal = this.clone();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }
}
